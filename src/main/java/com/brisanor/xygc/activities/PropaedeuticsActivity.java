/*
 * Shows a paged list of articles for the channel given in the launching intent, with
 * pull-to-refresh, load-more and a search box. onCreate checks the network and calls getArticles,
 * which builds a filter path from channel, the current page and limit, queries on a background
 * thread and posts the result to mHandler. The handler appends each accepted page to totalList,
 * which backs the adapter, and advances skip. onRefresh clears the lists and resets skip to 1,
 * while onLoadMore asks for the current skip again. Tapping a row opens the article at that
 * position in totalList, and the search button passes channel and the trimmed query to
 * SearchActivity.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.ArticleChannelAdapter;
import com.brisanor.xygc.entities.Article;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.FilterUtil;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.ListViewForScrollView;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class PropaedeuticsActivity extends Activity implements PullToRefreshLayout.OnPullListener, View.OnClickListener {
    private PullToRefreshLayout mPrtl;
    private ScrollView mSv;
    private ListViewForScrollView mLv;
    private ArticleChannelAdapter mArticleAdapter;
    private EditText mEt;
    private ImageView mIv_back;
    private ImageView mIv_check;
    /**
     * Page size sent in every request, so each page holds at most ten articles.
     */
    private int limit = 10;
    /**
     * Number of the next page to ask for, starting at 1. Only the handler advances it, when a page
     * with this number arrives, and onRefresh sets it back to 1.
     */
    private int skip = 1;
    /**
     * Holds only the most recently parsed page. The worker thread writes it and onRefresh clears
     * it.
     */
    private List<Article> articleList;
    /**
     * All accepted pages in arrival order. It is assigned once in onCreate and then only cleared
     * or added to in place, so the adapter built over it stays in step.
     */
    private List<Article> totalList;
    private BitmapUtils bitmapUtils;
    /**
     * Read from the "channel" extra. It forms part of every request path and is passed on to the
     * search screen.
     */
    private String channel;
    private ConnectionNetWork mCnt;
    /**
     * Worker threads from getArticles report here. The handler is created on the main thread, so
     * the dialog and list updates run there. 1 means a page arrived for totalList, 2 means the
     * server returned nothing, and 3 means the page was empty.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each of the three codes closes the loading dialog, since any reply ends the
                    // wait for the first page.
                    ViewUtil.cancleLoadingDialog();
                    // Only skip, the page asked for next, is appended: a page asked for before a
                    // refresh, or a second reply for the same page, is dropped.
                    if (msg.arg1 == skip) {
                        totalList.addAll((List<Article>) msg.obj);
                        skip++;
                    }
                    // This runs even when the page is dropped. The first call builds the adapter,
                    // and later calls only notify it.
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
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView, which is why it comes first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propaedeutics);
        //状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //loading
        ViewUtil.showLoadingDialog(this, null);
        if (getIntent() != null) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("channel"))) {
                //获取知识类别
                channel = getIntent().getStringExtra("channel");
            } else {
                ViewUtil.show("发生未知错误！");
                finish();
            }
        } else {
            ViewUtil.show("发生未知错误！");
            finish();
        }
        mCnt = new ConnectionNetWork();
        totalList = new ArrayList<Article>();
        articleList = new ArrayList<Article>();
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai1);
        //判断网络
        if (mCnt.checkNetworkState(PropaedeuticsActivity.this)) {
            //获得基础知识列表
            getArticles();
        } else {
            // No request is made here, so no message will come to close the dialog, and it is
            // closed at this point instead.
            ViewUtil.cancleLoadingDialog();
            ViewUtil.show(getString(R.string.pleaseconnnetwork));
        }
        // getArticles has already started its thread, but its messages run on the main thread only
        // after onCreate returns, so mLv is set before the handler uses it.
        initView();
        initEvent();
    }

    private void initView() {
        mPrtl = (PullToRefreshLayout) findViewById(R.id.refresh_view_pd);
        mLv = (ListViewForScrollView) findViewById(R.id.lv_pd);
        // The pullable view of this layout is cast to ScrollView, so the layout must supply one.
        mSv = (ScrollView) mPrtl.getPullableView();
        mEt = (EditText) findViewById(R.id.dt_pd);
        mIv_back = (ImageView) findViewById(R.id.iv_pd_back);
        mIv_check = (ImageView) findViewById(R.id.iv_check_pd);
        mLv.setFocusable(false);
        mSv.smoothScrollTo(0, 20);
        //设置加载更多的动画
        try {
            // If the GIF resource cannot be read, the IOException is only printed and setup
            // continues.
            mPrtl.setGifLoadmoreView(new GifDrawable(getResources(), R.drawable.loadmore));
        } catch (IOException e) {
            e.printStackTrace();
        }
        //设置搜索框的输入过滤
        mEt.setFilters(new InputFilter[]{FilterUtil.inputFilter});
    }

    private void initEvent() {
        mIv_back.setOnClickListener(this);
        mIv_check.setOnClickListener(this);
        mPrtl.setOnPullListener(this);
        //设置listview监听事件
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入文章详情
                Article article = totalList.get(position);
                // position indexes totalList directly, which matches the rows because the adapter
                // was built over that same list.
                Intent intent = new Intent(PropaedeuticsActivity.this, ArticleInfoActivity.class);
                intent.putExtra("article", article);
                startActivity(intent);
            }
        });
    }

    //初始化文章adapter
    private void initArticleAdapter(List<Article> list) {
        // The list argument is used only on the first call. After that the adapter is just
        // notified, which relies on totalList being changed in place.
        if (mArticleAdapter == null) {
            mArticleAdapter = new ArticleChannelAdapter(mLv, this, list, "");
            mLv.setAdapter(mArticleAdapter);
        } else {
            mArticleAdapter.notifyDataSetChanged();
        }
    }

    //获得基础知识列表
    private void getArticles() {
        // The page is read here, on the main thread, and handed back with the reply.
        final int page = skip;
        // Each call starts its own thread, so a refresh and a load-more can both have requests in
        // flight. The page number carried in message 1 lets the handler tell them apart.
        new Thread() {
            @Override
            public void run() {
                // Example: channel "A", page 2 and limit 10 give "publish/KNOWLEDGE_TYPE/A/2/10/".
                // skip starts at 1 and grows by one with each page that arrives.
                String filter = "publish/KNOWLEDGE_TYPE/" + channel + "/" + String.valueOf(page) + "/" + String
                        .valueOf(limit) + "/";
                // A null result means the search returned nothing at all, and it leads to message
                // 2.
                JSONObject article = MyApp.resource.doFilterSearch(getString(R.string.tabName_article), filter);
                if (article != null) {
                    String articleStr = "";
                    try {
                        // A reply with no data field throws here. articleStr then stays empty, and
                        // the reply is treated as an empty page (message 3).
                        articleStr = article.get("data").toString();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Both an empty string and the literal text [] count as a page with no
                    // articles.
                    if (!TextUtils.isEmpty(articleStr) && !"[]".equals(articleStr)) {
                        //解析json，获得文章list
                        articleList = JSON.parseArray(articleStr, Article.class);
                        // Pages accumulate in totalList, while articleList holds only the latest
                        // page. Message 1 appends it on the main thread and notifies the adapter.
                        mHandler.sendMessage(mHandler.obtainMessage(1, page, 0, articleList));
                    } else {
                        //加载没有更多
                        articleList = new ArrayList<Article>();
                        mHandler.sendMessage(mHandler.obtainMessage(3));
                    }
                } else {
                    //服务器出现故障
                    mHandler.sendMessage(mHandler.obtainMessage(2));
                }
                super.run();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pd_back:
                finish();
                break;
            case R.id.iv_check_pd:
                //搜索按钮监听事件
                String condition = mEt.getText().toString().trim();
                // Because the text is trimmed first, a query made only of spaces is rejected with
                // a prompt.
                if (TextUtils.isEmpty(condition)) {
                    ViewUtil.show("请输入搜索关键字");
                } else {
                    Intent intent_search = new Intent(PropaedeuticsActivity.this, SearchActivity.class);
                    intent_search.putExtra("channel", channel);
                    intent_search.putExtra("condition", condition);
                    startActivity(intent_search);
                }
                break;
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        if (mCnt.checkNetworkState(PropaedeuticsActivity.this)) {
            if (articleList != null) {
                articleList.clear();
            }
            if (totalList != null) {
                totalList.clear();
                // The adapter is notified right away, so the emptied list shows before page 1
                // returns.
                initArticleAdapter(totalList);
            }
            // Resetting to 1 means the request below asks for page 1, and only a reply tagged 1 is
            // appended next.
            skip = 1;
            getArticles();
            // The indicator is finished with code 0 at once, before the reply arrives. The rows
            // appear later, when message 1 is handled.
            pullToRefreshLayout.refreshFinish(0);
        } else {
            // Without a network the indicator is finished with code 1 after 2000 ms. Posting it on
            // mHandler keeps that call on the main thread.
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
        if (mCnt.checkNetworkState(PropaedeuticsActivity.this)) {
            // skip only advances when the page arrives, so a load-more that fails or finds no page
            // retries the same page next time.
            getArticles();
            // As in onRefresh, the indicator finishes with code 0 at once, and new rows come later
            // through message 1.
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
}
