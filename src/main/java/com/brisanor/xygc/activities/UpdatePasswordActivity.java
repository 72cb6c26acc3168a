/*
 * Collects the old, new and repeated password, checks them on the device, and hands the new
 * password back to the calling activity as a result rather than sending it anywhere. onCreate
 * parses the stored user JSON into newUser, which updatePw later needs for the old-password check.
 * The confirm button copies the trimmed field text into the three String fields and then calls
 * updatePw, which either shows a message or calls submit to set the result and finish. A Handler
 * is also defined that, on message 0, clears the login state and opens the login screen.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.utils.Code;
import com.brisanor.xygc.utils.FilterUtil;
import com.brisanor.xygc.utils.MD5Util;
import com.brisanor.xygc.utils.ViewUtil;

/**
 * @功能：修改登陆密码
 */
public class UpdatePasswordActivity extends Activity implements View.OnClickListener {

	private ImageView mIv_back;
	private Button mBtn;
	private EditText mEt_new_pw, mEt_old_pw, mEt_repw;
	/**
	 * These start as empty strings so the isEmpty and equals checks in updatePw never see null;
	 * they are overwritten only when confirm is clicked.
	 */
	private String oldpw = "", newpw = "", repw = "";
	private NewUser newUser;
	private SharedPreferences mSp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepassword);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		mSp = getSharedPreferences("config", MODE_PRIVATE);
		// 获取用户信息实体
		String userInfo = MyApplication.userInfo_prefs.getString("userInfo", "");
		// By the time updatePw reaches the old-password comparison, newUser must be non-null and
		// hold the stored password hash.
		newUser = JSON.parseObject(userInfo, NewUser.class);
		initView();
		initEvent();
	}

	private void initView() {
		mIv_back = (ImageView) findViewById(R.id.iv_up_back);
		mBtn = (Button) findViewById(R.id.btn_pw_sure);
		mEt_new_pw = (EditText) findViewById(R.id.et_update_newpw);
		mEt_old_pw = (EditText) findViewById(R.id.et_update_oldpw);
		mEt_repw = (EditText) findViewById(R.id.et_update_repw);
		
		// All three fields use the same FilterUtil.pwdFileter, so the repeat field accepts exactly
		// what the new field accepts and the equality check compares like with like.
		mEt_new_pw.setFilters(new InputFilter[]{FilterUtil.pwdFileter});
		mEt_old_pw.setFilters(new InputFilter[]{FilterUtil.pwdFileter});
		mEt_repw.setFilters(new InputFilter[]{FilterUtil.pwdFileter});
	}

	private void initEvent() {
		mIv_back.setOnClickListener(this);
		mBtn.setOnClickListener(this);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Commits islogin=false to the "config" preferences so the logged-out state outlasts
			// the process, then starts LoginActivity and finishes this screen.
			case 0:// 修改密码成功，返回到登录界面，重新登录
				ViewUtil.show("修改成功");
				MyApplication.newUser = null;
				MyApplication.isLogin = false;
				SharedPreferences.Editor editor = mSp.edit();
				editor.putBoolean("islogin", MyApplication.isLogin);
				editor.commit();
				Intent intent = new Intent(UpdatePasswordActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 1:// 修改失败
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show("修改失败");
				break;
			}
			super.handleMessage(msg);
		};
	};

	// 密码更新
	private void updatePw() {
		// The loading dialog is shown first, so every failing branch below must cancel it before
		// showing its message; on success, submit cancels it.
		ViewUtil.showLoadingDialog(this, null);
		if (TextUtils.isEmpty(oldpw)) {
			ViewUtil.cancleLoadingDialog();
			ViewUtil.show("请输入旧密码");
		} else if (TextUtils.isEmpty(newpw)) {
			ViewUtil.cancleLoadingDialog();
			ViewUtil.show("请输入新的密码");
		} else if (!repw.equals(newpw)) {
			ViewUtil.cancleLoadingDialog();
			ViewUtil.show("两次密码不匹配");
		} else if (!MD5Util.MD5Encode(oldpw).equals(newUser.getPassword())) {
			ViewUtil.cancleLoadingDialog();
			ViewUtil.show("旧密码错误");
		} else {
			submit(newpw);
		}
	}

	// 提交修改
	private void submit(final String psw) {
		// The new password travels in plain form under the extra "password" with result code
		// Code.RESP_UPDATEPASSWORD, and the caller reads it in onActivityResult.
		Intent intent  = new Intent();
		intent.putExtra("password", psw);
		setResult(Code.RESP_UPDATEPASSWORD, intent);
		ViewUtil.cancleLoadingDialog();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_up_back:
			finish();
			break;
		case R.id.btn_pw_sure:
			// Trimming makes " abc " and "abc" count as the same password in every check.
			oldpw = mEt_old_pw.getText().toString().trim();
			newpw = mEt_new_pw.getText().toString().trim();
			repw = mEt_repw.getText().toString().trim();
			updatePw();
			break;
		}
	}
}
