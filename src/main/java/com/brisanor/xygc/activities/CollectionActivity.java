/*
 * Shows a paged list of the current user's collected articles or sign-ups, picked by the "type"
 * intent extra, and opens an article when a row is tapped. onCreate builds the views and wires the
 * listeners, then getArticleCollection posts a paged request. Its callback appends parsed Article
 * objects to cList and posts a numbered message to mHandler, which updates the adapter and the
 * empty-hint text. Pull-to-refresh clears the lists and restarts at page 1, while load-more raises
 * curPage and appends. In collection mode a long press asks for confirmation, sends the item's id
 * to the doCollect endpoint and drops the row locally.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.CollectionArticleAdapter;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.Article;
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

public class CollectionActivity extends Activity implements PullToRefreshLayout.OnPullListener
{
	private ImageView iv_back;
	private PullToRefreshLayout mPrtl;
 	private ListViewForScrollView mLv;
	private CollectionArticleAdapter mCaAdapter;
	/**
	 * Backing list handed to the adapter by reference; item click, long press and delCollection
	 * all index it by position, so it must match the rows shown.
	 */
	private List<Article> cList;
	private List<Article> totalList;
	/**
	 * One-based page number sent as currentPage: onRefresh resets it to 1, and onLoadMore raises
	 * it before requesting, so two load-mores after the first fetch request page 3.
	 */
	private int curPage = 1;
	private HttpUtils httpUtils;
	private ConnectionNetWork mCt;
	/**
	 * "1" selects collection mode; any other value, including null when the extra is absent,
	 * selects sign-up mode.
	 */
	private String type;//判断标示
	private TextView tv_title;
	private TextView mTv;
	/**
	 * Set only by delCollection; getArticleCollection parses its own local copy.
	 */
	private NewUser newUser;
	private ScrollView mSv;

	/**
	 * Network callbacks hand results over by message number, so list and view updates happen in
	 * handleMessage.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// New items have already been appended to cList; the adapter is created or notified
			// and the empty hint hidden.
			case 0:// 获取文章列表成功
				ViewUtil.cancleLoadingDialog();
				initAcAdapter();
				mTv.setVisibility(View.GONE);
				break;

			// Shows the empty hint only while no items are loaded.
			case 1://无数据
				if (cList.size() == 0)
				{
					mTv.setVisibility(View.VISIBLE);
				}
				break;
			// A non-zero transport result shows the empty hint even if earlier pages are already
			// listed.
			case 2://网络服务异常
				ViewUtil.cancleLoadingDialog();
				mTv.setVisibility(View.VISIBLE);
				break;
			// Sent when result_code is not SUCCESS, by both the list fetch and the delete request.
			case 3://服务器异常
				ViewUtil.cancleLoadingDialog();
				ViewUtil.show(R.string.nomore);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 初始化
		httpUtils = HttpUtils.getInstance();
		cList = new ArrayList<>();
 		totalList = new ArrayList<>();
		mCt = new ConnectionNetWork();
		type = getIntent().getStringExtra("type");// 判断是收藏还是 报名
		initView();
		initEvent();
		
		// With no network, the first fetch is skipped and the list stays empty until the user
		// pulls to refresh.
		if (mCt.checkNetworkState(this))
		{
			getArticleCollection();
		} else
		{
			ViewUtil.show(R.string.pleaseconnnetwork);
		}
	}

	/**
	 * 初始化view
	 */
	private void initView()
	{
		iv_back = (ImageView) findViewById(R.id.iv_collection_back);
		mPrtl = (PullToRefreshLayout) findViewById(R.id.refresh_view_pd);
		// The pullable view is a ScrollView that hosts the ListViewForScrollView.
		mSv = (ScrollView) mPrtl.getPullableView();
		mLv = (ListViewForScrollView) findViewById(R.id.lv_collection);
		mTv = (TextView) findViewById(R.id.tv_nocollection);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if ("1".equals(type))//是收藏
		{
			tv_title.setText("我的收藏");
		}else
		{
			tv_title.setText("我的报名");
		}
		mLv.setFocusable(false);
		mSv.smoothScrollTo(0, 20);
		try
		{
			// If the GIF resource can't be read, the constructor throws IOException, the stack
			// trace is printed and no load-more animation is set.
			mPrtl.setGifLoadmoreView(new GifDrawable(getResources(),R.drawable.loadmore));
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 初始化事件
	 */
	private void initEvent()
	{
		iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The position indexes cList directly, since the list has no header rows.
				Article article = cList.get(position);
				Intent intent = new Intent(CollectionActivity.this,ArticleInfoActivity.class);
				intent.putExtra("article",article);
				startActivity(intent);
			}
		});
		mPrtl.setOnPullListener(this);
		//判断是收藏才可长按取消收藏
		if ("1".equals(type))
		{
			//长按删除收藏
			mLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(CollectionActivity.this);
					// Not cancelable, so the dialog closes only through one of its two buttons.
					builder.setCancelable(false);
					builder.setTitle("提示");
					builder.setMessage("确定要删除吗?");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// 先按位置取出要删除的收藏再从列表中移除
							delCollection(position);
							// The row is removed and the toast shown right away, without waiting
							// for the server; a failed reply only shows up later through message
							// 3.
							cList.remove(position);
							initAcAdapter();
							ViewUtil.show("删除成功");
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.show();
					// Returning true consumes the long press, so the item click listener does not
					// also fire.
					return true;
				}
			});
		}
	}
	
	/**
	 * 初始化文章收藏的adapter
	 */
	private void initAcAdapter()
	{
		// The adapter is built once around the cList reference; later changes only need
		// notifyDataSetChanged, so cList must be mutated in place, never reassigned.
		if (mCaAdapter == null)
		{
 			mCaAdapter = new CollectionArticleAdapter(cList, this,mLv,type);
			mLv.setAdapter(mCaAdapter);
		} else
		{
			mCaAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取文章收藏
	 */
	private void getArticleCollection()
	{
		// The user id comes from the userInfo JSON kept in shared preferences.
		String userInfo = MyApplication.userInfo_prefs.getString("userInfo","");
		NewUser newUser = JSON.parseObject(userInfo, NewUser.class);
		RequestParams params = new RequestParams();
		String url = "";
		// Collection and sign-up modes use different endpoints and different names for the user-id
		// parameter.
		if ("1".equals(type))
		{
			url = "http://www.app-server.example:8080/gc/app/platform_articles/collection/getMyCollections";
			params.put("id",newUser.getId());
		}
		else
		{
			url = "http://www.app-server.example:8080/gc/app/platform_articles/signupinfo/getMySignup";
			params.put("userId",newUser.getId());
		}
		params.put("currentPage", curPage+"");
		// Page size is fixed at 10 items per request.
		params.put("pageSize", "10");
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params,
				new HttpCallBack() {
					
					@Override
					public void onHttpCallBack(int result, String data) 
					{
						// Result 0 means the request went through; the body is JSON with
						// result_code and a result object holding a data array.
						if (result == 0)
						{
							try 
							{
								JSONObject jsonObject = new JSONObject(data);
								String result_code = jsonObject.getString("result_code");
								if ("SUCCESS".equals(result_code))
								{
									JSONObject resultObject = jsonObject.getJSONObject("result");
									JSONArray array = resultObject.getJSONArray("data");
									
									// Entries are appended, never replacing earlier ones, so pages
									// accumulate in cList.
									for (int i = 0; i < array.length(); i++)
									{
										JSONObject object = array.getJSONObject(i);
										Article article = new Article();
										if ("1".equals(type))
										{
											// The mode-specific date field is stored as the
											// article's publish date for display.
											article.setPublishDate(object.getString("collectionDate"));
										}else
										{
											article.setPublishDate(object.getString("signupDate"));
										}

										article.setSummary(object.getString("summary"));
										article.setId(object.getString("id"));
										article.setTitle(object.getString("title"));
										article.setSmallImg(object.getString("smallImg"));
										cList.add(article);
									}

									mHandler.sendMessage(mHandler.obtainMessage(0));
								}else
								{
									mHandler.sendMessage(mHandler.obtainMessage(3));
								}
							} catch (JSONException e) 
							{
								e.printStackTrace();
							}
						}
						else 
							{
								mHandler.sendMessage(mHandler.obtainMessage(2));
							}
					}
				});
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
	{
		if (mCt.checkNetworkState(this))
		{
			// Both lists are cleared and the adapter notified so old rows vanish before page 1
			// reloads.
			if (totalList != null)
			{
				totalList.clear();
			}
			
			if (cList != null)
			{
				cList.clear();
			}
			initAcAdapter();
			curPage = 1;
			getArticleCollection();
			// The indicator is closed as soon as the request is sent, not when its response
			// arrives.
			pullToRefreshLayout.refreshFinish(0);
		} else
		{
			// Offline, the refresh indicator closes with status 1 after two seconds and the list
			// is left untouched.
			mHandler.postDelayed(new Runnable()
			{

				@Override
				public void run() 
				{
					pullToRefreshLayout.refreshFinish(1);
				}
			}, 2000);
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
	{
		if (mCt.checkNetworkState(this))
		{
			// curPage only advances when online; the offline branch keeps it, so the next attempt
			// asks for the same page.
			curPage++;
			getArticleCollection();
			pullToRefreshLayout.loadmoreFinish(0);
		} else
		{
			mHandler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					pullToRefreshLayout.loadmoreFinish(1);
				}
			}, 2000);
			ViewUtil.show(getString(R.string.pleaseconnnetwork));
		}
	}

	
	/**
	 * 删除收藏
	 * @param position
	 */
	private void delCollection(int position)
	{
		String userInfo = MyApplication.userInfo_prefs.getString("userInfo","");
		newUser = JSON.parseObject(userInfo, NewUser.class);
		// Sends collectorId and the article id at the given position, so it must run before that
		// row leaves cList.
		String url = "http://www.app-server.example:8080/gc/app/platform_articles/collection/doCollect";// 用户收藏
		RequestParams params = new RequestParams();
		params.put("collectorId", newUser.getId());
		params.put("platformArticleInfoId",cList.get(position).getId());
		httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params,
				new HttpCallBack()
				{
					@Override
					public void onHttpCallBack(int result, String data)
					{
						// A non-zero transport result is ignored, and a SUCCESS reply sends no
						// message.
						if (result == 0)
						{
							try
							{
								JSONObject jsonObject = new JSONObject(data);
								String result_code = jsonObject.getString("result_code");
								if (!"SUCCESS".equals(result_code))
								{
									mHandler.sendMessage(mHandler.obtainMessage(3));
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	
}
