/*
 * Lists the users who follow the signed-in teacher, one page of follow records at a time. Each
 * page thread fetches the records, then looks up every record's user with its own request, and
 * posts the resulting users to mHandler, which appends them to mList and notifies the adapter.
 * Pull-down is turned off and only pull-up loading is used; each pull-up advances the page number
 * before requesting. A tap on a row opens InterlocutionActivity with that user's id.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.FansAdapter;
import com.brisanor.xygc.entities.Collection;
import com.brisanor.xygc.entities.User;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class FansActivity extends Activity implements PullToRefreshLayout.OnPullListener {
	private PullToRefreshLayout mPrl;
	private ListView mLv;
	private ConnectionNetWork mCt;
	private ImageView mIv_back;
	private TextView mTv_title;
	private TextView mTv_nofans;
	private FansAdapter fansAdapter;
	private List<User> mList;
	/**
	 * Follow records of the latest page; only their user ids are used.
	 */
	private List<Collection> cList;
	/**
	 * mCp is the page to request, starting at 1; mLp is the page size.
	 */
	private Integer mCp = 1;
	private Integer mLp = 10;
	/**
	 * 0 means followers were appended. 2 covers an empty page, an error reply and no reply alike,
	 * and shows the no-fans text when the list is still empty.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ViewUtil.cancleLoadingDialog();
				mTv_nofans.setVisibility(View.GONE);
				mList.addAll((List<User>) msg.obj);
				initFansdapter();
				break;
			case 2:
				ViewUtil.cancleLoadingDialog();
				if (mList.isEmpty()) {
					mTv_nofans.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ViewUtil.showLoadingDialog(FansActivity.this, null);
		mCt = new ConnectionNetWork();
		mList = new ArrayList<User>();
		cList = new ArrayList<Collection>();
		initView();
		initEvent();
		// Offline, only the dialog is dismissed. No request is made and the no-fans text keeps its
		// layout state.
		if (mCt.checkNetworkState(this)) {
			getFansData();
		} else {
			ViewUtil.cancleLoadingDialog();
		}
	}

	private void initView() {
		mPrl = (PullToRefreshLayout) findViewById(R.id.refresh_view_fans);
		try {
			mPrl.setGifLoadmoreView(new GifDrawable(this.getResources(), R.drawable.loadmore));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Pull-down is turned off, which is why onRefresh is left empty.
		mPrl.setPullDownEnable(false);
		mLv = (ListView) mPrl.getPullableView();
		mIv_back = (ImageView) findViewById(R.id.iv_attention_back);
		mTv_title = (TextView) findViewById(R.id.tv_title_name);
		mTv_nofans = (TextView) findViewById(R.id.tv_nofans);
		mTv_title.setText("我的粉丝");

		mPrl.setOnPullListener(this);
	}

	private void initEvent() {
		mIv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FansActivity.this.finish();
			}
		});

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mInter = new Intent(FansActivity.this, InterlocutionActivity.class);
				// position indexes mList, the list the adapter shows.
				mInter.putExtra("userId", mList.get(position).getId());
				startActivity(mInter);
			}
		});
	}

	private void initFansdapter() {
		// Built once over mList; later pages are appended to that same list, so notifying is
		// enough.
		if (fansAdapter == null) {
			fansAdapter = new FansAdapter(mList, FansActivity.this, mLv);
			mLv.setAdapter(fansAdapter);
		} else {
			fansAdapter.notifyDataSetChanged();
		}
	}

	private void getFansData() {
		// The page is read here on the main thread, so a second pull-up cannot change it first.
		final Integer cp = mCp;
		new Thread() {
			public void run() {
				// With teacher id T, page 2 and size 10, the path is
				// "allAttentionForTeacher/T/2/10".
				String strUrl = "allAttentionForTeacher/" + MyApp.user.getTeacherId() + "/" + String.valueOf(cp) + "/" + String.valueOf(mLp);
				JSONObject obFans = MyApp.resource.doFilterSearch("collection_tab", strUrl);
				if (obFans != null) {
					// Any reply whose JSON text contains "errCode" anywhere is treated as an error
					// and sends message 2.
					if (!obFans.toJSONString().contains("errCode")) {
						String cArr = obFans.get("data").toString();
						if (!TextUtils.isEmpty(cArr) && !"[]".equals(cArr)) {
							cList = JSON.parseArray(cArr, Collection.class);
							List<User> userList = new ArrayList<User>();
							for (int i = 0; i < cList.size(); i++) {
								// One request per follow record, all made in sequence on this
								// thread.
								JSONObject obUser = MyApp.resource.getObject(FansActivity.this.getString(R.string.tabName_user), cList.get(i).getUserId());
								// A lookup that returns null or an error is skipped, so a page can
								// yield fewer users than records. If every lookup fails, message 0
								// still arrives with an empty list and hides the no-fans text.
								if (null != obUser) {
									if (!obUser.toJSONString().contains("errCode")) {
										userList.add(JSON.parseObject(obUser.toJSONString(), User.class));
									}
								}
							}
							// Message 0 appends the page on the main thread and notifies the adapter.
							mHandler.sendMessage(mHandler.obtainMessage(0, userList));
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(2));
						}
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(2));
					}
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(2));
				}
				super.run();
			};
		}.start();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advanced before the request, so a page that comes back empty or fails is not requested
		// again.
		mCp++;
		getFansData();
		// Closed straight away; the rows appear later when message 0 arrives.
		pullToRefreshLayout.loadmoreFinish(0);
	}
}
