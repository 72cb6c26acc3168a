/*
 * Lets the logged-in user post a text dynamic. A send click trims the input and rejects empty
 * text, then posts it together with MyApplication.newUser's id. The HttpUtils callback reduces the
 * reply to a code and posts it to mHandler. The handler always closes the loading dialog, and on
 * success it broadcasts DYNAMIC_ACTION and finishes.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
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
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.utils.Constant;
import com.brisanor.xygc.utils.FilterUtil;
import com.brisanor.xygc.utils.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName： PublishedActivity
 * @Description: 发表动态
 */

public class PublishedActivity extends Activity implements View.OnClickListener {
	private ImageView mIv_back;
	private EditText mEt_content;
	private Button mBtn_send;
	private HttpUtils httpUtils;

	// 0: 发表成功, 1: 服务器异常
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show("发表成功");
				// The broadcast carries "attention" = true on Constant.DYNAMIC_ACTION for any
				// receiver registered for that action.
				sendBroadcast(new Intent(Constant.DYNAMIC_ACTION).putExtra("attention", true));
				finish();
				break;
			case 1:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show(R.string.service_err);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		httpUtils = HttpUtils.getInstance();
		initView();
		initEvent();
	}

	private void initView() {
		mIv_back = (ImageView) findViewById(R.id.iv_pb_back);
		mEt_content = (EditText) findViewById(R.id.et_pb_content);
		mBtn_send = (Button) findViewById(R.id.btn_pb_send);
		mEt_content.setFilters(new InputFilter[] { FilterUtil.inputFilter });
	}

	private void initEvent() {
		mIv_back.setOnClickListener(this);
		mBtn_send.setOnClickListener(this);
	}

	/**
	 * The loading dialog opened here is closed only by mHandler, and both message codes close it.
	 */
	private void publish(String content) {
		ViewUtil.showLoadingDialog(this, null);
		RequestParams params = new RequestParams();
		// MyApplication.newUser must already be set, or this line throws before any request is
		// sent.
		params.put("userInfoId", MyApplication.newUser.getId());
		params.put("content", content);
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, Constant.BASE_URL + "user_articles/info/doPublish", params, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int result, String data) {
				// The code starts at 1, so a transport failure, an unparsable body, a missing
				// "result_code" or any code other than "SUCCESS" all end up as the server-error
				// toast. There is no separate rejected case here.
				int what = 1;
				if (result == 0) {
					try {
						JSONObject object = new JSONObject(data);
						if ("SUCCESS".equals(object.getString("result_code"))) {
							what = 0;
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
		case R.id.iv_pb_back:
			finish();
			break;
		case R.id.btn_pb_send:
			// Trimming first means input made only of spaces counts as empty and never reaches
			// publish.
			String content = mEt_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ViewUtil.show("请输入内容");
			} else {
				publish(content);
			}
			break;
		default:
			break;
		}
	}
}
