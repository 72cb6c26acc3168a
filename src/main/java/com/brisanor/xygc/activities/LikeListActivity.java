/*
 * Lists the users who liked the article of a Dynamic passed as the "dynamic" extra, ten per page.
 * getLikes asks for the page in skip. Its callback appends the parsed users to totalList and then
 * tells mHandler, which refreshes AttentionAdapter on the main thread or shows an error or "no
 * more" message. Pulling down clears totalList and restarts at page 1, and pulling up raises skip
 * and asks for the next page. Tapping a row opens OtherActivity with a Ranklist built from that
 * user.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.AttentionAdapter;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.Attentions;
import com.brisanor.xygc.model.Dynamic;
import com.brisanor.xygc.model.Ranklist;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.Constant;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.ListViewForScrollView;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class LikeListActivity extends Activity implements PullToRefreshLayout.OnPullListener, View.OnClickListener{

	private ImageView iv_pd_back;
	private PullToRefreshLayout refresh_view_pd;
	private ListViewForScrollView lv_pd;
	private ScrollView mSv;
	
	private HttpUtils httpUtils;
	private List<Attentions> attentionsList;
	private Dynamic dynamic;
	private ConnectionNetWork mCnt;
	private AttentionAdapter attentionAdapter;
	private List<Attentions> totalList;
	/**
	 * Page number sent as currentPage, starting at 1. onLoadMore raises it before asking, so it
	 * names the page last requested. After the first page, a load more sets 2 and asks for users
	 * 11 to 20.
	 */
	private int skip = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like_list);
		
		Intent intent = getIntent();
		dynamic = (Dynamic)intent.getSerializableExtra("dynamic");
		attentionsList = new ArrayList<Attentions>();
		totalList = new ArrayList<Attentions>();
		
		httpUtils = HttpUtils.getInstance();
		mCnt = new ConnectionNetWork();
		// getLikes runs before initView, and its reply reaches the list only through mHandler,
		// whose messages run after onCreate has returned.
		if(mCnt.checkNetworkState(LikeListActivity.this)){
			getLikes();
		}else{
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
		
		initView();
		
		initEvent();
	}

	
	/**
	 * The adapter keeps the list it was first built with, so later calls only notify it and
	 * totalList must be changed in place.
	 */
	private void initAttentionAdapter(List<Attentions> totalList) {
		if (attentionAdapter == null) {
			attentionAdapter = new AttentionAdapter(LikeListActivity.this,totalList,lv_pd,"other");
			lv_pd.setAdapter(attentionAdapter);
		} else {
			attentionAdapter.notifyDataSetChanged();
		}
	}
	
	
	private Handler mHandler = new Handler(){
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// totalList was already filled by the callback, so this case only creates or refreshes
			// the adapter.
			case 1:
				ViewUtil.cancleLoadingDialog();
				initAttentionAdapter(totalList);
				break;
			case 2:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show(R.string.service_err);
				break;
			case 3:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show(R.string.nomore);
				break;
		}
		super.handleMessage(msg);
	};
};
	
	
	private void getLikes() {
		String url01 = "http://www.app-server.example:8080/gc/app/user_articles/likes/getAllLikesByArticleId";
		RequestParams requestParams = new RequestParams();
		// The request is keyed by the dynamic's article id, and pageSize is fixed at 10.
		requestParams.put("id", dynamic.getArticleId());
		requestParams.put("currentPage", skip+"");
		requestParams.put("pageSize", "10");
		
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url01, requestParams, new HttpCallBack(){

			@Override
			public void onHttpCallBack(int result, String data) {
				// Only result 0 is parsed. Any other value, or a JSONException from a missing key,
				// is shown as a service error (message 2).
				if(result == 0){
					try {
						JSONObject jsonObject = new JSONObject(data);
						String result_code = jsonObject.getString("result_code");
						if ("SUCCESS".equals(result_code)){
							JSONObject result_data = jsonObject.getJSONObject("result");
							JSONArray jsonArray = result_data.getJSONArray("data");
							attentionsList = JSON.parseArray(jsonArray.toString(), Attentions.class);
							// Each successful page is appended here, before the handler is told.
							totalList.addAll(attentionsList);
							mHandler.sendMessage(mHandler.obtainMessage(1));
			            }else{
			            	mHandler.sendMessage(mHandler.obtainMessage(3));
			            }
					}catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(2));
					}
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(2));
				}
			}
		});
	}

	
	private void initEvent(){
		iv_pd_back.setOnClickListener(this);
		refresh_view_pd.setOnPullListener(this);
		lv_pd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// i indexes totalList, and the row's id is passed on as the Ranklist user id.
				Attentions attentions = totalList.get(i);
				
				Ranklist ranklist = new Ranklist();
				ranklist.setHeadImg(attentions.getHeadImg());
				ranklist.setNickName(attentions.getNickName());
				ranklist.setUserId(attentions.getId());
		
				Intent intent = new Intent(LikeListActivity.this,OtherActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ranklist", ranklist);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	
	private void initView(){
		iv_pd_back = (ImageView)findViewById(R.id.iv_pd_back);
		refresh_view_pd = (PullToRefreshLayout)findViewById(R.id.refresh_view_pd);
		lv_pd = (ListViewForScrollView) findViewById(R.id.lv_pd);
		mSv = (ScrollView) refresh_view_pd.getPullableView();
		
		lv_pd.setFocusable(false);
		mSv.smoothScrollTo(0,20);
		try {
			refresh_view_pd.setGifLoadmoreView(new GifDrawable(getResources(), R.drawable.loadmore));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.iv_pd_back:
			finish();
			break;
	    }
		
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Clearing totalList and notifying the adapter empties the list right away, and
		// refreshFinish(0) runs without waiting for the reply.
		if(mCnt.checkNetworkState(LikeListActivity.this)){
			if(attentionsList!=null){
				attentionsList.clear();
			}
			totalList.clear();
			initAttentionAdapter(totalList);
			skip = 1;
			
			getLikes();
			
			pullToRefreshLayout.refreshFinish(0);
		}else{
			// Offline, refreshFinish(1) is posted on mHandler to run after 2000 ms.
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshLayout.refreshFinish(1);
                }
            }, 2000);
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
	
		
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		if(mCnt.checkNetworkState(LikeListActivity.this)){
			// skip is raised before the request, whether or not that page later arrives.
			skip++;
			
			getLikes();
			
			// loadmoreFinish(0) is called at once, not when the page arrives.
			pullToRefreshLayout.loadmoreFinish(0);
		}else{
			// Offline, loadmoreFinish(1) runs 2000 ms later.
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshLayout.loadmoreFinish(1);
                }
            }, 2000);
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
		
	}
}
