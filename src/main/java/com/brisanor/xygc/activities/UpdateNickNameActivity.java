/*
 * Lets the user enter a new nickname and returns it to the activity that started this screen. The
 * confirm button trims the input and rejects an empty value with a message. Otherwise it returns
 * the nickname under the extra "nickname" with result code RESP_UPDATENICK.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.utils.Code;
import com.brisanor.xygc.utils.FilterUtil;
import com.brisanor.xygc.utils.ViewUtil;

public class UpdateNickNameActivity extends Activity implements View.OnClickListener {
	private ImageView mIv_back;
	private Button mBtn;
	private EditText mEt_nickname;
	
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, because calling it afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatenickname);
		
		// 状态栏透明
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		initView();
		initEvent();
	}

	private void initView() {
		mIv_back = (ImageView) findViewById(R.id.iv_un_back);
		mBtn = (Button) findViewById(R.id.btn_nickname_sure);
		mEt_nickname = (EditText) findViewById(R.id.et_update_nickname);
		
		// 设置EditText的输入过滤器
		mEt_nickname.setFilters(new InputFilter[] { FilterUtil.inputFilter });
	}

	private void initEvent() {
		mIv_back.setOnClickListener(this);
		mBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_un_back:
			// No result is set here, so the caller gets RESULT_CANCELED and no nickname.
			finish();
			break;
		case R.id.btn_nickname_sure:
			// Trimming first means input of only spaces, such as "   ", becomes "" and is rejected
			// below.
			String nickname = mEt_nickname.getText().toString().trim();
			if (TextUtils.isEmpty(nickname)) {
				ViewUtil.show("昵称不能为空!");
			} else {
				Intent intent = new Intent();
				intent.putExtra("nickname", nickname);
				setResult(Code.RESP_UPDATENICK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
