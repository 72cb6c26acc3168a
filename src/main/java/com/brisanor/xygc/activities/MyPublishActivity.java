/*
 * Shows one user's published items as a paged list inside a pull-to-refresh layout. The user id
 * comes from the launching intent. getArticles posts that id along with the page number skip and
 * the page size limit. Its callback appends the parsed Dynamic items to totalList and then signals
 * the handler, which redraws the list on the main thread. Pulling down restarts from page 1,
 * pulling up requests the next page, and tapping a row opens that item's details.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.PublishAdapter;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.Dynamic;
import com.brisanor.xygc.model.NewUser;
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

/**
 *  我的发布
 *  
 */
@SuppressWarnings("deprecation")
public class MyPublishActivity extends Activity implements View.OnClickListener, PullToRefreshLayout.OnPullListener{

	private PullToRefreshLayout mPrtl;
	private List<Dynamic> articleList;
	private ListViewForScrollView mLv;
	private BitmapUtils bitmapUtils;
	private PublishAdapter mArticleAdapter;
	/**
	 * The page size is sent as pageSize, and skip is the 1-based page number sent as currentPage.
	 * After two load-mores, for example, the request carries currentPage 3 and pageSize 10.
	 */
	private int  limit = 10;
	private int skip = 1;
	private ImageView mIv_back;
	/**
	 * Every page received so far, in arrival order; the adapter is built on this list and row
	 * positions index into it.
	 */
	private List<Dynamic> totalList;
	private ConnectionNetWork mCnt;
	private HttpUtils httpUtils;
	private String id;
	private NewUser newUser;
	private ScrollView mSv;
	private RelativeLayout rl;
	/**
	 * Set from the intent extra isShow; when it is true, the rl header is hidden and the loading
	 * dialog closes right away.
	 */
	private boolean isShow = false;
	
	/**
	 * Every code first closes the loading dialog. Code 1 redraws with the grown totalList, 2
	 * reports a request or parse failure, and 3 shows the no-more message for a non-SUCCESS
	 * result.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {	
			switch (msg.what) 
			{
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
				ViewUtil.show(R.string.nomore);
				break;
			}
			super.handleMessage(msg);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_publish);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);    //透明状态栏
		httpUtils = HttpUtils.getInstance();
		ViewUtil.showLoadingDialog(this, null);
		mCnt = new ConnectionNetWork();
		totalList = new ArrayList<Dynamic>(); 
		articleList = new ArrayList<Dynamic>();
	    bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai1);
		// 获取用户登录存储的信息
		String userInfo = MyApplication.userInfo_prefs.getString("userInfo", "");
		newUser = JSON.parseObject(userInfo,NewUser.class);
		// id is read before the first getArticles call and is the userInfoId sent with every page
		// request.
		id = getIntent().getStringExtra("id");
		isShow = getIntent().getBooleanExtra("isShow", false);
		// The first page is requested before initView runs. That is fine because handler messages
		// are only handled after onCreate returns, by which time the views are bound.
		if (mCnt.checkNetworkState(this)) {
			getArticles();
		}else {
			ViewUtil.cancleLoadingDialog();
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
		initView();
		initEvent();
	}

	/**
	 * View的初始化
	 */
	private void initView() 
	{  
		mPrtl = (PullToRefreshLayout) findViewById(R.id.refresh_view_pd);
		mLv = (ListViewForScrollView) findViewById(R.id.lv_pd);
		mSv = (ScrollView) mPrtl.getPullableView();
		mIv_back = (ImageView) findViewById(R.id.iv_pd_back);
		rl = (RelativeLayout) findViewById(R.id.rl);
		if(isShow){
			rl.setVisibility(View.GONE);
			ViewUtil.cancleLoadingDialog();
		}
	    mLv.setFocusable(false);
		mSv.smoothScrollTo(0, 20);
		try {
			mPrtl.setGifLoadmoreView(new GifDrawable(getResources(),R.drawable.loadmore));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 *    监听事件  
	 */
	private void initEvent() 
	{   
		mIv_back.setOnClickListener(this);
		mPrtl.setOnPullListener(this);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// 接收返回动态的数据
				Dynamic dynamic = totalList.get(position);
				Intent intent = new Intent(MyPublishActivity.this, DynamicDetailsActivity.class);
				// 序列化对象，跳转到动态详情
				intent.putExtra("dynamic",dynamic);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 给ListView设置文章适配器
	 */
	private void initArticleAdapter(List<Dynamic> list) 
	{
		// Only the first call creates the adapter, using whatever list it receives, and later
		// calls just notify. New rows must therefore go into that same totalList object, which is
		// why refresh clears the lists instead of replacing them.
		if (mArticleAdapter == null) 
		{
			mArticleAdapter = new PublishAdapter(list,this);
			mLv.setAdapter(mArticleAdapter);
		}else{
			mArticleAdapter.notifyDataSetChanged();
		} 
	}

	/**
	 * 获取指定某个人的文章
	 */
	private void getArticles() {
		String url = "http://www.server.example:8080/gc/app/user_articles/info/getMyArticles";
		RequestParams params = new RequestParams();
		params.put("userInfoId", id);
		params.put("currentPage", "" + skip);
		params.put("pageSize", "" + limit);
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST,url, params, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int result, String data) {
				if(result == 0){
					try {
						JSONObject jsonObject = new JSONObject(data);
						// Only a SUCCESS result_code is parsed; any other value is reported as no
						// more items and leaves totalList unchanged.
						String result_code = jsonObject.getString("result_code");       // 判断状态码
						if ("SUCCESS".equals(result_code)) {                         // 成功获取所有文章
							JSONObject result_object = jsonObject.getJSONObject("result");
							JSONArray jsonArray = result_object.getJSONArray("data");
							// fastjson builds the Dynamic objects, and then each object's
							// articleId is copied from the raw element at the same index. This
							// relies on both lists keeping the server's order.
							articleList = JSON.parseArray(jsonArray.toString(),Dynamic.class);
							for (int i = 0; i < articleList.size(); i++) {
								JSONObject jb = jsonArray.getJSONObject(i);
								Dynamic d=articleList.get(i);
								d.setArticleId(jb.getString("id"));
							}
							totalList.addAll(articleList);
							mHandler.sendMessage(mHandler.obtainMessage(1));
						}else {
							articleList = new ArrayList<Dynamic>();
							mHandler.sendMessage(mHandler.obtainMessage(3));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(2));
					}
				}else {
					mHandler.sendMessage(mHandler.obtainMessage(2));
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.iv_pd_back:  //返回
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) 
	{
		if (mCnt.checkNetworkState(MyPublishActivity.this)) 
		{
			// Clearing and notifying first empties the visible list, and then page 1 is fetched
			// again. The pull indicator closes with success as soon as the request is issued, and
			// rows appear later when the handler gets code 1.
			if ( articleList != null )articleList.clear();
			if ( totalList != null  )  totalList.clear();
			initArticleAdapter(totalList);
			skip = 1;
			getArticles();
			pullToRefreshLayout.refreshFinish(0);
		}else{
			// When offline, the indicator is held for 2000 ms and then finishes in the failure
			// state, and nothing is cleared.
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
		if(mCnt.checkNetworkState(MyPublishActivity.this)){
			// The page number advances before the request, so each pull-up asks for the page after
			// the last one requested.
			skip++;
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
