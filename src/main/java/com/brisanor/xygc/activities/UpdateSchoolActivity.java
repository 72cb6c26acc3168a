/*
 * Lets the user type a new school name and returns it to the calling activity as an activity
 * result; nothing is stored here. onCreate builds the views. onClick either finishes on back, or
 * validates the trimmed text and returns it.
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

/**
 * @功能：修改学校
 */
public class UpdateSchoolActivity extends Activity implements View.OnClickListener {

	private ImageView mIv_back;
	private Button mBtn;
	private EditText mEt_school;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateschool);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		initView();
		initEvent();
	}

	private void initView() {
		mIv_back = (ImageView) findViewById(R.id.iv_us_back);
		mBtn = (Button) findViewById(R.id.btn_school_sure);
		mEt_school = (EditText) findViewById(R.id.et_update_school);
		// Text passes through FilterUtil.inputFilter before it reaches the field.
		mEt_school.setFilters(new InputFilter[]{FilterUtil.inputFilter});
	}

	private void initEvent() {
		mIv_back.setOnClickListener(this);
		mBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_us_back:
			// Back finishes without setResult, so the caller gets the default canceled result and
			// no "school" extra.
			finish();
			break;
		case R.id.btn_school_sure:
			String school = mEt_school.getText().toString().trim();
			// Input made only of spaces trims to empty and is rejected; the break keeps the screen
			// open.
			if(TextUtils.isEmpty(school)){
				ViewUtil.show("请输入内容");
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("school", school);
			// The caller tells this reply apart by Code.RESP_UPDATESCHOOL and reads the name from
			// the "school" extra.
			setResult(Code.RESP_UPDATESCHOOL,intent);
			finish();
			break;
		}
	}
}
