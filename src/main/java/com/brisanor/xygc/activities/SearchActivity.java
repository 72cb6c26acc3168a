/*
 * Runs a keyword article search and shows the server's results in a paged list inside a
 * pull-to-refresh scroll view; tapping a row opens that article. onCreate reads the keyword from
 * the launching intent, shows a loading dialog and requests page 1 if the network is up.
 * getArticles posts the title, page number and page size, then parses the reply and appends it to
 * totalList. It then sends mHandler code 1, 2 or 3, and the handler closes the dialog and
 * refreshes the adapter or shows a message. A new search or a pull-down clears totalList and
 * resets skip to 1, while load-more advances skip and appends.
 */
package com.brisanor.xygc.activities;

import android.content.Intent;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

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
import com.brisanor.xygc.utils.FilterUtil;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.ListViewForScrollView;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout.OnPullListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 文章搜索
 *
 */
public class SearchActivity extends FragmentActivity implements OnClickListener, OnPullListener {
	private ImageView mIv_back;
	private HttpUtils httpUtils;
	/**
	 * Accumulates every page loaded for the current keyword; the adapter and the item click
	 * handler both index this same instance.
	 */
	private List<Article> totalList;
	/**
	 * Holds only the most recently parsed page.
	 */
	private List<Article> articleList;
	private PullToRefreshLayout mPrtl;
	private ListViewForScrollView mLv;
	private ScrollView mSv;
	/**
	 * Sent as pageSize on each request.
	 */
	private int limit = 10;
	/**
	 * One-based page number sent as currentPage; for example, two load-mores after a fresh search
	 * make it 3.
	 */
	private int skip = 1;
	private ArticleChannelAdapter mArticleAdapter;
	private BitmapUtils bitmapUtils;
	private ConnectionNetWork mCnt;
	private String condition;
	private EditText dt_to;
	private ImageView iv_check_to;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which is why it precedes super.onCreate and the layout
		// call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		httpUtils = HttpUtils.getInstance();
		// Closed by the handler on result codes 1, 2 and 3.
		ViewUtil.showLoadingDialog(SearchActivity.this,null);
		// finish() only schedules the close, so the setup below still runs when the keyword is
		// missing.
		if(getIntent() != null){
			if(!TextUtils.isEmpty(getIntent().getStringExtra("condition"))){
				keyword = getIntent().getStringExtra("condition");
			}else{
				ViewUtil.show("发生未知错误！");
				finish();
			}
		}else{
			ViewUtil.show("发生未知错误！");
			finish();
		}
		mCnt = new ConnectionNetWork();
		totalList = new ArrayList<Article>();
		articleList = new ArrayList<Article>();
		bitmapUtils = new BitmapUtils(this);
		// RGB_565 stores 2 bytes per pixel instead of 4, halving memory for thumbnails.
		bitmapUtils.configDefaultBitmapConfig(Config.RGB_565);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai1);
		if(mCnt.checkNetworkState(SearchActivity.this)){
			getArticles();
		}else{
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
		initView();
		initEvent();
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		mPrtl = (PullToRefreshLayout) findViewById(R.id.refresh_view_pd);
		mLv = (ListViewForScrollView) findViewById(R.id.lv_pd);
		mSv = (ScrollView) mPrtl.getPullableView();
		mIv_back = (ImageView) findViewById(R.id.iv_search_back);
		iv_check_to = (ImageView) findViewById(R.id.iv_check_to);
		dt_to = (EditText) findViewById(R.id.dt_to);
		dt_to.setText(keyword);
		// Keeps the embedded list from taking focus inside the scroll view.
		mLv.setFocusable(false);
		//将scrollView定位到顶部
		mSv.smoothScrollTo(0, 20);
		try {
			// If the GIF resource cannot be read, the IOException is logged and no load-more
			// animation is set.
			mPrtl.setGifLoadmoreView(new GifDrawable(getResources(), R.drawable.loadmore));
		} catch (IOException e) {
			e.printStackTrace();
		}
		dt_to.setFilters(new InputFilter[]{FilterUtil.inputFilter});
	}
	
	/**
	 * 注册监听
	 */
	private void initEvent(){
		mIv_back.setOnClickListener(this);
		iv_check_to.setOnClickListener(this);
		mPrtl.setOnPullListener(this);
		mLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position maps directly into totalList because the adapter was built over
				// that list.
				Article article = totalList.get(position);
				Intent intent = new Intent(SearchActivity.this,ArticleInfoActivity.class);
				intent.putExtra("article", article);
				startActivity(intent);
			}
		});
	}
	/**
	 * 装载新闻资讯的数据
	 * @param articles
	 */
	private void initArticleAdapter(List<Article> articles) {
		// The adapter is created once over the list passed in, and later calls only notify it.
		// Callers must therefore mutate totalList in place rather than replace it.
		if(mArticleAdapter == null){
			mArticleAdapter = new ArticleChannelAdapter(mLv,SearchActivity.this,articles,"search");
			mLv.setAdapter(mArticleAdapter);
		}
		else{
			mArticleAdapter.notifyDataSetChanged();
		}
	}
	
	private void getArticles(){
		String url = "http://api.example:8080/gc/app/platform_articles/info/doSearch";
		RequestParams params = new RequestParams();
		params.put("title", keyword);
		params.put("currentPage", skip+"");
		params.put("pageSize", limit+"");
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST,url, params, new HttpCallBack( ) {
			@Override
			public void onHttpCallBack(int result, String data) {
				try {
					// A result of 0 means the request completed; any other value is reported as a
					// service error.
					if(result == 0){
						JSONObject jsonObject;
						jsonObject = new JSONObject(data);
						String result_code = jsonObject.getString("result_code");
						// On SUCCESS, result.data is parsed into Article objects and appended, so
						// page 2 with 10 items after page 1 with 10 leaves 20 rows.
						if("SUCCESS".equals(result_code)){
							JSONObject resultObject = jsonObject.getJSONObject("result");
							JSONArray array = resultObject.getJSONArray("data");
							articleList = JSON.parseArray(array.toString(),Article.class);
							totalList.addAll(articleList);
							mHandler.sendMessage(mHandler.obtainMessage(1));
						}else{
							// Any other result_code leaves totalList as it was and reports that
							// nothing more was found.
							articleList = new ArrayList<Article>();
							mHandler.sendMessage(mHandler.obtainMessage(3));
						}
					}else{
						mHandler.sendMessage(mHandler.obtainMessage(2));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(2));
				}
			}
		});
	}
	
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views. The codes are 1
	 * for data ready, 2 for a service error and 3 for no more results.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ViewUtil.cancleLoadingDialog();
				initArticleAdapter(totalList);
				break;
			case 2:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show(R.string.service_err);
				break;
			case 3:
				ViewUtil.cancleLoadingDialog();
				// a new keyword has cleared totalList, so the old rows go too
				if(mArticleAdapter != null){
					mArticleAdapter.notifyDataSetChanged();
				}
				ViewUtil.show(R.string.nomore);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_back:
			finish();
			break;
		case R.id.iv_check_to:
			// Trimmed, so input made only of spaces counts as empty.
			condition = dt_to.getText().toString().trim();
			if(TextUtils.isEmpty(condition)){
				ViewUtil.show("请输入要搜索的关键字");
				return;
			}
			keyword = condition;
			if(articleList != null){
				articleList.clear();
			}
			if(totalList != null){
				totalList.clear();
			}
			// Notifying on the emptied list clears the old rows before the new request is sent.
			initArticleAdapter(totalList);
			skip = 1;
			getArticles();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		if(mCnt.checkNetworkState(SearchActivity.this)){
			if(articleList != null){
				articleList.clear();
			}
			if(totalList != null){
				totalList.clear();
			}
			initArticleAdapter(totalList);
			skip = 1;
			getArticles();
			// The refresh header is closed with code 0 as soon as the request is sent, without
			// waiting for the reply.
			pullToRefreshLayout.refreshFinish(0);
		}else{
			// When offline, the header stays visible for 2000 ms and is then closed with code 1.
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
		if(mCnt.checkNetworkState(SearchActivity.this)){
			// The next page number is set before the request, and its rows are appended to the
			// existing ones.
			skip ++;
			getArticles();
			pullToRefreshLayout.loadmoreFinish(0);
		}else{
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
