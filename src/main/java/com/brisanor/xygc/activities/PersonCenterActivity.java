/*
 * Personal center for the logged-in user. onCreate reads the stored user JSON to show the name and
 * avatar, and builds a menu whose item positions open the profile editor, fan and follow lists,
 * own posts and two collection screens. Separate rows clear the app cache or log out after a
 * confirm dialog. Logout sends a broadcast that this activity's own receiver, registered in
 * onCreate and unregistered in onDestroy, answers by finishing. Returning from UpdateUserActivity
 * reloads the stored user to refresh the header.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.MenuOptionAdapter;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.utils.Code;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.JsonUtil;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.CircleImageView;

import java.io.File;

public class PersonCenterActivity extends Activity implements View.OnClickListener {
	private ListView mLv;
	private ImageView mIv_back;
	private CircleImageView mIv_photo;
	private BitmapUtils bitmapUtils;
	private TextView mTv_name;
	private MenuOptionAdapter mOptionAdapter;
	private SharedPreferences mSp;
	private ConnectionNetWork mCnt;
	private LinearLayout rl_clean_cache,rl_exit_login;
	private String award;
	private NewUser newUser;
	private BroadcastReceiver broadcastreciver;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			}
			super.handleMessage(msg);
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personcenter);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 获取登录用户的信息
		String user = MyApplication.userInfo_prefs.getString(
				"userInfo", "");
		// newUser may be null; the header code at 409 and 425 checks for that before using it.
		newUser = JSON.parseObject(user, NewUser.class); // 把解析的Json字符串转换为bean对象
		
		//广播
		broadcastreciver=new MyReceiver();
		IntentFilter intentfilter =new IntentFilter();
		intentfilter.addAction("com.brisanor.xygc.activities.PersonCenterActivity.MyReceiver");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(broadcastreciver,intentfilter);
		
		// The "config" preferences hold the login flag and credentials that logout clears.
		mSp = getSharedPreferences("config", Context.MODE_PRIVATE);
		mCnt = new ConnectionNetWork();
		// 照片
		bitmapUtils = new BitmapUtils(this);
		// 设置图片展示的模式，加载图片模式（推荐使用：并展示加载中图片）和对应的加载中图片
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai1);

		// bitmapUtils has to be set up first, because initView already displays the avatar through
		// it.
		initView();
		initEvent();
		if (newUser != null) {
			mTv_name.setText(newUser.getNickName());
		}

		initMenu();
	}

	// 初始化 控件
	private void initView() {
		mIv_back = (ImageView) findViewById(R.id.iv_pd_back);
		mIv_photo = (CircleImageView) findViewById(R.id.iv_user_photo);

		mTv_name = (TextView) findViewById(R.id.tv_user_name);
		mLv = (ListView) findViewById(R.id.lv_setting_menu);
		rl_clean_cache = (LinearLayout) findViewById(R.id.rl_clean_cache);
		rl_exit_login = (LinearLayout) findViewById(R.id.rl_exit_login);
		if(newUser != null && !TextUtils.isEmpty(newUser.getHeadImg())){
			bitmapUtils.display(mIv_photo, newUser.getHeadImg());
		}
	}

	// 设置控件的点击事件
	private void initEvent() {
		mIv_back.setOnClickListener(this);
		rl_clean_cache.setOnClickListener(this);
		rl_exit_login.setOnClickListener(this);
	}

	private void initMenu() {
		// Menu entries come from JsonUtil.loadMenuOptions, and the click switch maps list
		// positions 0 to 5 to screens. Reordering the menu data changes which screen each row
		// opens.
		mOptionAdapter = new MenuOptionAdapter(
				JsonUtil.loadMenuOptions(this), this);
		mLv.setAdapter(mOptionAdapter);

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				// 用户信息
				case 0:
					Intent intent_update = new Intent(PersonCenterActivity.this,

					UpdateUserActivity.class);
					// Started for a result so onActivityResult can refresh the name and avatar
					// after editing.
					startActivityForResult(intent_update, Code.REQ_UPDATEUSER);
					break;
				// 粉丝
				case 1:
					Intent intent_fans = new Intent(PersonCenterActivity.this,
							AttentionActivity.class);
					intent_fans.putExtra("id", newUser.getId());
					intent_fans.putExtra("style", "fans");
					startActivity(intent_fans);
					break;

				// 关注
				case 2:
					Intent intent_attention = new Intent(PersonCenterActivity.this,
							AttentionActivity.class);
					intent_attention.putExtra("id", newUser.getId());
					// Uses style "attention", while OtherActivity opens the same screen with
					// "attention1".
					intent_attention.putExtra("style", "attention");
					startActivity(intent_attention);
					break;

				// 我发表的
				case 3:
					Intent intent_publish = new Intent(PersonCenterActivity.this,
							MyPublishActivity.class);
					intent_publish.putExtra("id",newUser.getId());
					startActivity(intent_publish);
					break;

				case 4:
					Intent intent = new Intent(PersonCenterActivity.this,
							CollectionActivity.class);
					// Both collection rows open CollectionActivity; only the type extra ("1" here,
					// "2" below) tells them apart.
					intent.putExtra("type", "1");
					startActivity(intent);
					break;

				case 5:
					Intent intent_apply = new Intent(PersonCenterActivity.this,
							CollectionActivity.class);
					intent_apply.putExtra("type", "2");
					startActivity(intent_apply);
					break;

				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pd_back:
			this.finish();
			break;
		case R.id.rl_clean_cache:
			cleanCacheDialog();
			break;
		case R.id.rl_exit_login:
			logoutDialog();
			break;
		default:
			break;
		}

	}

	private void cleanCacheDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("清理缓存");
		builder.setMessage("确定要清理缓存吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the contents of the app cache directory are removed; the directory itself
				// stays.
				deleteFilesByDirectory(getApplicationContext().getCacheDir());
				ViewUtil.show("清理完成");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			// Entered only after the isDirectory check, so listFiles is called on directories
			// alone.
			for (File item : directory.listFiles()) {
				// Recurses before deleting, so a sub-directory is emptied first; File.delete does
				// not remove a non-empty directory.
				deleteFilesByDirectory(item);
				item.delete();
			}
		}
	}

	/************************************************* DIALOG **************************************************************/
	private void logoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要退出当前帐号吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The broadcast goes out before the stored login data is cleared.
				sendRecevier();
				MyApplication.isLogin = false;
				SharedPreferences.Editor editor = mSp.edit();
				editor.putBoolean("islogin", MyApplication.isLogin);
				editor.putString("account", "");
				editor.putString("pwd", "");
				editor.putString("loginMethod", "");
				editor.putString("loginID", "");
				// Clears the login flag, account, password, login method and login id, then writes
				// them with commit.
				editor.commit();
				Intent intent = new Intent(PersonCenterActivity.this,
						LoginActivity.class);
				startActivity(intent);
				PersonCenterActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}
	/**
	 * Sends message "0" to two actions: one for MainActivity's receiver and one for this
	 * activity's own MyReceiver.
	 */
	private void sendRecevier() {
		Intent broadcase = new Intent();
		broadcase.setAction("com.brisanor.xygc.activities.MainActivity.MyReceiver");
		Bundle bundle = new Bundle();
		bundle.putString("message", "0");
		broadcase.putExtras(bundle);
		sendBroadcast(broadcase);
		Intent broadcase1 = new Intent();
		broadcase1.setAction("com.brisanor.xygc.activities.PersonCenterActivity.MyReceiver");
		Bundle bundle1 = new Bundle();
		bundle1.putString("message", "0");
		broadcase1.putExtras(bundle1);
		sendBroadcast(broadcase1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Reloads the stored user for every returned request, so newUser holds any saved edits
		// before the check below.
		String user = MyApplication.userInfo_prefs.getString(
				"userInfo", "");
		newUser = JSON.parseObject(user, NewUser.class); // 把解析的Json字符串转换为bean对象
		if (requestCode == Code.REQ_UPDATEUSER
				&& resultCode == Code.RESP_UPDATEUSER) {
			// Only a non-empty name or avatar replaces what the header already shows.
			if (!TextUtils.isEmpty(newUser.getNickName())) {
				mTv_name.setText(newUser.getNickName());
			}
			if (!TextUtils.isEmpty(newUser.getHeadImg())) {
				bitmapUtils.display(mIv_photo, newUser.getHeadImg());

			}

		}
	}
	/******************************************************退出登录广播***************************************************/
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "0" is the logout message that sendRecevier sends.
			if (intent.getExtras().getString("message").equals("0")) {
				PersonCenterActivity.this.finish();
			}
		}
	}	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastreciver);
		super.onDestroy();
	}
}
