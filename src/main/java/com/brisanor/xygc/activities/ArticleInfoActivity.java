/*
 * Shows one platform article: the body loads into a WebView from the server by article id, and a
 * paged comment list sits beneath it. The signed-in user can comment, reply, collect or uncollect,
 * sign up for activity articles and share. onCreate reads the Article from the intent and the user
 * from preferences, wires views in initView and initEvent, then starts getComment and judgeCollect
 * when a network is present. Server callbacks change shared state (commentList, totalCommentCount,
 * flag, isCollect) and post numbered messages to mHandler, which updates the UI. The tag/mPosition
 * pair, set by a row's reply button, decides whether sending posts a reply or a new comment.
 */
package com.brisanor.xygc.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.Article;
import com.brisanor.xygc.model.Comment;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.Constant;
import com.brisanor.xygc.utils.FilterUtil;
import com.brisanor.xygc.utils.SharedUtil;
import com.brisanor.xygc.utils.SystemBarTintManager;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.CircleImageView;
import com.brisanor.xygc.views.ListViewForScrollView;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout.OnPullListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class ArticleInfoActivity extends Activity implements OnClickListener, OnPullListener {
	private ScrollView mSv;
	private RelativeLayout mRl;
	private LinearLayout mLl_author;
	private TextView mTv_title;
	private TextView mTv_author;
	private TextView mTv_content;
	private WebView mWebView;
	private LinearLayout mLl1;
	private LinearLayout mL2;
	private TextView mTv_commentcount;
	private ImageButton mIb_collection;
	private ImageButton mIb_share;
	private View line;
	private ListViewForScrollView mLv;
	private EditText mEt_comment;
	private Button mBtn_send;
	private Button btn_apply;
	/**
	 * Set to "insert" by the comment and reply callbacks so that the next message 0 bumps the
	 * shown comment count once; message 0 clears it back to empty.
	 */
	private String flag = "";
	private List<Comment> commentList;
	/**
	 * Index into commentList of the comment being answered; only a row's reply button sets it,
	 * always together with tag.
	 */
	private Integer mPosition;
	/**
	 * Current comment page, starting at 1; onLoadMore increments it before each further getComment
	 * call.
	 */
	private Integer mCp = 1;
	private Integer mLp = 10;
	/**
	 * True while the input is in reply mode; message 0 resets it after a successful post.
	 */
	private boolean tag;
	private InputMethodManager imm;
	private CommentAdapter mAdapter;
	private ConnectionNetWork mCt;
	private TextView mTv_hint;
	private PullToRefreshLayout mPtrl;
	/**
	 * Holds the server's totalCnt as text; message 0 parses it with Integer.parseInt, so it must
	 * stay a decimal integer string.
	 */
	private String totalCommentCount = "0";
	/**
	 * Mirrors whether the server reports this article as collected; insertCollection reads it to
	 * decide which way the toggle went.
	 */
	private boolean isCollect = false;
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	private NewUser newUser;
	private Article article;
	private ImageView mIv_back;
	private ImageView mIv_img;
	private int page = 0;

	/**
	 * Created on the main thread with no looper argument, so every numbered message below is
	 * handled on the UI thread. Codes: 0 list changed, 1 server error, 2 no comments, 3 show
	 * total, 4–6 collect results, 7 no more pages, 8 emoji rejected.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// After a posted comment the count is incremented locally instead of
					// refetched; for example "3" becomes 4, is shown, and is stored back as "4".
					if ("insert".equals(flag)) {
						int total = Integer.parseInt(totalCommentCount);
						total++;
						mTv_commentcount.setText("" + total);
						totalCommentCount = String.valueOf(total);
						flag = "";
					}
					// Creates the adapter on first use, or refreshes it when it already exists, so
					// newly added comments appear.
					initCommentAdapter();
					mTv_hint.setVisibility(View.GONE);
					mEt_comment.setText("");
					mBtn_send.setEnabled(true);
					// Message 2 turns pull-up off when there are no comments, so a successful load
					// turns it back on.
					mPtrl.setPullUpEnable(true);
					if (tag) {
						tag = false;
					}
					break;
				case 1://服务器出错失败
					ViewUtil.show(getString(R.string.service_err));
					break;
				case 2://没有评论
					mTv_hint.setVisibility(View.VISIBLE);
					mPtrl.setPullUpEnable(false);
					break;
				case 3://评论总数
					mTv_commentcount.setText(totalCommentCount);
					break;
				case 4:
					ViewUtil.cancleLoadingDialog();
					ViewUtil.show("收藏失败,请稍后再试");
					break;
				case 5:
					ViewUtil.cancleLoadingDialog();
					ViewUtil.show("收藏成功!");
					break;
				case 6:
					ViewUtil.cancleLoadingDialog();
					ViewUtil.show("已取消收藏");
					break;
				case 7:
					ViewUtil.show("已经没有更多的评论了");
					break;
				case 8:
					ViewUtil.show("评论暂且不支持表情！");
					mEt_comment.setText("");
					break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除顶部栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articleinfo);

		// The translucent status flag exists only from KitKat on; the tint manager then colours
		// the area behind the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(
				ArticleInfoActivity.this);
		// 激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
		// 设置一个颜色给系统栏
		tintManager.setStatusBarTintResource(R.color.color_1081e1);

		httpUtils = HttpUtils.getInstance();
		// The user JSON stored at login supplies newUser, whose id is sent with every request
		// below.
		String userInfo = MyApplication.userInfo_prefs.getString("userInfo", "");
		// 从偏好设置中读取用户的详细信息
		newUser = JSON.parseObject(userInfo, NewUser.class);
		// The intent must carry a Serializable "article" extra; its id drives the page URL and all
		// requests.
		if (!TextUtils.isEmpty(getIntent().getSerializableExtra("article").toString())) {
			article = (Article) getIntent().getSerializableExtra("article");
		} else {
			ViewUtil.showAlterDialog(this, getString(R.string.service_err));
			this.finish();
		}

		// This loading dialog is dismissed by the WebView client's onPageFinished once the article
		// body has rendered.
		ViewUtil.showLoadingDialog(this, null);
		commentList = new ArrayList<Comment>();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mCt = new ConnectionNetWork();

		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai1);
		initView();
		initEvent();
		// Without a network neither comments nor collect state are requested, so the list stays
		// empty and the collect icon keeps its default.
		if (mCt.checkNetworkState(this)) {
			getComment();
			judgeCollect();
		}

	}

	/**
	 * Asks the server whether this user already collected the article; only a result.data of "1"
	 * switches the icon and sets isCollect. Any other reply or a failure leaves the uncollected
	 * default.
	 */
	private void judgeCollect() {
		String url = "http://www.appserver.example:8080/gc/app/platform_articles/collection/isExistCollection";
		RequestParams params = new RequestParams();
		params.put("collectorId", newUser.getId());
		params.put("platformArticleInfoId", article.getId());
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int type, String data) {
				if (type == 0) {
					try {
						JSONObject object = new JSONObject(data);
						String result_code = object.getString("result_code");
						if ("SUCCESS".equals(result_code)) {
							JSONObject result = object.getJSONObject("result");
							String coll = result.getString("data");
							if ("1".equals(coll)) {
								mIb_collection.setImageResource(R.mipmap.shoucang_01);
								mIb_collection.setBackgroundResource(R.drawable.selector_btn_af);
								isCollect = true;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 设置透明状态栏
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit in the window flags, leaving the other
		// flags as they were, then reapplies the attributes.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Looks up all views, hides the page content until the article finishes loading, and starts
	 * the WebView load. It must run after article is set, since initWebView reads its id.
	 */
	private void initView() {
		mPtrl = (PullToRefreshLayout) findViewById(R.id.refresh_view_af);
		// The ScrollView is the pull layout's own pullable child, so scrolling and load-more share
		// one container.
		mSv = (ScrollView) mPtrl.getPullableView();
		mRl = (RelativeLayout) findViewById(R.id.rl);
		mLl1 = (LinearLayout) findViewById(R.id.ll1_articleinfo);
		mL2 = (LinearLayout) findViewById(R.id.ll_articleinfo);
		mIv_back = (ImageView) findViewById(R.id.iv_af_back);
		mWebView = (WebView) findViewById(R.id.wv_articleinfo);
		mTv_commentcount = (TextView) findViewById(R.id.tv_af_commentcount);
		mTv_hint = (TextView) findViewById(R.id.tv_no_comment);
		mIb_collection = (ImageButton) findViewById(R.id.ib_af_collection);
		mIb_share = (ImageButton) findViewById(R.id.ib_af_share);
		mLv = (ListViewForScrollView) findViewById(R.id.lv_af_comment);
		mEt_comment = (EditText) findViewById(R.id.et_inputcomment);
		mBtn_send = (Button) findViewById(R.id.send_comment);
		line = findViewById(R.id.articleinfo_line);
		btn_apply = (Button) findViewById(R.id.btn_apply);
		mEt_comment.setHint("我来说两句......");
		mEt_comment.setFilters(new InputFilter[]{FilterUtil.inputFilter});
		mLv.setFocusable(false);
		// Scrolls to y=20 rather than 0; onStart, onRestart and onResume repeat the same call.
		mSv.smoothScrollTo(0, 20);
		mPtrl.setPullDownEnable(false);

		// Content stays hidden until onPageFinished makes it visible, so the user never sees a
		// half-built page.
		mSv.setVisibility(View.GONE);
		mRl.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		mPtrl.setVisibility(View.GONE);

		/*
		 * 加载动画
		 */
		try {
			mPtrl.setGifLoadmoreView(new GifDrawable(getResources(),R.drawable.loadmore));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// webview设置
		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setScrollContainer(false);
		mWebView.setScrollbarFadingEnabled(false);// 滚动条不自动隐藏
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 设置滚动条样式
		// Returning true consumes every long press, so the WebView never starts text selection or
		// its context menu.
		mWebView.setOnLongClickListener(new OnLongClickListener() {// 屏蔽长按
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
		initWebView();
	}

	/**
	 * Loads the article detail page by appending the id to the detail URL, and installs a client
	 * that controls visibility around the load.
	 */
	private void initWebView() {
		String url = "http://www.appserver.example:8080/gc/app/platform_articles/info/getPlatformArticleDetailById?id=";
		mWebView.loadUrl(url + article.getId());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mWebView.setVisibility(View.INVISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The first finished page closes the loading dialog and reveals the WebView,
				// scroll area, bottom bar and pull layout together.
				ViewUtil.cancleLoadingDialog();
				mWebView.setVisibility(View.VISIBLE);
				mSv.setVisibility(View.VISIBLE);
				mRl.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				mPtrl.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	/**
	 * Sends the sign-up request. Only a SUCCESS result changes the button to the greyed,
	 * unclickable signed-up state; other results and failures give no feedback.
	 */
	private void MyApply() {
		String url = "http://www.appserver.example:8080/gc/app/platform_articles/signupinfo/doSignup";
		RequestParams requestParams = new RequestParams();
		requestParams.put("userInfoId", newUser.getId());
		requestParams.put("platformArticleInfoId", article.getId());
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, requestParams, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int type, String data) {
				if (type == 0) {
					try {
						JSONObject obj = new JSONObject(data);
						String result_code = obj.getString("result_code");
						if ("SUCCESS".equals(result_code)) {
							ViewUtil.show("报名成功");
							btn_apply.setText("已报名");
							btn_apply.setBackgroundResource(R.color.gray);
							btn_apply.setTextColor(Color.GRAY);
							btn_apply.setClickable(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Routes the pull, share, collect, back, send and apply events to this activity, and adds the
	 * list-tap and text-change handlers.
	 */
	private void initEvent() {
		mPtrl.setOnPullListener(this);
		mIb_share.setOnClickListener(this);
		mIb_collection.setOnClickListener(this);
		mIv_back.setOnClickListener(this);
		mBtn_send.setOnClickListener(this);
		btn_apply.setOnClickListener(this);
		/*
		 * 点击listview
		 */
		mLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping any comment row only hides the soft keyboard.
				imm.hideSoftInputFromWindow(mEt_comment.getWindowToken(), 0);
			}
		});

		/*
		 * 编辑框设置监听
		 */
		mEt_comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				// The send button is enabled only while the box holds text. Typing clears the
				// hint, including a reply hint set by the row's reply button.
				if (s.length() <= 0) {
					mBtn_send.setBackgroundResource(R.drawable.shape_comment_btn);
					mBtn_send.setEnabled(false);
				} else {
					mBtn_send.setBackgroundResource(R.drawable.shape_comment_btn_2);
					mEt_comment.setHint("");
					mBtn_send.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 加载评论的内容
	 */
	private void initCommentAdapter() {
		// The adapter keeps the same commentList reference, so later additions only need
		// notifyDataSetChanged rather than a new adapter.
		if (mAdapter == null) {
			mAdapter = new CommentAdapter(commentList, this);
			mLv.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A single endpoint toggles collection, and the local isCollect decides which way it went. For
	 * example, isCollect false plus SUCCESS posts message 5, shows the filled icon and sets
	 * isCollect true. Every failure path posts 4, which also closes the dialog opened here.
	 */
	private void insertCollection() {
		ViewUtil.showLoadingDialog(this, null);
		String url = "http://www.appserver.example:8080/gc/app/platform_articles/collection/doCollect";
		RequestParams params = new RequestParams();
		params.put("collectorId", newUser.getId());
		params.put("platformArticleInfoId", article.getId());
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int type, String data) {
				if (type == 0) {
					try {
						JSONObject obj = new JSONObject(data);
						String result_code = obj.getString("result_code");
						if ("SUCCESS".equals(result_code)) {
							if (isCollect) {
								mHandler.sendMessage(mHandler.obtainMessage(6));
								mIb_collection.setImageResource(R.mipmap.shoucang);
								mIb_collection.setBackgroundResource(R.drawable.selector_btn_af);
								isCollect = false;
							} else {
								mHandler.sendMessage(mHandler.obtainMessage(5));
								mIb_collection.setImageResource(R.mipmap.shoucang_01);
								mIb_collection.setBackgroundResource(R.drawable.selector_btn_af);
								isCollect = true;
							}
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(4));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(4));
					}
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(4));
				}
			}
		});
	}

	/**
	 * Requests comment page mCp, five per page, and appends it to commentList. It also refreshes
	 * the total count and the sign-up button state from the same response.
	 */
	private void getComment() {
		String url = "http://www.appserver.example:8080/gc/app/platform_articles/commentary/getPlatformArticleCommentsById?";
		RequestParams params = new RequestParams();
		params.put("articleId", article.getId());
		params.put("userId", newUser.getId());
		params.put("currentPage", mCp + "");
		params.put("pageSize", "5");
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {

			@Override
			public void onHttpCallBack(int type, String data) {
				if (type == 0) {
					try {
						JSONObject object = new JSONObject(data);
						String result_code = object.getString("result_code");
						// The result object is read before result_code is checked, so the total
						// and the apply button are updated even when the page holds no data.
						JSONObject result = object.getJSONObject("result");
						totalCommentCount = result.getString("totalCnt");

						String isActivityArticle = result.getString("isActivityArticle");
						// Only activity articles ("1") show the apply button; a returned signup
						// state matching the signed-up label locks it as already signed up.
						if (isActivityArticle.equals("1")) {
							btn_apply.setVisibility(View.VISIBLE);
							String signupState = result.getString("signupState");
							if ("已报名".equals(signupState)) {
								btn_apply.setText("已报名");
								btn_apply.setBackgroundResource(R.color.gray);
								btn_apply.setTextColor(Color.GRAY);
								btn_apply.setClickable(false);
							}

						} else {
							btn_apply.setVisibility(View.GONE);
						}

						if ("SUCCESS".equals(result_code)) {

							// Pages are appended to the end, so the list grows in server order as
							// the user pulls up.
							JSONArray jsonArray = result.getJSONArray("data");
							commentList.addAll(JSON.parseArray(jsonArray.toString(), Comment.class));
							mHandler.sendMessage(mHandler.obtainMessage(0));
						} else {
							// A non-success reply is taken as "no data": with a total of "0" the
							// empty hint is shown, otherwise the earlier pages were the last.
							if ("0".equals(totalCommentCount)) {
								mHandler.sendMessage(mHandler.obtainMessage(2));//没有评论
							} else {
								mHandler.sendMessage(mHandler.obtainMessage(7));//已经没有更多的评论了
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Posted after the try block, so the total is shown even after a JSON error;
					// because the handler works in order, a preceding message 0 runs first.
					mHandler.sendMessage(mHandler.obtainMessage(3));//评论总数
				}
			}
		});
	}

	/**
	 * 增加评论
	 */
	private void insertComment(String content) {
		// Posts a top-level comment. The server returns the stored comment as the first element of
		// result.data, which goes to the top of the list, and flag makes message 0 add one to the
		// count.
		String url = "http://www.appserver.example:8080/gc/app/platform_articles/commentary/doComment?";
		RequestParams requestParams = new RequestParams();
		requestParams.put("platformArticleInfoId", article.getId());
		requestParams.put("senderId", newUser.getId());
		requestParams.put("content", content);
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, requestParams, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int type, String data) {
				if (type == 0) {
					try {
						JSONObject object = new JSONObject(data);
						String result_code = object.getString("result_code");
						if ("SUCCESS".equals(result_code)) {
							JSONObject result = object.getJSONObject("result");
							JSONArray jsonArray = result.getJSONArray("data");
							Comment comment = JSON.parseObject(jsonArray.getJSONObject(0).toString(), Comment.class);
							commentList.add(0, comment);
							flag = "insert";
							mHandler.sendMessage(mHandler.obtainMessage(0));
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(1));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(1));
				}
			}
		});
	}

	/**
	 * 回复
	 */
	private void insertReply(String content) {
		String url = "http://www.appserver.example:8080/gc/app/platform_articles/commentary/doComment?";
		RequestParams params = new RequestParams();
		params.put("platformArticleInfoId", article.getId());
		params.put("senderId", newUser.getId());
		// The receiver and the "@name:" prefix both come from the comment at mPosition, which the
		// reply button set before turning tag on.
		params.put("receiverId", commentList.get(mPosition).getSenderId());
		params.put("content",
				"回复@" + commentList.get(mPosition).getSenderName() + ":" + content);
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int type, String data) {
				if (type == 0) {
					try {
						JSONObject object = new JSONObject(data);
						String result_code = object.getString("result_code");
						if ("SUCCESS".equals(result_code)) {
							JSONObject result = object.getJSONObject("result");
							JSONArray jsonArray = result.getJSONArray("data");
							Comment comment = JSON.parseObject(jsonArray.getJSONObject(0).toString(), Comment.class);
							commentList.add(0, comment);
							flag = "insert";
							mHandler.sendMessage(mHandler.obtainMessage(0));
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(1));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(1));
				}
			}
		});
	}

	/**
	 * Passed to every share call, but all three callbacks do nothing, so share results are
	 * ignored.
	 */
	private PlatformActionListener listener = new PlatformActionListener() {
		@Override
		public void onCancel(Platform platform, int action) {
		}

		@Override
		public void onComplete(Platform platform, int action,
		                       HashMap<String, Object> result) {
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
		}
	};

	/**
	 * 自定义分享内容
	 */
	private void openPop() {
		// The shared link is the same detail URL the WebView loads for this article.
		String URL = "http://www.appserver.example:8080/gc/app/platform_articles/info/getPlatformArticleDetailById?id="
				+ article.getId();

		View contentView = LayoutInflater.from(this).inflate(R.layout.layout_pop_shared, null);
		// Focusable popup pinned to the bottom of the screen with a transparent background. It is
		// not dismissed after a platform is chosen.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.popupwindowAnim);
		ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		popupWindow.update();

		ImageView button1 = (ImageView) contentView.findViewById(R.id.iv_shared_qq);
		button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// For QQ the share sheet opens before the share record is sent; the other
				// platforms send the record first.
				SharedUtil.showShare(ArticleInfoActivity.this, QQ.NAME, false, article, URL, listener);
				shareHttp("QQ");
			}
		});
		ImageView button2 = (ImageView) contentView.findViewById(R.id.iv_shared_pengyou);
		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				shareHttp("朋友圈");
				SharedUtil.showShare(ArticleInfoActivity.this, WechatMoments.NAME, false, article, URL, listener);
			}
		});
		ImageView button3 = (ImageView) contentView.findViewById(R.id.iv_shared_sina);
		button3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				shareHttp("微博");
				SharedUtil.showShare(ArticleInfoActivity.this, SinaWeibo.NAME, false, article, URL, listener);
			}
		});
		ImageView button4 = (ImageView) contentView.findViewById(R.id.iv_shared_weixin);
		button4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				shareHttp("微信");
				SharedUtil.showShare(ArticleInfoActivity.this, Wechat.NAME, false, article, URL, listener);
			}
		});

		ImageView button5 = (ImageView) contentView.findViewById(R.id.iv_shared_space);
		button5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				shareHttp("qq空间");
				SharedUtil.showShare(ArticleInfoActivity.this, QZone.NAME, false, article, URL, listener);
			}
		});
		ImageView button6 = (ImageView) contentView.findViewById(R.id.iv_shared_txweibo);
		// This button has an empty handler, so tapping it does nothing.
		button6.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});

	}

	/**
	 * 上报分享记录
	 */
	private void shareHttp(String shareType) {
		// Reports which platform the article was shared to, as a label string. The response is
		// parsed but its result is not acted on.
		String url = "http://www.appserver.example:8080/gc/app/platform_articles/shared/doShare";
		RequestParams params = new RequestParams();
		params.put("sharedPersonId", newUser.getId());
		params.put("platformArticleInfoId",
				article.getId());
		params.put("sharedType", shareType);
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int type, String data) {
				if (type == 0) {
					try {
						JSONObject object = new JSONObject(data);
						String result_code = object.getString("result_code");
						if ("SUCCESS".equals(result_code)) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_af_back:
				finish();
				break;
			// Hides the keyboard for a WebView click; initEvent does not register this listener on
			// the WebView.
			case R.id.wv_articleinfo:
				imm.hideSoftInputFromWindow(mEt_comment.getWindowToken(), 0);
				break;
			case R.id.ib_af_collection:
				insertCollection();
				break;
			case R.id.ib_af_share:
				openPop();
				break;

			case R.id.btn_apply:
				MyApply();
				break;
			case R.id.send_comment:

				// Content is trimmed, so whitespace-only input sends nothing. tag picks reply or
				// new comment.
				String content = mEt_comment.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					if (tag) {
						insertReply(content);
					} else {
						insertComment(content);
					}
					// Send stays disabled until message 0 re-enables it after a successful post,
					// so a quick second tap cannot post twice.
					mBtn_send.setEnabled(false);
					//隐藏键盘
					imm.hideSoftInputFromWindow(mEt_comment.getWindowToken(), 0);
				}
				break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// With a network, the page number advances before fetching, and the load-more spinner is
		// finished with result 0 straight away rather than when the reply arrives.
		if (mCt.checkNetworkState(this)) {
			mCp++;
			getComment();
			pullToRefreshLayout.loadmoreFinish(0);
		} else {
			// Offline, the spinner is finished with result 1 after a 2000 ms delay, so the failed
			// state is visible briefly.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshLayout.loadmoreFinish(1);
				}
			}, 2000);
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
	}

	@Override
	protected void onStart() {
		// Keeps the embedded list from taking focus and scrolls the ScrollView back to y=20 each
		// time the screen starts.
		mLv.setFocusable(false);
		mSv.smoothScrollTo(0, 20);
		super.onStart();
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
	protected void onDestroy() {
		// Passing true also clears the WebView's disk cache, and clearHistory drops its back stack
		// before the activity is destroyed.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		super.onDestroy();
	}

	/**
	 * Inner class so rows can set the activity's tag, mPosition and input hint, and attach a
	 * scroll listener to mLv.
	 */
	public class CommentAdapter extends BaseAdapter {
		private List<Comment> list;
		private Context context;
		private BitmapUtils bitmapUtils;

		public CommentAdapter(List<Comment> list, Context context) {
			super();
			this.list = list;
			this.context = context;
			// Uses its own BitmapUtils with a different loading placeholder for avatars.
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai);
			// PauseOnScrollListener with both flags true pauses image loading while the list is
			// scrolled or flung.
			mLv.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
		}

		@Override
		public int getCount() {
			// A null list counts as empty rather than throwing.
			return null != list ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Comment comment = list.get(position);
			ViewHolder viewHolder;
			// Rows are recycled. A new row inflates the layout and stores its views in a
			// ViewHolder tag, and a reused row reads them back.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_comment_item, null);
				viewHolder.iv_userphoto_1 = (CircleImageView) convertView
						.findViewById(R.id.iv_comment_photo_1);
				viewHolder.btn_reply = (ImageButton) convertView
						.findViewById(R.id.btn_replycomment);

				viewHolder.tv_comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				viewHolder.tv_created = (TextView) convertView
						.findViewById(R.id.tv_comment_created);
				viewHolder.tv_username = (TextView) convertView
						.findViewById(R.id.tv_comment_username);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String imgUrl = comment.getHeadImg();
			// Null or empty avatar URLs show the default head picture instead of starting a
			// download.
			if (imgUrl != null && !imgUrl.equals("")) {
				bitmapUtils.display(viewHolder.iv_userphoto_1, imgUrl);
			} else {
				viewHolder.iv_userphoto_1.setImageResource(R.mipmap.shezhi_touxiang);
			}

			viewHolder.tv_comment.setText(comment.getContent());
			viewHolder.tv_username.setText(comment.getSenderName());
			// Keeps the first 16 characters of the comment time; a shorter string makes substring
			// throw.
			viewHolder.tv_created.setText(comment.getCommentTime().substring(0, 16)
					+ "");
			// The listener is re-created on every bind, so a recycled row always captures its
			// current position and comment.
			viewHolder.btn_reply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Enters reply mode for this row: sets the target index, forces the keyboard
					// open and shows the author's name in the hint.
					tag = true;
					mPosition = position;
					imm.showSoftInput(mEt_comment, InputMethodManager.SHOW_FORCED);
					mEt_comment.setHint("回复" + comment.getSenderName());
					mEt_comment.setFocusable(true);

				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageButton btn_reply;
			TextView tv_username;
			TextView tv_comment;
			CircleImageView iv_userphoto_1;
			TextView tv_created;
		}
	}
}
