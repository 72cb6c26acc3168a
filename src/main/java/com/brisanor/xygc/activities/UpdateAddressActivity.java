/*
 * Asks the user for a new address and hands it back to the calling activity as a result. Taps on
 * the back icon and on the confirm button both go to onClick; confirm accepts only a non-empty
 * trimmed entry and then closes.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.utils.Code;
import com.brisanor.xygc.utils.FilterUtil;
import com.brisanor.xygc.utils.ViewUtil;

public class UpdateAddressActivity extends Activity implements OnClickListener{
	private ImageView mIv_back;
	private Button mBtn;
	private EditText mEt_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateaddress);
		// The translucent status bar flag is added to the window after the content view is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		initView();
		initEvent();
	}

	private void initView() {
		mIv_back=(ImageView) findViewById(R.id.iv_ua_back);
		mBtn=(Button) findViewById(R.id.btn_address_sure);
		mEt_address=(EditText) findViewById(R.id.et_update_address);
		// Typed text passes through the shared FilterUtil input filter.
		mEt_address.setFilters(new InputFilter[]{FilterUtil.inputFilter});
		
	}
	
	private void initEvent() {
		mIv_back.setOnClickListener(this);
		mBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ua_back:
			finish();
			break;
		case R.id.btn_address_sure:
			String address=mEt_address.getText().toString().trim();
			// An entry that is empty or only spaces shows a toast and leaves the screen open.
			if(TextUtils.isEmpty(address)){
				ViewUtil.show("请输入内容");
			}else{
				Intent intent=new Intent();
				intent.putExtra("address", address);
				// The caller tells this result apart by Code.RESP_UPDATEADDRESS and reads the "address" extra.
				// Back finishes without a result, so the caller gets RESULT_CANCELED.
				setResult(Code.RESP_UPDATEADDRESS, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}

}
