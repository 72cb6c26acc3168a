/*
 * Shows one article category (categoryName) as a timed carousel of featured articles above a paged
 * article list, both fetched by POST requests. Request callbacks parse the JSON and post numbered
 * messages to mHandler, which does all view work: 0 moves the carousel, 1 appends a list page, 2
 * builds the carousel pages, 3 shows a "no more" toast. The page counter skip is shared by
 * getArticles, the handler and the pull callbacks: refresh clears the lists and resets it to 1,
 * and load-more asks for page skip again. The newest publish date of the first page is kept in the
 * "config" preferences so that a change can be broadcast to the main screen. A scheduler started
 * in onStart and shut down in onStop moves the carousel every 10 seconds.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.brisanor.xygc.utils.Exit;
import com.brisanor.xygc.utils.FilterUtil;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 
 * @ClassName： TraditionalOperaActivity
 * @Description: 国剧单元
 */

public class TraditionalOperaActivity extends Activity implements OnClickListener,PullToRefreshLayout.OnPullListener{
	private PullToRefreshLayout mPtrl;
	private ViewPager mVp;
	private ImageView mIv_zhishi,mIv_luntan,mIv_check;
	private EditText mEt;
	private ListView mLv;
	private HttpUtils httpUtils;
	private SharedPreferences mSp;
	private String date;
	private ArticleChannelAdapter mArticleAdapter;
	/**
	 * totalList holds every loaded page and backs both the adapter and item clicks, articleList is
	 * the last parsed page, and hotList holds the carousel articles.
	 */
	private List<Article> articleList,totalList,hotList;
	/**
	 * limit is the page size sent as pageSize; skip is the 1-based page to ask for next, and it
	 * rises only in message 1.
	 */
	private int limit = 5;
	private int skip = 1;
	private List<ImageView> dotList;
	private LinearLayout ll_dot;
	private List<View> viewList;
	private BitmapUtils bitmapUtils;
	private ConnectionNetWork mCnt;
	private ScrollView mSv;
	private Exit exit;
	/**
	 * The category sent to both requests and to HomeSortActivity, then the preference keys and the
	 * broadcast message used for the new-article hint.
	 */
	protected String categoryName = "学艺";
	protected String datePref = "xiqudate";
	protected String hintPref = "xiquhint";
	protected String hintMessage = "2";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Android rule is that a window feature must be requested before content is set, so
		// this call comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traditionalopera);
		
