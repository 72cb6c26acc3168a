/*
 * The home screen: a person-centre button, a message entry, two category links and a red dot for
 * unread questions. The dot follows the "isHint" value in the "config" preferences. It is checked
 * when the views are built and again on every onResume. A receiver registered in onCreate can also
 * hide the dot at once when it gets a "0" message. onDestroy unregisters that receiver.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.utils.MyApp;

/**
 * 
 * @ClassName： HomeActivity
 * @Description: 首页单元
 */

public class HomeActivity extends Activity implements View.OnClickListener {
	private ImageView mIv_person;
	private LinearLayout mLl_message;
	private ImageView mIv_hint;
	private TextView mTv_sort1, mTv_sort2;
	private SharedPreferences mSp;
	private BroadcastReceiver broadcastreciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The "config" preferences are where showHint reads "isHint".
		mSp = getSharedPreferences("config", MODE_PRIVATE);

		//广播
		broadcastreciver = new MyReceiver();
		IntentFilter intentfilter = new IntentFilter();
		// A sender must use exactly this action string for MyReceiver to get its broadcast.
		intentfilter.addAction("com.brisanor.xygc.activities.HomeActivity.MyReceiver");
		registerReceiver(broadcastreciver, intentfilter);

		initView();
		initEvent();
	}

	private void initView() {
		mIv_person = (ImageView) findViewById(R.id.iv_home_person);
		mLl_message = (LinearLayout) findViewById(R.id.ll_home_message);
		mIv_hint = (ImageView) findViewById(R.id.iv_home_msg_hint);
		mTv_sort1 = (TextView) findViewById(R.id.tv_home_sort1);
		mTv_sort2 = (TextView) findViewById(R.id.tv_home_sort2);
		showHint();
	}

	private void initEvent() {
		mIv_person.setOnClickListener(this);
		mLl_message.setOnClickListener(this);
		mTv_sort1.setOnClickListener(this);
		mTv_sort2.setOnClickListener(this);
	}

	// 有未读的提问时显示提示点
	private void showHint() {
		// Only the exact value "1" shows the dot. A missing key falls back to "" and hides it.
		if ("1".equals(mSp.getString("isHint", ""))) {
			mIv_hint.setVisibility(View.VISIBLE);
		} else {
			mIv_hint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home_person:
			Intent intent_person = new Intent(this, PersonCenterActivity.class);
			startActivity(intent_person);
			break;
		case R.id.ll_home_message:
			Intent intent_message;
			// A non-empty teacherId on MyApp.user opens UserMessageListActivity, and an empty or
			// null one opens TeacherMessageListActivity. MyApp.user must be set before this click.
			if (!TextUtils.isEmpty(MyApp.user.getTeacherId())) {
				intent_message = new Intent(this, UserMessageListActivity.class);
			} else {
				intent_message = new Intent(this, TeacherMessageListActivity.class);
			}
			startActivity(intent_message);
			break;
		case R.id.tv_home_sort1:
			Intent intent_sort1 = new Intent(this, HomeSortActivity.class);
			// Both category links open the same HomeSortActivity and differ only in the "homeSort"
			// extra.
			intent_sort1.putExtra("homeSort", "分类一");
			startActivity(intent_sort1);
			break;
		case R.id.tv_home_sort2:
			Intent intent_sort2 = new Intent(this, HomeSortActivity.class);
			intent_sort2.putExtra("homeSort", "分类二");
			startActivity(intent_sort2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Reading the preference again here picks up changes made while another screen was in
		// front.
		showHint();
		super.onResume();
	}

	/**
	 * 接收消息：提问已读时隐藏提示点
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getExtras() is dereferenced directly, so a broadcast with no extras would throw
			// here. Any value other than "0" leaves the dot as it is.
			if ("0".equals(intent.getExtras().getString("message"))) {
				mIv_hint.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastreciver);
		super.onDestroy();
	}
}
