/*
 * Decides at launch which screen comes next. With no network it shows a dialog that opens the
 * system wireless settings, and it checks again when the user returns. With network and a saved
 * "islogin" flag, it sends the stored account and password to the login endpoint; otherwise it
 * goes to the login screen. Every outcome becomes a Handler message, which waits one second before
 * starting MainActivity or LoginActivity and finishing this screen. A successful check also fills
 * MyApplication.newUser and MyApp.user from the returned user JSON.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.entities.User;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.Constant;
import com.brisanor.xygc.utils.MD5Util;
import com.brisanor.xygc.utils.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {

	/**
	 * Message codes for the handler: LOAD_MAIN and LOAD_LOGIN each delay navigation by 1000 ms,
	 * and SERIVCE_ERR finishes this activity without opening another screen.
	 */
	private static final int LOAD_MAIN = 0;
	public static final int SERIVCE_ERR = 1;
	public static final int LOAD_LOGIN = 2;
	public HttpUtils httpUtils;
	private SharedPreferences mSp;
	private ConnectionNetWork connectionNetWork;

	/**
	 * Created during field initialisation on the activity's thread, so the HTTP callback reaches
	 * the UI only through messages posted here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LOAD_MAIN:
				// The Runnable is posted back to this same handler, so navigation happens 1000 ms
				// after the message arrives and the loading layout stays visible at least that
				// long.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMainActivity();
					}
				}, 1000);
				break;
			case LOAD_LOGIN:
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(LoadingActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}, 1000);
				break;

			case SERIVCE_ERR:

				finish();

				break;
			}

			super.handleMessage(msg);
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws when the window
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// The "config" file is shared with LoginActivity, which writes the "islogin", "account"
		// and "pwd" keys that are read here.
		mSp = getSharedPreferences("config", MODE_PRIVATE);
		httpUtils = HttpUtils.getInstance();
		connectionNetWork = new ConnectionNetWork();
		checkNetWork();
	}

	private void checkNetWork() {
		// onActivityResult calls this again after the settings screen, so the check repeats until
		// a network is found or the user cancels.
		if (connectionNetWork.checkNetworkState(this)) {
			Boolean islogin = mSp.getBoolean("islogin", false);
			if (islogin) {
				autoLogin();
			} else {
				handler.sendMessage(handler.obtainMessage(LOAD_LOGIN));
			}
		} else {
			setNetwork();
		}
	}

	private void autoLogin() {
		// Both keys default to "", so if either one is missing no request is sent and no message
		// reaches the handler.
		String account = mSp.getString("account", "");
		String pwd = mSp.getString("pwd", "");
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)
				&& !"".equals(account) && !"".equals(pwd)) {
			// The flag is set before the request goes out, whatever the server answers later.
			MyApplication.isLogin = true;
			checkUser(account, pwd);
		}
	}

	private void checkUser(final String account, String pwd) {
		// Sends the phone number and MD5Util.MD5Encode of the stored password, the same fields
		// LoginActivity sends. Only a result of 0 with result_code "SUCCESS" leads to
		// MainActivity. A non-zero result, any other code or a JSON error all lead to the login
		// screen.
		String url = "http://www.server.example:8080/gc/app/user_infos/info/login";
		RequestParams requestParams = new RequestParams();
		requestParams.put("phone", account);
		requestParams.put("password", MD5Util.MD5Encode(pwd));
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, requestParams,
				new HttpCallBack() {

					@Override
					public void onHttpCallBack(int result, String data) {
						if (result == 0) {
							JSONObject object;
							try {
								object = new JSONObject(data);
								String result_code = object
										.getString("result_code");
								if ("SUCCESS"
										.equals(result_code)) {
									// The user is the first element of result.data, and an empty
									// array throws JSONException, which routes to the login
									// screen. The same string is parsed twice with fastjson, so
									// both globals describe one account.
									String userJson = object.getJSONObject(
											"result")
											.getJSONArray("data")
											.getJSONObject(0).toString();
									MyApplication.newUser = JSON.parseObject(
											userJson, NewUser.class);
									MyApp.user = JSON.parseObject(userJson, User.class);
									handler.sendMessage(handler
											.obtainMessage(LOAD_MAIN));
								} else {
									handler.sendMessage(handler
											.obtainMessage(LOAD_LOGIN));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendMessage(handler
										.obtainMessage(LOAD_LOGIN));
							}
						} else {
							handler.sendMessage(handler
									.obtainMessage(LOAD_LOGIN));
						}
					}
				});

	}

	private void loadMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public void setNetwork() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("网络提示信息");
		builder.setMessage("网络不可用，如果继续，请先设置网络！");
		builder.setPositiveButton("设置",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						// Levels above GINGERBREAD_MR1 use the Wi-Fi settings action; older ones
						// open the WirelessSettings component by name.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							intent = new Intent(
									Settings.ACTION_WIFI_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						// onActivityResult checks for request code 0 before it reruns
						// checkNetWork.
						startActivityForResult(intent, 0);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel ends the whole process, not only this activity.
						System.exit(0);
					}
				});
		builder.create();
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			checkNetWork();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
