/*
 * Registers an account from a phone number, a password and a nickname. register checks the inputs
 * locally, and submit posts them with the password MD5-hashed. The callback reduces the reply to
 * 0, 1 or 2 for mHandler, which always closes the loading dialog. Only 0 finishes the page; 1 and
 * 2 show an alert and keep what was typed so the user can retry.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.R;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.utils.Constant;
import com.brisanor.xygc.utils.FilterUtil;
import com.brisanor.xygc.utils.MD5Util;
import com.brisanor.xygc.utils.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName： RegisterActivity
 * @Description: 注册
 */

public class RegisterActivity extends Activity implements View.OnClickListener {
	private ImageView mIv_back;
	private EditText mEt_account, mEt_pw, mEt_nickname;
	private Button mBtn_register;
	private HttpUtils httpUtils;

	// 0: 注册成功, 1: 服务器异常, 2: 注册失败
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show("注册成功");
				finish();
				break;
			case 1:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.showAlterDialog(RegisterActivity.this, getString(R.string.service_err));
				break;
			case 2:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.showAlterDialog(RegisterActivity.this, "注册失败，该手机号已被注册");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		httpUtils = HttpUtils.getInstance();
		initView();
		initEvent();
	}

	private void initView() {
		mIv_back = (ImageView) findViewById(R.id.iv_rg_back);
		mEt_account = (EditText) findViewById(R.id.et_rg_account);
		mEt_pw = (EditText) findViewById(R.id.et_rg_pw);
		mEt_nickname = (EditText) findViewById(R.id.et_rg_nickname);
		mBtn_register = (Button) findViewById(R.id.btn_register);
		// Only the password field is filtered. The account and nickname are only checked for being
		// empty.
		mEt_pw.setFilters(new InputFilter[] { FilterUtil.pwdFileter });
	}

	private void initEvent() {
		mIv_back.setOnClickListener(this);
		mBtn_register.setOnClickListener(this);
	}

	private void register() {
		String account = mEt_account.getText().toString().trim();
		String pwd = mEt_pw.getText().toString().trim();
		String nickname = mEt_nickname.getText().toString().trim();
		// All three values are trimmed first, so a field of only spaces counts as missing.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(nickname)) {
			ViewUtil.show(getString(R.string.logininfo_null));
		} else if (pwd.length() < 6 || pwd.length() > 20) {
			ViewUtil.show(getString(R.string.pwd_err));
		} else {
			submit(account, pwd, nickname);
		}
	}

	private void submit(String account, String pwd, String nickname) {
		ViewUtil.showLoadingDialog(this, null);
		RequestParams params = new RequestParams();
		params.put("phone", account);
		// The password is sent only as its MD5 digest. The phone and nickname are sent as typed,
		// after trimming.
		params.put("password", MD5Util.MD5Encode(pwd));
		params.put("nickName", nickname);
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, Constant.BASE_URL + "user_infos/info/register", params, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int result, String data) {
				// Starts at 1, so a failed request or a JSON error keeps the server-error path.
				// Any parsed code other than "SUCCESS" becomes 2, which the handler shows as the
				// phone number being taken.
				int what = 1;
				if (result == 0) {
					try {
						JSONObject object = new JSONObject(data);
						if ("SUCCESS".equals(object.getString("result_code"))) {
							what = 0;
						} else {
							what = 2;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_rg_back:
			finish();
			break;
		case R.id.btn_register:
			register();
			break;
		default:
			break;
		}
	}
}
