/*
 * Handles sign-in by hand. The form is prefilled from the "account" and "pwd" keys of the "config"
 * preferences. The login button checks the fields, then posts the phone number and hashed
 * password, and the reply comes back to mHandler as a Message code. On success the user JSON is
 * stored under "userInfo" in MyApplication.userInfo_prefs and parsed into MyApplication.newUser
 * and MyApp.user. The credentials and "islogin" are also saved so that LoadingActivity can log in
 * by itself at the next launch, and MainActivity replaces this screen. On failure the loading
 * dialog is dismissed and an alert is shown.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.entities.User;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.utils.Constant;
import com.brisanor.xygc.utils.FilterUtil;
import com.brisanor.xygc.utils.MD5Util;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.DelEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private TextView tv_forgetPw, tv_register;
	private SharedPreferences mSp;
	private DelEditText det_account, det_pw;
	private Button button;
	/**
	 * Read from the "relogin" intent extra, and false when the extra is absent.
	 */
	private boolean relogin;
	public HttpUtils httpUtils;

	/**
	 * Taken when the activity is constructed, so MyApplication.userInfo_prefs must already exist
	 * at that point.
	 */
	private SharedPreferences.Editor user_editor = MyApplication.userInfo_prefs
			.edit();

	// 0: login succeeded, 1: server error, 2: login rejected
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// "islogin" is written only here, after submit has already saved account and pwd, so
			// all three keys are in place for LoadingActivity.autoLogin.
			case 0:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show(getString(R.string.login_success));
				SharedPreferences.Editor editor = mSp.edit();
				editor.putBoolean("islogin", true);
				editor.commit();
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.showAlterDialog(LoginActivity.this, getResources()
						.getString(R.string.service_err));
				break;
			case 2:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.showAlterDialog(LoginActivity.this,
						getString(R.string.loginErr));
				break;
			}
			super.handleMessage(msg);
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		mSp = getSharedPreferences("config", MODE_PRIVATE);
		httpUtils = HttpUtils.getInstance();
		if (getIntent() != null) {
			relogin = getIntent().getBooleanExtra("relogin", false);
		}
		initView();
		initEvent();
	}

	private void initView() {
		tv_forgetPw = (TextView) findViewById(R.id.tv_forget_pw);
		tv_register = (TextView) findViewById(R.id.tv_register);
		det_account = (DelEditText) findViewById(R.id.det_account);
		det_pw = (DelEditText) findViewById(R.id.det_pw);
		button = (Button) findViewById(R.id.btn_login);
		det_pw.setFilters(new InputFilter[] { FilterUtil.pwdFileter });
		// Defaults of "" leave both fields blank the first time; after a successful login they
		// hold the last account and password that submit saved.
		String account = mSp.getString("account", "");
		String pwd = mSp.getString("pwd", "");
		det_account.setText(account);
		det_pw.setText(pwd);
	}

	private void initEvent() {
		tv_forgetPw.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		button.setOnClickListener(this);
	}

	private void login() {
		// The loading dialog appears before validation, so every early exit below must cancel it;
		// on the network path, mHandler cancels it for each code.
		ViewUtil.showLoadingDialog(this, null);
		String account = det_account.getText().toString().trim();
		String pwd = det_pw.getText().toString().trim();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
			ViewUtil.cancleLoadingDialog();
			ViewUtil.show(getString(R.string.logininfo_null));
		} else {
			// The length is measured after trim, so "  abc123  " counts as 6 characters and
			// passes. Lengths of 5 or 21 are rejected without any request.
			if (pwd.length() < 6 || pwd.length() > 20) {
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show(getString(R.string.pwd_err));
			} else {
				submit(account, pwd);
			}
		}
	}

	private void submit(final String account, final String pwd) {
		// One Message is prepared up front; whichever branch the callback takes sets its what, and
		// it is sent exactly once at the end.
		final Message message = Message.obtain();
		final SharedPreferences.Editor editor = mSp.edit();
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
									// Same response shape as in LoadingActivity: the user is the
									// first element of result.data, and an empty array raises
									// JSONException, which is reported as code 1.
									String userJson = object.getJSONObject(
											"result")
											.getJSONArray("data")
											.getJSONObject(0).toString();
									user_editor.putString("userInfo",
											userJson);
									user_editor.commit();
									MyApplication.newUser = JSON.parseObject(
											userJson, NewUser.class);
									MyApp.user = JSON.parseObject(userJson, User.class);
									// The password is kept as typed, because initView refills it
									// into the form and LoadingActivity.autoLogin hashes it again
									// before sending.
									editor.putString("account", account);
									editor.putString("pwd", pwd);
									editor.commit();
									message.what = 0;
								} else {
									message.what = 2;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A body that is not the expected JSON gets the same code 1
								// (service error) as a transport failure, separate from code 2 for
								// a rejected login.
								message.what = 1;
							}
						} else {
							message.what = 1;
						}
						mHandler.sendMessage(message);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The reset and registration screens start without finishing this one, so Back returns to
		// the login form.
		switch (v.getId()) {

		case R.id.btn_login:
			login();
			break;

		case R.id.tv_forget_pw:
			Intent intent_pw = new Intent(LoginActivity.this,
					ReSettingPwdActivity.class);
			startActivity(intent_pw);
			break;

		case R.id.tv_register:
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);

			break;
		}
	}
}