		httpUtils=HttpUtils.getInstance();
		mCnt=new ConnectionNetWork();
		mSp=getSharedPreferences("config", MODE_PRIVATE);
		// Empty when nothing has been stored yet. It is compared in message 1 with the first
		// article's publish date.
		date=mSp.getString(datePref, "");
		totalList=new ArrayList<Article>();
		articleList=new ArrayList<Article>();
		dotList=new ArrayList<ImageView>();
		viewList=new ArrayList<View>();
		hotList=new ArrayList<Article>();
		bitmapUtils=new BitmapUtils(this);
		exit = new Exit();
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai1);
		// Without a network neither request is made, and the screen stays empty until a
		// pull-to-refresh finds one.
		if(mCnt.checkNetworkState(this)){
			getHotArticles();
			getArticles();
		}else{
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
		initView();
		initEvent();
	}

	private void initView() {
		mGestureDetector=new GestureDetector(simpleOnGestureListener);
		mEt=(EditText) findViewById(R.id.dt_to);
		mVp=(ViewPager) findViewById(R.id.vp_to);
		mPtrl=(PullToRefreshLayout) findViewById(R.id.refresh_view_to);
		// The layout's pullable view must be a ScrollView, because the cast fails otherwise; the
		// list sits inside it.
		mSv=(ScrollView) mPtrl.getPullableView();
		mIv_zhishi=(ImageView) findViewById(R.id.iv_to_zhishi);
		mIv_luntan=(ImageView) findViewById(R.id.iv_to_luntan);
		mIv_check=(ImageView) findViewById(R.id.iv_check_to);
		mLv=(ListView) findViewById(R.id.lv_to);
		ll_dot=(LinearLayout) findViewById(R.id.ll_dot);
		// setFocusable(false) and smoothScrollTo(0, 20) are repeated in onStart, onRestart and
		// onResume.
		mLv.setFocusable(false);
		mSv.smoothScrollTo(0, 20);
		mEt.setFilters(new InputFilter[]{FilterUtil.inputFilter});
		try {
			// If the gif cannot be read, the IOException is only printed and setup carries on.
			mPtrl.setGifLoadmoreView(new GifDrawable(getResources(), R.drawable.loadmore));
		} catch (IOException e) {
			e.printStackTrace();
		}
		mEt.setFilters(new InputFilter[]{FilterUtil.inputFilter});
	}

	private void initEvent() {
		mIv_zhishi.setOnClickListener(this);
		mIv_luntan.setOnClickListener(this);
		mIv_check.setOnClickListener(this);
		mPtrl.setOnPullListener(this);
		mLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes totalList, so the adapter must keep showing that same list
				// object.
				Article article=totalList.get(position);
				Intent intent=new Intent(TraditionalOperaActivity.this,ArticleInfoActivity.class);
				intent.putExtra("article", article);
				startActivity(intent);
			}
		});
	}

	private void initVp() {
		// The pages, the dot list and the dot views in ll_dot are reset here, so a rebuild does not
		// add a second row of dots.
		if(hotList!=null){
			if(viewList!=null){
				viewList.clear();
				dotList.clear();
				ll_dot.removeAllViews();
			}
			// Each hot article gets one carousel page and one dot, and only the first dot starts
			// with the selected image.
			for (int i = 0; i < hotList.size(); i++) {
				View view=LayoutInflater.from(this).inflate(R.layout.layout_home_vp_item, null);
				ImageView imageViewhot=(ImageView) view.findViewById(R.id.iv_home_vp_item);
				TextView textView=(TextView) view.findViewById(R.id.tv_home_vp_item);
				ImageView imageView=new ImageView(this);
				// LayoutParams take raw pixels, so each dot is 20 by 20 px with a 5 px left
				// margin.
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(20, 20);
				lp.setMargins(5, 0, 0, 0);
				imageView.setLayoutParams(lp);
				imageView.setImageResource(i == 0 ? R.mipmap.fenyefu : R.mipmap.fenyefu01);
				ll_dot.addView(imageView);
				dotList.add(imageView);
				// With no image URL, display is not called and the inflated layout's own image
				// stays.
				if(!TextUtils.isEmpty(hotList.get(i).getSmallImg())){
					bitmapUtils.display(imageViewhot, hotList.get(i).getSmallImg());
				}
				textView.setText(hotList.get(i).getTitle());
				// The article of this page, kept here because a refresh empties hotList.
				final Article article=hotList.get(i);
				imageViewhot.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(TraditionalOperaActivity.this,ArticleInfoActivity.class);
						intent.putExtra("article", article);
						startActivity(intent);
					}
				});
				viewList.add(view);
			}
			// A new adapter is built over viewList on each rebuild, and the page listener is set
			// again.
			HotAdapter hotAdapter=new HotAdapter(viewList);
			mVp.setAdapter(hotAdapter);
			mVp.setOnPageChangeListener(pageChangeListener);
			
		}
	}
	
	/**
	 * 初始化列表适配器
	 */
	private void initArticleAdapter(List<Article> list){
		// The adapter is created once around the list passed first; later calls only notify it, so
		// the caller must keep mutating that same list, which every caller does by passing
		// totalList.
		if(mArticleAdapter==null){
			mArticleAdapter=new ArticleChannelAdapter(mLv, this, list,"");
			mLv.setAdapter(mArticleAdapter);
		}else{
			mArticleAdapter.notifyDataSetChanged();
		}
		// This runs before skip++, so it scrolls to the first item of the page just added: with
		// page 3 and limit 5, the selection is (3-1)*5 = 10.
		mLv.setSelection((skip-1)*limit);
		// The list sits inside a ScrollView, so its height is recomputed after every data change
		// to show all rows.
		setListViewHeightBasedOnChildren(mLv);
	}
	

	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The next page, worked out here on the main thread. It wraps to 0 after the last
				// page, and stays 0 while there is none.
				mPosition=mPosition+1>=viewList.size()?0:mPosition+1;
				mVp.setCurrentItem(mPosition, true);
				break;
			case 1:
				// Only skip, the page asked for next, is appended: a page asked for before a refresh,
				// or a second reply for the same page, is dropped.
				if(msg.arg1!=skip){
					break;
				}
				// msg.obj is the parsed page that getArticles put in the message.
				totalList.addAll((List<Article>) msg.obj);
				if(skip==1&&!totalList.isEmpty()){
					Editor editor=mSp.edit();
					// Only a first page with articles compares its newest publish date with the stored
					// one; a change broadcasts to the main screen and sets the hint pref ("xiquhint" for 学艺) to "1".
					if(!date.equals(totalList.get(0).getPublishDate())){
						sendReceiver();
						editor.putString(hintPref, "1");
					}
					// The stored date is always replaced by the newest one and then read back into
					// date for the next comparison.
					editor.putString(datePref, totalList.get(0).getPublishDate());
					editor.commit();
					date=mSp.getString(datePref, "");
				}
				initArticleAdapter(totalList);
				skip++;
				break;
			case 2:
				// Message 2 also arrives when the list request fails (resultCode not 0), so the
				// carousel is rebuilt from whatever hotList holds at that point.
				initVp();
				break;
			case 3:
				// Sent when either request answers with a result_code other than SUCCESS.
				ViewUtil.show("已经没有更多了");
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	private int mPosition;
	/**
	 * Keeps mPosition in step with swipes, so that the timer moves on from the page being shown.
	 */
	private OnPageChangeListener pageChangeListener=new OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			mPosition=position;
			for (int i = 0; i < dotList.size(); i++) {
				if(i==position){
					dotList.get(i).setImageResource(R.mipmap.fenyefu);
				}else{
					dotList.get(i).setImageResource(R.mipmap.fenyefu01);
				}
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
	};
	
	private GestureDetector mGestureDetector;
	private SimpleOnGestureListener simpleOnGestureListener=new SimpleOnGestureListener(){
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling that travels 150 px or less vertically turns pull-down off and is reported
			// as handled. A longer one turns it back on and uses the default result: a 100 px
			// fling disables pull-down until a fling of more than 150 px.
			boolean flag=true;
			if((Math.abs(e1.getY()-e2.getY())>=0)&&Math.abs(e1.getY()-e2.getY())<=150){
				mPtrl.setPullDownEnable(false);
			}else{
				mPtrl.setPullDownEnable(true);
				flag= super.onFling(e1, e2, velocityX, velocityY);
			}
			return flag;
		}
	};
	
	private ScheduledExecutorService service;
	private Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			// Runs on the executor thread. The next page is worked out and set by message 0 on the
			// main thread, which wraps to page 0 after the last page.
			mHandler.sendMessage(mHandler.obtainMessage(0));
		}
	};

	/**
	 * Sends the broadcast action named after MainActivity's receiver, with hintMessage in the
	 * "message" extra.
	 */
	private void sendReceiver(){
		Intent broadcase=new Intent();
		broadcase.setAction("com.brisanor.xygc.activities.MainActivity.MyReceiver");
		Bundle bundle=new Bundle();
		bundle.putString("message", hintMessage);
		broadcase.putExtras(bundle);
		sendBroadcast(broadcase);
	}
	/**
	 * 
	 * @Title: TraditionalOperaActivity   
	 * @Description: 从网络拿数据
	 */
	private void getHotArticles(){
		// Requests the carousel articles for categoryName, sent as "name".
		String url="http://www.server.example:8080/gc/app/platform_articles/info/getCarouselArticlesByParentCategoryName";
		RequestParams params=new RequestParams();
		params.put("name", categoryName);
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
			
			public void onHttpCallBack(int resultCode,String result) {
				if(resultCode==0){
					try {
						JSONObject jsonObject=new JSONObject(result);
						String result_code=jsonObject.getString("result_code");
						if("SUCCESS".equals(result_code)){
							JSONArray array=jsonObject.getJSONObject("result").getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object=array.getJSONObject(i);
								Article article=new Article();
								// The bigImg field is stored as the article's small image, which
								// initVp displays.
								article.setSmallImg(object.getString("bigImg"));
								article.setTitle(object.getString("title"));
								article.setAuthor(object.getString("author"));
								article.setSummary(object.getString("summary"));
								article.setId(object.getString("id"));
								article.setPublishDate(object.getString("publishDate"));
								// Articles are appended, so the list depends on onRefresh clearing
								// hotList before it asks again.
								hotList.add(article);
							}
							mHandler.sendMessage(mHandler.obtainMessage(2));
						}else{
							// A non-SUCCESS reply swaps in an empty list. A JSON error is only
							// printed and sends no message, and a failed request does nothing.
							hotList=new ArrayList<Article>();
							mHandler.sendMessage(mHandler.obtainMessage(3));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void getArticles(){
		String url="http://www.server.example:8080/gc/app//platform_articles/info/getPlatformArticlesByCategoryName";
		// The page is handed back with the reply.
		final int page=skip;
		RequestParams params=new RequestParams();
		params.put("parentCategoryName", categoryName);
		// currentPage is the 1-based page number captured above, and pageSize is limit.
		params.put("currentPage", page+"");
		params.put("pageSize", limit+"");
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {

			public void onHttpCallBack(int resultCode,String result) {
				if (resultCode == 0) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String result_code = jsonObject.getString("result_code");
						if ("SUCCESS".equals(result_code)) {
							
							JSONArray array = jsonObject.getJSONObject("result").getJSONArray("data");
							// fastjson maps the data array straight onto Article, unlike the
							// hand-parsed hot list. Message 1 appends the page.
							articleList = JSON.parseArray(array.toString(), Article.class);
							// arg1 carries the requested page, and message 1 compares it with
							// skip.
							mHandler.sendMessage(mHandler.obtainMessage(1, page, 0, articleList));
						}else{
							articleList=new ArrayList<Article>();
							mHandler.sendMessage(mHandler.obtainMessage(3));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(2));
				}
			}
		});
	}
	
	/**
	 * Pages are prebuilt views, each used as its own key. The adapter holds viewList itself, so
	 * the clear in initVp empties it as well.
	 */
	class HotAdapter extends PagerAdapter{
		private List<View> mImagList;
		public HotAdapter(List<View> imgList) {
			mImagList=imgList;
		}
		@Override
		public int getCount() {
			return mImagList==null? 0:mImagList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt view is added to the pager as-is and returned as the key that
			// isViewFromObject matches.
			container.addView(mImagList.get(position));
			return mImagList.get(position);
		}

		
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(mImagList.get(position));
		}

	}
	
	/**
	 * listview和scrollview的嵌套引起的问题，设置listview的高度
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {

		// Each row is built afresh with no recycled view and measured with (0, 0), which means
		// unspecified. The heights are summed, then the dividers between rows and 15 px are added:
		// 5 rows of 100 px with a 2 px divider give 500 + 4*2 + 15 = 523 px. With no rows the
		// result is 15 minus one divider height.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();

			for (int i = 0; i < len; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))+15;

			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);

		}
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_check_to:
			// The trimmed keyword goes to SearchActivity with the "opera" channel, and the field
			// is cleared after the screen is started.
			String condition=mEt.getText().toString().trim();
			if(TextUtils.isEmpty(condition)){
				ViewUtil.show("请输入搜索关键字");
			}else{
				Intent intent_search=new Intent(this, SearchActivity.class);
				intent_search.putExtra("channel", "opera");
				intent_search.putExtra("condition", condition);
				startActivity(intent_search);
				mEt.setText("");
			}
			
			break;
		case R.id.iv_to_zhishi:
			// Both buttons open HomeSortActivity with the same category; only the homeSort title
			// differs.
			Intent intent_zs=new Intent(this, HomeSortActivity.class);
			intent_zs.putExtra("homeSort", "学习园地");
			intent_zs.putExtra("categoryName", categoryName);
			startActivity(intent_zs);
			break;
		case R.id.iv_to_luntan:
			Intent intent_lu=new Intent(this, HomeSortActivity.class);
			intent_lu.putExtra("homeSort", "国粹课堂");
			intent_lu.putExtra("categoryName", categoryName);
			startActivity(intent_lu);	
			break;
		default:
			break;
		}
	}
	/**
	 * 下拉刷新和上拉加载
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Clears all three lists, empties the shown list, resets skip to 1 and requests both lists
		// again. refreshFinish(0) is called at once and does not wait for the replies.
		if(mCnt.checkNetworkState(this)){
			if(articleList!=null){
				articleList.clear();
			}
			if(hotList!=null){
				hotList.clear();
			}
			if(totalList!=null){
				totalList.clear();
				initArticleAdapter(totalList);
			}
			skip=1;
			getArticles();
			// The old dots are removed right away; initVp adds the new ones when message 2
			// arrives.
			ll_dot.removeAllViews();
			getHotArticles();
			pullToRefreshLayout.refreshFinish(0);
		}else{
			// Without a network the refresh is ended with code 1 after 2 seconds through mHandler,
			// and a toast asks for a connection.
			mHandler.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					pullToRefreshLayout
							.refreshFinish(1);
				}
			}, 2000);
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
	}
	
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		if(mCnt.checkNetworkState(this)){
			// The page number rises when the page arrives, so a failed page is asked for again.
			getArticles();
			// Like refresh, load-more is marked finished right away, before the page arrives.
			pullToRefreshLayout.loadmoreFinish(0);
		}else{
			mHandler.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					pullToRefreshLayout
							.loadmoreFinish(1);
				}
			}, 2000);
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch passes through the gesture detector first, so onFling can switch pull-down.
		// Its result is ignored and normal dispatch always follows.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onStart() {
		mLv.setFocusable(false);
		mSv.smoothScrollTo(0, 20);
		// A new executor is made on each start, as onStop shuts the old one down. The first tick
		// comes after 1 s, then every 10 s.
		service=Executors.newSingleThreadScheduledExecutor();
		service.scheduleAtFixedRate(runnable, 1, 10, TimeUnit.SECONDS);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// stop the carousel timer started in onStart
		service.shutdown();
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		mLv.setFocusable(false);
		mSv.smoothScrollTo(0, 20);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		mLv.setFocusable(false);
		mSv.smoothScrollTo(0, 20);
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//确定点击的是“返回”键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//防止短时间内连续点击两次而退出程序
			if(!exit.isExit()){
				exit.clickTwoExit();
				return false;
			}else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
