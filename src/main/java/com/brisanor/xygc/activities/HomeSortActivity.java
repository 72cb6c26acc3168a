/*
 * Shows the articles of one child category, named by the "homeSort" extra and an optional parent
 * "categoryName", as a list that pages ten at a time. getArticles sends one page request. Its
 * callback parses the reply and hands the page, or a failure code, to mHandler, which appends it
 * to totalList on the main thread and refreshes ArticleChannelAdapter. Pulling down clears
 * totalList and starts again from page 1, and pulling up asks for the page in skip. skip and
 * totalList are the shared state, and totalList must stay the same object because the adapter
 * keeps it. Tapping a row opens ArticleInfoActivity with that article.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.ArticleChannelAdapter;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.Article;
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

public class HomeSortActivity extends Activity implements View.OnClickListener,PullToRefreshLayout.OnPullListener{

	private ImageView mIv_back;
	private PullToRefreshLayout mPrtl;
	private ListViewForScrollView mLv;
	private ScrollView mSv;
	/**
	 * Page size, sent as pageSize on every request.
	 */
	private int limit = 10;
	/**
	 * skip is the 1-based page number sent as currentPage. With limit 10, skip 3 asks for articles
	 * 21 to 30. A refresh resets it to 1 and each page that arrives adds one.
	 */
	private int skip = 1;
	
	private String childCategoryName;
	private String parentCategoryName;
	private TextView tv_title;
	
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private ConnectionNetWork mCnt;
	
	private List<Article> articleList;
	private List<Article> totalList;
	private ArticleChannelAdapter mArticleAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_sort);
		// Lets the layout draw under a translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		
		httpUtils = HttpUtils.getInstance();
		// The loading dialog stays up until the handler gets message 1, 2 or 3, or until the
		// network check below finds no connection.
		ViewUtil.showLoadingDialog(HomeSortActivity.this,null);
		
		// childCategoryName must come from the intent, while parentCategoryName stays null when
		// its extra is missing or empty.
		if(getIntent()!=null){
			if(!TextUtils.isEmpty(getIntent().getStringExtra("homeSort"))){
				childCategoryName = getIntent().getStringExtra("homeSort");
			}else{
				ViewUtil.show("发生未知错误！");
				finish();
			}
			
			if(!TextUtils.isEmpty(getIntent().getStringExtra("categoryName"))){
				parentCategoryName = getIntent().getStringExtra("categoryName");
			}
			
		}else{
			ViewUtil.show("发生未知错误！");
			finish();
		}
		
		
		mCnt = new ConnectionNetWork();
		totalList = new ArrayList<Article>();
		articleList = new ArrayList<Article>();
		bitmapUtils = new BitmapUtils(HomeSortActivity.this);
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai1);
		
		
		// The request is sent before initView. Its reply reaches the list only through mHandler,
		// whose messages run on the main thread after onCreate has returned and mLv has been
		// found.
		if(mCnt.checkNetworkState(HomeSortActivity.this)){
			getArticles();
		}else{
			ViewUtil.cancleLoadingDialog();
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
		
		initView();
		
		initEvent();
	}

	
	private void initView(){
		mPrtl = (PullToRefreshLayout) findViewById(R.id.refresh_view_pd);
		mLv = (ListViewForScrollView) findViewById(R.id.lv_pd);
		mSv = (ScrollView) mPrtl.getPullableView();
		mIv_back = (ImageView) findViewById(R.id.iv_pd_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		// Three child category names are shown under a different title, and any other name is
		// shown as it is.
		if("分类一".equals(childCategoryName)){
			tv_title.setText("最新活动");
		}else if("分类二".equals(childCategoryName)){
			tv_title.setText("活动精选");
		}else if("国粹课堂".equals(childCategoryName)){
			tv_title.setText("兴趣课堂");
		}else{
			tv_title.setText(childCategoryName);
		}
		
		
		// Keeps the list from taking focus inside the ScrollView.
		mLv.setFocusable(false);
		mSv.smoothScrollTo(0,20);
		// If the gif cannot be read, the stack trace is printed and no gif is set on the load-more
		// view.
		try {
			mPrtl.setGifLoadmoreView(new GifDrawable(getResources(), R.drawable.loadmore));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void initEvent(){
		mIv_back.setOnClickListener(this);
		mPrtl.setOnPullListener(this);
		
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// position indexes totalList, the same list the adapter draws from.
					Article article = totalList.get(position);
					
					Intent intent = new Intent(HomeSortActivity.this,ArticleInfoActivity.class);
					intent.putExtra("article", article);
					startActivity(intent);
				}
		});
	}
	
	
	/**
	 * The first call builds the adapter on the list it is given. Later calls only call
	 * notifyDataSetChanged, so they work only while that same list object is changed in place.
	 */
	private void initArticleAdapter(List<Article> totalList) {
		if (mArticleAdapter == null) {
			mArticleAdapter = new ArticleChannelAdapter( mLv,HomeSortActivity.this, totalList,"homeSort");
			mLv.setAdapter(mArticleAdapter);
		} else {
			mArticleAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Created on the main thread, so adapter and toast work runs there. 1 means a page arrived, 2
	 * means the request failed or its reply could not be read, and 3 means the server answered
	 * without SUCCESS.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ViewUtil.cancleLoadingDialog();
				// Only skip, the page asked for next, is appended: a page asked for before a refresh,
				// or a second reply for the same page, is dropped.
				if (msg.arg1 == skip) {
					totalList.addAll((List<Article>) msg.obj);
					skip++;
				}
				// The adapter is refreshed even when the page was dropped.
				initArticleAdapter(totalList);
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
	
	
	private void getArticles(){
		
		String url = "http://www.app-server.example:8080/gc/app/platform_articles/info/getPlatformArticlesByCategoryName";
		// The page is handed back with the reply.
		final int page = skip;
		RequestParams params = new RequestParams();
		params.put("parentCategoryName", parentCategoryName);
		params.put("childCategoryName", childCategoryName);
		params.put("currentPage", page+"");
		params.put("pageSize", limit+"");
		
		
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
			
			@Override
			public void onHttpCallBack(int result, String data) {
				// Only result 0 goes on to parsing, and any other value is reported as message 2.
				if(result == 0){
					try {
						// The reply is read as {"result_code": ..., "result": {"data": [...]}},
						// and a missing key throws JSONException, which becomes message 2.
						JSONObject jsonObject = new JSONObject(data);
						String result_code = jsonObject.getString("result_code");
						if ("SUCCESS".equals(result_code)){
							
							JSONObject result_data = jsonObject.getJSONObject("result");
							JSONArray jsonArray = result_data.getJSONArray("data");
							// fastjson maps each array element to an Article by field name.
							articleList = JSON.parseArray(jsonArray.toString(), Article.class);
							// Message 1 appends the page, which keeps earlier pages and the list
							// object the adapter was given.
							mHandler.sendMessage(mHandler.obtainMessage(1, page, 0, articleList));
			            }else{
			            	// Any result_code other than SUCCESS is treated as no more articles
			            	// (message 3).
			            	articleList = new ArrayList<Article>();
			            	mHandler.sendMessage(mHandler.obtainMessage(3));
			            }
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(2));
					}
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(2));
				}
			}
		});
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_pd_back:
			finish();
			break;
	    }
		
	}


	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Clearing totalList and notifying the adapter empties the list at once, and skip goes
		// back to 1 so the next page-1 reply is accepted. refreshFinish(0) runs straight away and
		// does not wait for the reply.
		if(mCnt.checkNetworkState(HomeSortActivity.this)){
			if(articleList!=null){
				articleList.clear();
			}
			if(totalList!=null){
				totalList.clear();
				initArticleAdapter(totalList);
			}
			skip = 1;
			
			getArticles();
			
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
		if(mCnt.checkNetworkState(HomeSortActivity.this)){
			// skip is raised when the page arrives, so a failed page is asked for again.
			getArticles();
			
			// loadmoreFinish(0) is called at once, before the page arrives.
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
