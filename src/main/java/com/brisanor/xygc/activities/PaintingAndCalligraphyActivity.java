/*
 * Shows a painting-and-calligraphy channel screen: a timed carousel of hot articles over a paged,
 * pull-to-refresh article list, plus buttons to related screens and a search box. getHotArticles
 * and getArticles fetch JSON on worker threads through MyApp.resource.doFilterSearch and parse it
 * with fastjson. They never touch views: they post messages to mHandler, which rebuilds the
 * carousel or appends a page on the main thread. The skip counter ties requests to replies, and
 * the newest article's date is kept in preferences to flag new content with a broadcast. onStart
 * starts the carousel timer and onStop ends it.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.ArticleChannelAdapter;
import com.brisanor.xygc.entities.Article;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.Exit;
import com.brisanor.xygc.utils.FilterUtil;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout.OnPullListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 
 * @desc 书画创作
 * 
 */
public class PaintingAndCalligraphyActivity extends Activity implements
		OnClickListener, OnPullListener {

	/**
	 * View ids of the dot indicators. initVp pairs page i with dots[i], so the carousel never
	 * shows more than four pages.
	 */
	private int[] dots = { R.id.iv_bot_1, R.id.iv_bot_2, R.id.iv_bot_3,
			R.id.iv_bot_4, };
	private ViewPager mVp;
	private List<View> viewList;
	private List<ImageView> dotList;
	private BitmapUtils bitmapUtils;
	private GestureDetector mGestureDetector;
	private List<Article> articleList;
	private List<Article> hotList;
	private List<Article> totalList;
	private PullToRefreshLayout mPtrl;
	private ListView mLv;
	private ArticleChannelAdapter mArticleAdapter;
	private ImageView mIv_check;
	private EditText mEt;
	private ConnectionNetWork mCnt;
	private ImageView mIv_zhishi;
	private ImageView mIv_luntan;
	private Exit exit;
	private ScrollView mSv;
	/**
	 * limit is the page size put into the request path. skip is the 1-based number of the next
	 * page to ask for; message 1 raises it and onRefresh puts it back to 1.
	 */
	private int limit = 5;
	private int skip = 1;
	private SharedPreferences mSp;
	/**
	 * Creation date of the newest article, as stored under "shuhuadate". Compared with the first
	 * article of page 1 to decide whether to flag new content.
	 */
	private String date;

	/**
	 * Built when the activity is constructed on the main thread, so its messages are handled
	 * there. Message 0 advances the carousel, 1 appends a page, 2 rebuilds the carousel and 3
	 * reports that no more articles came back.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 轮播切换 */
			case 0:
				// The next page, worked out here on the main thread. It wraps to 0 after the last
				// page, and stays 0 while there is none.
				mPosition = mPosition + 1 >= viewList.size() ? 0 : mPosition + 1;
				mVp.setCurrentItem(mPosition, true);
				break;
			/** 初始化文章数据 */
			case 1:
				// Only skip, the page asked for next, is appended: a page asked for before a refresh,
				// or a second reply for the same page, is dropped.
				if (msg.arg1 != skip) {
					break;
				}
				totalList.addAll((List<Article>) msg.obj);
				// Only the first page carries the newest article, so the "new content" check runs
				// only then. Sent only with a non-empty page, so totalList.get(0) has an item.
				if (skip == 1) {
					Editor editor = mSp.edit();
					if(!date.equals(totalList.get(0).getCreateDate_col())){
						sendReceiver();
						editor.putString("shuhuahint", "1");
					}
					editor.putString("shuhuadate", totalList.get(0).getCreateDate_col());
					editor.commit();
					// Read back so that a later first page in this activity is compared with the
					// date just stored.
					date = mSp.getString("shuhuadate",
							"");
				}
				// Raised only after a page is appended. Example: once page 1 is in, skip becomes 2
				// and the next load-more asks for page 2.
				skip++;
				// The first call builds the adapter over totalList itself, so later appends only
				// need a notify.
				initArticleAdapter(totalList);
				break;
			/** 热点设置 */
			case 2:
				initVp();
				break;
			case 3 :
				ViewUtil.show("已经没有更多的文章了");
				break;
			}
			super.handleMessage(msg);
		};
	};
	private int mPosition;
	private ScheduledExecutorService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paintingandcalligraphy);
		mCnt = new ConnectionNetWork();
		mSp = getSharedPreferences("config", MODE_PRIVATE);
		date = mSp.getString("shuhuadate",
				"");
		totalList = new ArrayList<Article>();
		articleList = new ArrayList<Article>();
		dotList = new ArrayList<ImageView>();
		viewList = new ArrayList<View>();
		bitmapUtils = new BitmapUtils(this);
		exit = new Exit();
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai1);
		// The replies come back through mHandler on the main thread, and it handles them only
		// after onCreate returns, so the views found in initView exist by then.
		if (mCnt.checkNetworkState(this)) {
			getHotArticles();
			getArticles();
		} else {
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
		initView();
		initEvent();
	}

	private void initView() {
		// Fed every touch by dispatchTouchEvent. It is used only to switch pull-down off during
		// sideways flings.
		mGestureDetector = new GestureDetector(simpleOnGestureListener);
		mEt = (EditText) findViewById(R.id.dt_pac);
		mVp = (ViewPager) findViewById(R.id.vp_pac);
		mPtrl = (PullToRefreshLayout) findViewById(R.id.refresh_view_pac);
		// The scroll view inside the pull layout holds the carousel and the list. It is scrolled
		// to y = 20 here and again in onStart, onRestart and onResume.
		mSv = (ScrollView) mPtrl.getPullableView();
		mIv_zhishi = (ImageView) findViewById(R.id.iv_pac_zhishi);
		mIv_luntan = (ImageView) findViewById(R.id.iv_pac_luntan);
		mIv_check = (ImageView) findViewById(R.id.iv_check_pac);
		mLv = (ListView) findViewById(R.id.lv_pac);
		mLv.setFocusable(false);
		mSv.smoothScrollTo(0, 20);
		try {
			mPtrl.setGifLoadmoreView(new GifDrawable(getResources(), R.drawable.loadmore));
		} catch (IOException e) {
			e.printStackTrace();
		}
		mEt.setFilters(new InputFilter[] { FilterUtil.inputFilter });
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
				// Rows map one-to-one onto totalList, because that list is what the adapter was
				// built on.
				Article article = totalList.get(position);
				Intent intent = new Intent(PaintingAndCalligraphyActivity.this,
						ArticleInfoActivity.class);
				intent.putExtra("article", article);
				startActivity(intent);
			}
		});
	}

	/**
	 * Rebuilds the carousel pages from hotList. Each page is an inflated item with the article's
	 * big image (if it has one) and its title, and a tap on the image opens ArticleInfoActivity. A
	 * new adapter is set on every call.
	 */
	private void initVp() {
		if (hotList != null) {
			if (viewList != null) {
				// Emptied first so that a refresh replaces the pages instead of adding to them.
				viewList.clear();
				dotList.clear();
			}
			// the server may return fewer hot articles than there are dots
			int count = Math.min(dots.length, hotList.size());
			for (int i = 0; i < count; i++) {
				View view = LayoutInflater.from(PaintingAndCalligraphyActivity.this).inflate(R.layout.layout_home_vp_item,null);					
				ImageView image = (ImageView) view.findViewById(R.id.iv_home_vp_item);
				TextView titleView = (TextView)view.findViewById(R.id.tv_home_vp_item);
				if (!TextUtils.isEmpty(hotList.get(i).getBigImg_col())) {
					bitmapUtils.display(image, hotList.get(i).getBigImg_col());
				}
				titleView.setText(hotList.get(i).getTitle_col());
				// The article of this page, kept here because a refresh empties hotList.
				final Article article = hotList.get(i);
				image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PaintingAndCalligraphyActivity.this,
								ArticleInfoActivity.class);
						intent.putExtra("article", article);
						startActivity(intent);
					}
				});
				viewList.add(view);
				// Only the dots with a page go into dotList, so onPageSelected recolours just
				// those.
				ImageView dotView = (ImageView) findViewById(dots[i]);
				dotList.add(dotView);
			}
			HotAdapter hotAdapter = new HotAdapter(viewList);
			mVp.setAdapter(hotAdapter);
			mVp.setOnPageChangeListener(pageChangeListener);
		}
	}

	private void initArticleAdapter(List<Article> list) {
		if (mArticleAdapter == null) {
			mArticleAdapter = new ArticleChannelAdapter(mLv, this, list, "");
			mLv.setAdapter(mArticleAdapter);
		} else {
			mArticleAdapter.notifyDataSetChanged();
		}
		// The list sits inside a ScrollView, so its height is set to fit all rows and has to be
		// measured again after every change.
		setListViewHeightBasedOnChildren(mLv);
	}
	
	/**
	 * Broadcasts the action string with the extra "message" = "4". It is sent when page 1 starts
	 * with an article whose date differs from the stored one.
	 */
	private void sendReceiver() {
		Intent broadcase = new Intent();
		broadcase.setAction("com.brisanor.xygc.activities.MainActivity.MyReceiver");
		Bundle bundle = new Bundle();
		bundle.putString("message", "4");
		broadcase.putExtras(bundle);
		sendBroadcast(broadcase);
	}

	/**
	 * 查询热点文章
	 */
	private void getHotArticles() {
		// A missing response, or one without "data", throws a NullPointerException that is caught
		// and leaves hot empty. Message 2 is sent in every case, so an empty reply still clears
		// the carousel.
		Thread mThread = new Thread() {
			@Override
			public void run() {
				String filter = "hot/paint";

				JSONObject hotArticle = MyApp.resource.doFilterSearch(
						PaintingAndCalligraphyActivity.this
								.getString(R.string.tabName_article), filter);
				String hot = "";
				try {
					hot = hotArticle.get("data").toString();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				// "[]" is a JSON array with no items and is treated like an empty reply.
				if (TextUtils.isEmpty(hot) || "[]".equals(hot)) {
					hotList = new ArrayList<Article>();
				} else {
					hotList = JSON.parseArray(hot, Article.class);
				}
				mHandler.sendMessage(mHandler.obtainMessage(2));
				super.run();
			}
		};
		mThread.start();
	}

	/**
	 * 查询发布文章
	 */
	private void getArticles() {
		// The page is read here, on the main thread, and handed back with the reply.
		final int page = skip;
		// Same shape as getHotArticles. An empty or failed reply sends message 3 instead of 1 and
		// leaves skip unchanged, so the next load-more asks for the same page again.
		Thread mThread = new Thread() {
			@Override
			public void run() {
				// page is a 1-based page number. Example: "publish/paint/1/5/" asks for the first
				// 5 articles.
				String filter = "publish/paint/" + String.valueOf(page) + "/"
						+ String.valueOf(limit) + "/";
				JSONObject article = MyApp.resource.doFilterSearch(
						PaintingAndCalligraphyActivity.this
								.getString(R.string.tabName_article), filter);
				String articleStr = "";
				try {
					articleStr = article.get("data").toString();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(articleStr) || "[]".equals(articleStr)) {
					articleList = new ArrayList<Article>();
					mHandler.sendMessage(mHandler.obtainMessage(3));
				}else{
					articleList = JSON.parseArray(articleStr, Article.class);
					// Message 1 appends the page on the main thread and notifies the adapter.
					mHandler.sendMessage(mHandler.obtainMessage(1, page, 0, articleList));
				}

				super.run();
			}
		};
		mThread.start();
	}

	/**
	 * Measures every row with unspecified size specs and adds up their heights, the dividers
	 * between rows and 15 px. Example: 3 rows of 100 px with 2 px dividers give 300 + 2*2 + 15 =
	 * 319. With no adapter it returns without changing anything.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))+15;
		// listView.getDividerHeight()获取子项间分隔符的高度
		// params.height设置ListView完全显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Its pages are the views in the list it is given, which is viewList, so a page's object is
	 * the view itself. That is why isViewFromObject compares identity.
	 */
	class HotAdapter extends PagerAdapter {

		private List<View> mImagList;

		public HotAdapter(List<View> imgList) {
			this.mImagList = imgList;
		}

		@Override
		public int getCount() {
			return mImagList == null ? 0 : mImagList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 自定义初始化条目的样式
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view object is added and returned, so instantiateItem and destroyItem refer
			// to the same child.
			container.addView(mImagList.get(position));
			return mImagList.get(position);
		}

		// 自定义销毁条目的样式
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImagList.get(position));
		}
	}

	// 单击事件的监听
	@Override
	public void onClick(View v) {
		// All three targets get the channel "paint". The search target also gets the trimmed
		// keyword, and an empty keyword shows a prompt instead.
		switch (v.getId()) {
		case R.id.iv_pac_zhishi:
			Intent intent_zs = new Intent(this, PropaedeuticsActivity.class);
			intent_zs.putExtra("channel", "paint");
			startActivity(intent_zs);
			break;
		case R.id.iv_pac_luntan:
			Intent intent_lu = new Intent(this, ExpertforumActivity.class);
			intent_lu.putExtra("channel", "paint");
			startActivity(intent_lu);
			break;
		case R.id.iv_check_pac:
			String condition = mEt.getText().toString().trim();
			if (TextUtils.isEmpty(condition)) {
				ViewUtil.show("请输入搜索关键字");
			} else {
				Intent intent_search = new Intent(this, SearchActivity.class);
				intent_search.putExtra("channel", "paint");
				intent_search.putExtra("condition", condition);
				startActivity(intent_search);
			}
			break;
		}
	}

	/**
	 * Online, it empties all three lists, returns to page 1 and fetches both feeds again.
	 * refreshFinish(0) runs at once rather than when the replies arrive. Offline, the refresh is
	 * ended with code 1 after a 2-second delay.
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

		if (mCnt.checkNetworkState(this)) {
			if (articleList != null) {
				articleList.clear();
			}
			if (hotList != null) {
				hotList.clear();
			}
			if (totalList != null) {
				totalList.clear();
				// Redraws the now empty list straight away, so old rows vanish before page 1
				// arrives.
				initArticleAdapter(totalList);
			}
			skip = 1;
			getArticles();
			getHotArticles();
			pullToRefreshLayout.refreshFinish(0);
		} else {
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
		if (mCnt.checkNetworkState(this)) {
			// skip is raised when the page arrives.
			getArticles();
			pullToRefreshLayout.loadmoreFinish(0);
		} else {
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

	// 左右滑动
	private SimpleOnGestureListener simpleOnGestureListener = new SimpleOnGestureListener() {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling whose start and end differ by at most 150 px vertically counts as sideways
			// and turns pull-down off, so swiping the carousel does not start a refresh. Example:
			// y 400 to 480 is 80, so pull-down is off. A larger drift turns it back on.
			if (Math.abs(e1.getY() - e2.getY()) >= 0
					&& Math.abs(e1.getY() - e2.getY()) <= 150) {// 此处相当于竖直方向不动
				mPtrl.setPullDownEnable(false);
			} else {
				mPtrl.setPullDownEnable(true);
				return super.onFling(e1, e2, velocityX, velocityY);
			}
			return true;
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored, so every event still goes through normal dispatch.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onStart() {
		mLv.setFocusable(false);
		mSv.smoothScrollTo(0, 20);
		// A new executor each time, because onStop shuts the old one down and it cannot be reused.
		// The first tick is after 1 second, then one every 10 seconds.
		service = Executors.newSingleThreadScheduledExecutor();
		service.scheduleAtFixedRate(runnable, 1, 10, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// stop the carousel timer started in onStart
		if (service != null) {
			service.shutdown();
		}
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
	
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the timer's position in step with manual swipes, so the next tick goes on from
			// the page the user picked.
			mPosition = position; 

			for (int i = 0; i < dotList.size(); i++) {
				if (i == position) {
					// The selected page's dot gets the fenyefu image and every other dot gets
					// fenyefu01.
					dotList.get(i).setImageResource(R.mipmap.fenyefu);
				} else {
					dotList.get(i).setImageResource(R.mipmap.fenyefu01);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Runs on the executor thread. It only posts message 0, so the page is worked out
			// and set on the UI thread. With 4 pages, position 3 wraps to 0.
			mHandler.sendMessage(mHandler.obtainMessage(0));
		}
	};
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press only calls exit.clickTwoExit and returns without calling super. A
		// press while exit.isExit() holds finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!exit.isExit()) {
				exit.clickTwoExit();
				return false;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
