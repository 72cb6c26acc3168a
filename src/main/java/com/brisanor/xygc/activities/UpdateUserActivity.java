/*
 * Profile page that opens one edit screen per field and sends what comes back to the server.
 * newUser is parsed from the stored "userInfo" JSON in onCreate and labels the nickname row.
 * onActivityResult turns a matching request and result code pair into one field update plus the
 * user id, then calls submit. On success, submit writes the returned user to the "userInfo"
 * preferences, MyApplication.newUser and the local copy, and stores a changed password in
 * "config". The handler then refreshes the nickname and sets RESP_UPDATEUSER as this page's result
 * without finishing.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.utils.Code;
import com.brisanor.xygc.utils.Constant;
import com.brisanor.xygc.utils.MD5Util;
import com.brisanor.xygc.utils.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName： UpdateUserActivity
 * @Description: 用户信息：打开各项修改页面，并把修改提交到服务器
 */

public class UpdateUserActivity extends Activity implements View.OnClickListener {
	private ImageView mIv_back;
	private LinearLayout mLl_nickname, mLl_password, mLl_address, mLl_class, mLl_school;
	private TextView mTv_nickname;
	private SharedPreferences mSp;
	private HttpUtils httpUtils;
	/**
	 * This is a local copy. submit replaces it with the server's reply, and that keeps it in step
	 * with MyApplication.newUser.
	 */
	private NewUser newUser;

	// 0: 修改成功, 1: 服务器异常, 2: 修改失败
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show("修改成功");
				mTv_nickname.setText(newUser.getNickName());
				// The result is set but the page stays open, so the caller sees RESP_UPDATEUSER
				// whenever the user later leaves. Several edits can be made in the meantime.
				setResult(Code.RESP_UPDATEUSER);
				break;
			case 1:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show(R.string.service_err);
				break;
			case 2:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show("修改失败");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// The "config" preferences are where submit saves a changed password under "pwd".
		mSp = getSharedPreferences("config", MODE_PRIVATE);
		httpUtils = HttpUtils.getInstance();
		// 获取登录用户的信息
		String user = MyApplication.userInfo_prefs.getString("userInfo", "");
		// initView checks for null, so a missing or unparsable stored user only leaves the
		// nickname label blank.
		newUser = JSON.parseObject(user, NewUser.class);
		initView();
		initEvent();
	}

	private void initView() {
		mIv_back = (ImageView) findViewById(R.id.iv_uu_back);
		mLl_nickname = (LinearLayout) findViewById(R.id.ll_uu_nickname);
		mLl_password = (LinearLayout) findViewById(R.id.ll_uu_password);
		mLl_address = (LinearLayout) findViewById(R.id.ll_uu_address);
		mLl_class = (LinearLayout) findViewById(R.id.ll_uu_class);
		mLl_school = (LinearLayout) findViewById(R.id.ll_uu_school);
		mTv_nickname = (TextView) findViewById(R.id.tv_uu_nickname);
		if (newUser != null) {
			mTv_nickname.setText(newUser.getNickName());
		}
	}

	private void initEvent() {
		mIv_back.setOnClickListener(this);
		mLl_nickname.setOnClickListener(this);
		mLl_password.setOnClickListener(this);
		mLl_address.setOnClickListener(this);
		mLl_class.setOnClickListener(this);
		mLl_school.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_uu_back:
			finish();
			break;
		case R.id.ll_uu_nickname:
			startActivityForResult(new Intent(this, UpdateNickNameActivity.class), Code.REQ_UPDATENICK);
			break;
		case R.id.ll_uu_password:
			startActivityForResult(new Intent(this, UpdatePasswordActivity.class), Code.REQ_UPDATEPASSWORD);
			break;
		case R.id.ll_uu_address:
			startActivityForResult(new Intent(this, UpdateAddressActivity.class), Code.REQ_UPDATEADDRESS);
			break;
		case R.id.ll_uu_class:
			startActivityForResult(new Intent(this, UpdateClassActivity.class), Code.REQ_UPDATECLASS);
			break;
		case R.id.ll_uu_school:
			startActivityForResult(new Intent(this, UpdateSchoolActivity.class), Code.REQ_UPDATESCHOOL);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An edit screen closed without a result Intent causes no request.
		if (data == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("id", newUser.getId());
		// pwd stays null for every field except the password. submit uses that to decide whether
		// to update "pwd".
		String pwd = null;
		// Each branch needs both the request code and its matching result code. For example, the
		// nickname screen returning RESP_UPDATENICK sends only "id" and "nickName", and any
		// mismatch returns without a request.
		if (requestCode == Code.REQ_UPDATENICK && resultCode == Code.RESP_UPDATENICK) {
			params.put("nickName", data.getStringExtra("nickname"));
		} else if (requestCode == Code.REQ_UPDATEPASSWORD && resultCode == Code.RESP_UPDATEPASSWORD) {
			pwd = data.getStringExtra("password");
			params.put("password", MD5Util.MD5Encode(pwd));
		} else if (requestCode == Code.REQ_UPDATEADDRESS && resultCode == Code.RESP_UPDATEADDRESS) {
			params.put("address", data.getStringExtra("address"));
		} else if (requestCode == Code.REQ_UPDATECLASS && resultCode == Code.RESP_UPDATESCLASS) {
			params.put("className", data.getStringExtra("classstr"));
		} else if (requestCode == Code.REQ_UPDATESCHOOL && resultCode == Code.RESP_UPDATESCHOOL) {
			params.put("school", data.getStringExtra("school"));
		} else {
			return;
		}
		submit(params, pwd);
	}

	/**
	 * pwd is the plain new password, or null when another field changed. It is final so the
	 * anonymous callback can read it.
	 */
	private void submit(RequestParams params, final String pwd) {
		ViewUtil.showLoadingDialog(this, null);
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, Constant.BASE_URL + "user_infos/info/updateUserInfo", params, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int result, String data) {
				int what = 1;
				if (result == 0) {
					try {
						JSONObject object = new JSONObject(data);
						if ("SUCCESS".equals(object.getString("result_code"))) {
							// The updated user is taken as the first element of result.data and
							// stored as raw JSON. The next onCreate parses that same string.
							String user = object.getJSONObject("result").getJSONArray("data")
									.getJSONObject(0).toString();
							SharedPreferences.Editor user_editor = MyApplication.userInfo_prefs.edit();
							user_editor.putString("userInfo", user);
							user_editor.commit();
							MyApplication.newUser = JSON.parseObject(user, NewUser.class);
							// The handler reads nickName from this field, so it must be replaced
							// before what is set to 0.
							newUser = MyApplication.newUser;
							if (pwd != null) {
								SharedPreferences.Editor editor = mSp.edit();
								editor.putString("pwd", pwd);
								editor.commit();
							}
							what = 0;
						} else {
							what = 2;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Every outcome, including a JSON error part-way through, sends exactly one
				// message, so the loading dialog always closes.
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		});
	}
}
