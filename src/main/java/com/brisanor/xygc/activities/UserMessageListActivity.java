/*
 * Lists the users who have private messages with the current teacher and marks rows with new
 * messages. onCreate shows a loading dialog and starts the fetch on a background thread, or
 * reports no data at once when there is no network. The thread reports back through mHandler with
 * what 0 (users found) or 2 (none), and the handler closes the dialog and then either fills the
 * list or shows the empty text. Returning from InterlocutionActivity with RESP_READMES clears
 * every new-message mark.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.UserMessageAdapter;
import com.brisanor.xygc.entities.ProblemMessage;
import com.brisanor.xygc.entities.User;
import com.brisanor.xygc.utils.Code;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class UserMessageListActivity extends Activity {
	private PullToRefreshLayout mPrl;
	private ListView mLv;
	private ImageView mIv_back;
	private TextView mTv_title;
	private TextView mTv_nofans;
	private UserMessageAdapter mAdapter;
	private ConnectionNetWork mCt;

	private List<User> mList;
	private List<ProblemMessage> pmList;

	// 显示提示信息， 准备查询
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 有数据
				ViewUtil.cancleLoadingDialog();
				mTv_nofans.setVisibility(View.GONE);
				initAdapter();
				break;
			case 2: // 没有数据
				ViewUtil.cancleLoadingDialog();
				mTv_nofans.setVisibility(View.VISIBLE);
				mTv_nofans.setText("您目前还没有消息");
				break;
			}
			super.handleMessage(msg);
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		// 状态栏透明
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ViewUtil.showLoadingDialog(this, null);

		pmList = new ArrayList<ProblemMessage>();
		if (getIntent() != null) {
			// The "pm" extra holds the new messages. If it is absent, getSerializableExtra yields
			// null and the adapter shows no hints.
			pmList = (List<ProblemMessage>) getIntent().getSerializableExtra(
					"pm");
		}
		mCt = new ConnectionNetWork();
		mList = new ArrayList<User>();
		initView();
		initEvent();
		// 判断当前网络状态，有网则获取用户列表，无网按没有数据处理
		if (mCt.checkNetworkState(this))
			getUserList();
		else
			mHandler.sendMessage(mHandler.obtainMessage(2));
	}

	private void initView() {
		mPrl = (PullToRefreshLayout) findViewById(R.id.refresh_view_fans);
		try {
			mPrl.setGifLoadmoreView(new GifDrawable(getResources(),
					R.drawable.loadmore));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both pull directions are off, so the list is loaded once in onCreate and is never
		// refreshed by gesture.
		mPrl.setPullDownEnable(false);
		mPrl.setPullUpEnable(false);
		mLv = (ListView) mPrl.getPullableView();
		mIv_back = (ImageView) findViewById(R.id.iv_attention_back);
		mTv_title = (TextView) findViewById(R.id.tv_title_name);
		mTv_nofans = (TextView) findViewById(R.id.tv_nofans);

		mTv_title.setText("我的消息");
	}

	private void initEvent() {
		mIv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserMessageListActivity.this,
						InterlocutionActivity.class);
				// position indexes mList, the same list the adapter was built from, and that
				// user's id is passed on as "userId".
				intent.putExtra("userId", mList.get(position).getId());
				// REQ_READMES is matched in onActivityResult, together with result code RESP_READMES.
				startActivityForResult(intent, Code.REQ_READMES);
			}
		});
	}

	private void initAdapter() {
		// The first call builds the adapter from mList and pmList. Later calls only redraw the
		// rows, for example after the marks are cleared.
		if (mAdapter == null) {
			mAdapter = new UserMessageAdapter(mList, this, mLv, pmList);
			mLv.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取所有私信的用户
	 */
	private void getUserList() {
		new Thread() {
			public void run() {
				// The query path is "allUser/" followed by the teacher id, so teacher id 12 gives
				// "allUser/12".
				JSONObject data = MyApp.resource.doFilterSearch("problemmessage_tab",
						"allUser"
								+ "/" + MyApp.user.getTeacherId());
				// 返回空时按没有数据处理
				if (data == null) {
					mHandler.sendMessage(mHandler.obtainMessage(2));
				} else {
					// 返回errCode字样时按没有数据处理
					if (data.toJSONString().contains("errCode")) {
						mHandler.sendMessage(mHandler.obtainMessage(2));
					} else {
						// The "data" field is read as a string. Both "" and "[]" count as no
						// users, and anything else is parsed into User objects.
						String array = data.get("data").toString();
						if (TextUtils.isEmpty(array) || "[]".equals(array)) {
							mHandler.sendMessage(mHandler.obtainMessage(2));
						} else {
							// mList is set before message 0 is sent, so the handler sees the
							// parsed users when it calls initAdapter.
							mList = JSON.parseArray(array, User.class);
							mHandler.sendMessage(mHandler.obtainMessage(0));
						}
					}
				}
				super.run();
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from InterlocutionActivity with result RESP_READMES clears the new-message
		// marks.
		if (requestCode == Code.REQ_READMES
				&& resultCode == Code.RESP_READMES) {
			if (mAdapter != null) {
				mAdapter.clearNewMessages();
			}
			// With the marks cleared, initAdapter redraws the rows so that every hint is hidden.
			initAdapter();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
