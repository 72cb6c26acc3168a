/*
 * Shows one channel's articles in a paged list under a swipeable pager of teacher grids, with a
 * search box that hands its text to another screen. The channel comes from the launching intent
 * and picks both the article query path and the teacher filter. getArticles and getTeacherList run
 * on background threads and report back through mHandler, which appends pages, rebuilds the pager
 * or shows errors on the main thread. A pull down clears everything and starts again from page 1,
 * a pull up asks for the next page, and every touch also passes through a gesture detector that
 * turns pull-down on or off.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.ArticleChannelAdapter;
import com.brisanor.xygc.entities.Article;
import com.brisanor.xygc.entities.TeacherInfo;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.FilterUtil;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.CircleImageView;
import com.brisanor.xygc.views.ListViewForScrollView;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class ExpertforumActivity extends Activity implements View.OnClickListener, PullToRefreshLayout.OnPullListener {
	/**
	 * Read once in onCreate; it goes into the article path and selects the teacher filter.
	 */
	private String channel;
	private ArticleChannelAdapter mArticleAdapter;
	private ImageView mIv_back, mIv_check;
	private PullToRefreshLayout mPtrl;
	private ScrollView mSv;
	private ConnectionNetWork mCnt;
	private EditText mEt;
	private ListViewForScrollView mLv;
	private ViewPager mVp;
	/**
	 * Pages built by initVp; the pager adapter holds this same list, so it is cleared and refilled
	 * rather than replaced.
	 */
	private List<View> viewList;
	/**
	 * totalList holds every page shown so far and is the list the article adapter and the item
	 * click both index; articleList holds only the latest page parsed.
	 */
	private List<Article> totalList, articleList;
	private List<TeacherInfo> teacherList, list;// 后者为加载时需要的临时数据
	private int limit = 10;// 分页
	/**
	 * Next page to request, starting at 1. Only message 1 advances it and onRefresh resets it.
	 */
	private int skip = 1;// 分页
	private BitmapUtils bitmapUtils;
	/**
	 * Created on the main thread, so these run there. 1 means an article page arrived, 2 a failed
	 * request, 3 a teacher list ready, 4 an empty article page.
	 */
	private Handler mHandler = new Handler() {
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
				initArticleAdapter(totalList);
				break;
			case 2:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show(R.string.service_err);
				break;
			case 3:
				initVp();
				break;
			case 4:
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show(R.string.nomore);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private GestureDetector mGestureDetector;
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which is why it precedes super.onCreate and the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expertforum);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ViewUtil.showLoadingDialog(ExpertforumActivity.this, null);
		// finish() does not return from onCreate, so the setup below still runs after an error
		// here.
		if (null != getIntent()) {
			if (!TextUtils.isEmpty(getIntent().getStringExtra("channel"))) {
				channel = getIntent().getStringExtra("channel");
			} else {
				ViewUtil.show("发生未知错误！");
				this.finish();
			}
		} else {
			ViewUtil.show("发生未知错误！");
			this.finish();
		}
		mCnt = new ConnectionNetWork();
		totalList = new ArrayList<Article>();
		articleList = new ArrayList<Article>();
		viewList = new ArrayList<View>();
		bitmapUtils = new BitmapUtils(ExpertforumActivity.this);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai1);
		// Both requests start before initView. Their replies reach mHandler on the main thread
		// only after onCreate returns, so the views exist by then.
		if (mCnt.checkNetworkState(ExpertforumActivity.this)) {
			getArticles();
			getTeacherList();
		} else {
			ViewUtil.cancleLoadingDialog();
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
		initView();
		initEvent();
	}

	private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling that moves at most 150 pixels vertically turns pull-down off and is
			// consumed. A longer vertical fling turns it back on and falls through to the default
			// handling.
			if (Math.abs(e1.getY() - e2.getY()) >= 0 && Math.abs(e1.getY() - e2.getY()) <= 150) {
				mPtrl.setPullDownEnable(false);
			} else {
				mPtrl.setPullDownEnable(true);
				return super.onFling(e1, e2, velocityX, velocityY);
			}
			return true;
		}
	};

	private void initView() {
		mGestureDetector = new GestureDetector(simpleOnGestureListener);
		mPtrl = (PullToRefreshLayout) findViewById(R.id.refresh_view_ef);
		mIv_back = (ImageView) findViewById(R.id.iv_ef_back);
		mIv_check = (ImageView) findViewById(R.id.iv_check_ef);
		mEt = (EditText) findViewById(R.id.dt_ef);
		mVp = (ViewPager) findViewById(R.id.vp_ef);
		mSv = (ScrollView) mPtrl.getPullableView();
		mLv = (ListViewForScrollView) findViewById(R.id.lv_ef);
		mLv.setFocusable(false);
		mSv.smoothScrollTo(0, 20);
		try {
			mPtrl.setGifLoadmoreView(new GifDrawable(this.getResources(), R.drawable.loadmore));
		} catch (IOException e) {
			e.printStackTrace();
		}

		mEt.setFilters(new InputFilter[] { FilterUtil.inputFilter });
	}

	private void initEvent() {
		mIv_back.setOnClickListener(this);
		mIv_check.setOnClickListener(this);
		mPtrl.setOnPullListener(this);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes totalList, the same list object the adapter was built with.
				Article article = totalList.get(position);
				Intent intent = new Intent(ExpertforumActivity.this, ArticleInfoActivity.class);
				intent.putExtra("article", article);
				startActivity(intent);
			}
		});
	}

	/** 展示文章列表 */
	private void initArticleAdapter(List<Article> totalList) {
		// The adapter is created once with a reference to totalList. Later calls pass that same
		// list, so notifying is enough to show appended or cleared rows.
		if (mArticleAdapter == null) {
			mArticleAdapter = new ArticleChannelAdapter(mLv, ExpertforumActivity.this, totalList, "info");
			mLv.setAdapter(mArticleAdapter);
		} else {
			mArticleAdapter.notifyDataSetChanged();
		}
	}

	/** 展示ViewPager */
	private void initVp() {
		// Stays null until the first teacher reply. After that it is a list, possibly empty, which
		// yields zero pages.
		if (null != teacherList) {
			if (viewList != null) {
				viewList.clear();
			}
			int times = 0;
			// Four teachers per page, rounded up. For example, 10 teachers give 10 / 4 + 1 = 3
			// pages.
			if (teacherList.size() % 4 == 0) {
				times = teacherList.size() / 4;
			} else {
				times = teacherList.size() / 4 + 1;
			}

			for (int i = 0; i < times; i++) {
				int num = 4;
				list = new ArrayList<TeacherInfo>();
				View vpView = LayoutInflater.from(ExpertforumActivity.this).inflate(R.layout.layout_pro_vp_item, null);
				GridView gv = (GridView) vpView.findViewById(R.id.gv_teacher);

				// The last page takes the remainder. With 10 teachers, page i = 2 gets 10 - 8 = 2
				// teachers, which are indexes 8 and 9.
				if (i == times - 1) {
					num = teacherList.size() - i * 4;
				}

				for (int j = i * 4; j < (i * 4 + num); j++) {
					list.add(teacherList.get(j));
				}
				TeacherListAdapter gridAdapter = new TeacherListAdapter(list);
				gv.setAdapter(gridAdapter);
				// gridView的item点击监听
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The teacher of this grid's own list, which a refresh does not empty.
						TeacherInfo teacherInfo = (TeacherInfo) parent.getItemAtPosition(position);
						Intent intent = new Intent(ExpertforumActivity.this, TeacherInfoActivity.class);
						intent.putExtra("teacher", teacherInfo);
						startActivity(intent);
					}
				});

				gv.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 拖动GridView时消费移动事件
						if (MotionEvent.ACTION_MOVE == event.getAction()) {
							return true;
						}
						// Taps and other non-move actions fall through, so item clicks still reach
						// the grid.
						return false;
					}
				});
				viewList.add(vpView);
			}
			// A new adapter is set on each call, which replaces the pages from any earlier reply.
			TeacherVpAdapter vpAdapter = new TeacherVpAdapter(viewList);
			mVp.setAdapter(vpAdapter);
			// Keeps mPosition in step with the visible page.
			mVp.setOnPageChangeListener(pageChangeListener);
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageSelected(int position) {
			mPosition = position;
		}
	};

	/** 从服务器上获取专家列表 */
	private void getTeacherList() {
		new Thread() {

			public void run() {

				// Only these three channels load teachers. Any other channel returns without
				// sending a message, so the pager stays empty.
				if ("opera".equals(channel)) {
					filter = "allTeacherOne";
				} else if ("medicine".equals(channel)) {
					filter = "allTeacherTwo";
				} else if ("paint".equals(channel)) {
					filter = "allTeacherThree";
				} else {
					return;
				}
				// The filter field is written from this thread. The article request uses its own
				// local variable of the same name.
				JSONObject obTeacherList = MyApp.resource.doFilterSearch(getString(R.string.tabName_user), filter);

				if (obTeacherList != null) {
					String strTeacherList = "";
					// If the reply has no "data" entry, get returns null and toString throws. The
					// string then stays empty and the teacher list ends up empty.
					try {
						strTeacherList = obTeacherList.get("data").toString();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					// An empty or "[]" reply still sends message 3, so initVp clears the pager to
					// zero pages.
					if (!TextUtils.isEmpty(strTeacherList) && !"[]".equals(strTeacherList)) {
						teacherList = JSON.parseArray(strTeacherList, TeacherInfo.class);
					} else {
						teacherList = new ArrayList<TeacherInfo>();
					}
					mHandler.sendMessage(mHandler.obtainMessage(3));
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(2));
				}

				super.run();
			}
		}.start();
	}

	/**
	 * Written only by the teacher-list thread.
	 */
	private String filter = "";

	/** 从服务器上获取文章列表 */
	private void getArticles() {
		// The page is read here, on the main thread, and handed back with the reply.
		final int page = skip;
		new Thread() {
			public void run() {
				// Path built from page and limit. With page 2 and limit 10 it ends in "/2/10/".
				String filter = "publish/ARTICLE_TYPE/" + channel + "/" + String.valueOf(page) + "/" + String.valueOf(limit) + "/";
				JSONObject obArticleList = MyApp.resource.doFilterSearch(getString(R.string.tabName_article), filter);
				if (obArticleList != null) {
					String strArticleList = "";
					try {
						// A missing "data" entry leaves the string empty, which leads to message 4
						// (no more) instead of an error.
						strArticleList = obArticleList.get("data").toString();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(strArticleList) && !"[]".equals(strArticleList)) {
						articleList = JSON.parseArray(strArticleList, Article.class);
						// Message 1 appends the page on the main thread and notifies the adapter.
						mHandler.sendMessage(mHandler.obtainMessage(1, page, 0, articleList));
					} else {
						articleList = new ArrayList<Article>();
						// skip stays, so the next load-more asks for this page again.
						mHandler.sendMessage(mHandler.obtainMessage(4));
					}
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(2));
				}
				super.run();
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ef_back:
			this.finish();
			break;
		case R.id.iv_check_ef:
			// The text is trimmed first, so input made only of spaces counts as empty and shows
			// the prompt instead of opening the search.
			String condition = mEt.getText().toString().trim();
			if (TextUtils.isEmpty(condition)) {
				ViewUtil.show("请输入搜索关键字");
			} else {
				Intent intent_search = new Intent(ExpertforumActivity.this, SearchActivity.class);
				intent_search.putExtra("channel", channel);
				intent_search.putExtra("condition", condition);
				startActivity(intent_search);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		if (mCnt.checkNetworkState(ExpertforumActivity.this)) {
			// Clearing totalList and notifying at once empties the visible list before the new
			// page arrives.
			if (articleList != null) {
				articleList.clear();
			}
			if (totalList != null) {
				totalList.clear();
				initArticleAdapter(totalList);
			}
			if (teacherList != null) {
				teacherList.clear();
			}
			// Must be reset before getArticles, which captures skip as the page to request. A page
			// still in flight from before the reset carries a different page number and is dropped
			// by message 1.
			skip = 1;
			getArticles();
			getTeacherList();

			// Reports success straight away, without waiting for the requests started above.
			pullToRefreshLayout.refreshFinish(0);// 刷新完毕
		} else {
			// Offline, the refresh header is closed with result 1 after 2000 ms.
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
		if (mCnt.checkNetworkState(ExpertforumActivity.this)) {
			// skip is advanced when the page arrives.
			getArticles();
			// Closed straight away, as with refresh; the rows themselves appear when message 1
			// arrives.
			pullToRefreshLayout.loadmoreFinish(0);
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshLayout.loadmoreFinish(1);
				}
			}, 2000);
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
	}

	/** 适配器 */
	class TeacherVpAdapter extends PagerAdapter {
		/**
		 * The prebuilt page views from initVp, shared by reference.
		 */
		private List<View> list;

		public TeacherVpAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Pages are never inflated here. The prebuilt view is added and also returned as the key,
		 * which isViewFromObject then matches by identity.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. It stays in the list, so the same view can be added again
			// later.
			container.removeView(list.get(position));
		}
	}

	/** gridView的适配器 */
	public class TeacherListAdapter extends BaseAdapter {
		/**
		 * One page's slice of at most four teachers, made fresh by initVp for each grid.
		 */
		private List<TeacherInfo> list;
		private BitmapUtils mBitmapUtils;

		public TeacherListAdapter(List<TeacherInfo> list) {
			this.list = list;
			// Each grid has its own BitmapUtils, with the weijiazai loading image rather than the
			// activity's weijiazai1.
			mBitmapUtils = new BitmapUtils(ExpertforumActivity.this);
			mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			mBitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai);
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions within this page's slice.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeacherInfo teacherinfo = list.get(position);
			ViewHolder viewHolder;
			// A recycled row reuses its holder from the tag, so the views are looked up only once
			// per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ExpertforumActivity.this).inflate(R.layout.layout_pro_gv_item, null);
				viewHolder.mIv = (CircleImageView) convertView.findViewById(R.id.iv_teacher);
				viewHolder.mTv = (TextView) convertView.findViewById(R.id.tv_teacher);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String fileUrl = teacherinfo.getPhoto_col();
			// A null or empty photo address skips loading, and the image view is left as it is.
			if (null != fileUrl && !fileUrl.equals("")) {
				mBitmapUtils.display(viewHolder.mIv, fileUrl);
			}

			viewHolder.mTv.setText(teacherinfo.getTeacherName_col());
			return convertView;
		}

		class ViewHolder {
			CircleImageView mIv;
			TextView mTv;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector before normal dispatch, so onFling can change
		// the pull-down setting while the event still reaches the views.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
