/*
 * Lists the logged-in teacher's published articles one page at a time, with pull-up load-more and
 * pull-down disabled. getMyArticles requests the current page on a worker thread and posts the
 * result to mHandler. The handler appends it to allList, which is the list the adapter shows.
 * onLoadMore advances skip before each request. Tapping a row opens ArticleInfoActivity with that
 * Article.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.ArticleChannelAdapter;
import com.brisanor.xygc.entities.Article;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 我的文章界面
 */
public class MyArticleActivity extends Activity implements PullToRefreshLayout.OnPullListener {

    private ImageView mIv_back;
    private TextView mTv_noma;
    private ListView mLv;
    private ConnectionNetWork mCt;
    /**
     * aList holds only the most recent page and is written on the worker thread. allList collects
     * every page and is changed only in the handler.
     */
    private List<Article> aList;
    private List<Article> allList;
    private PullToRefreshLayout mPrl;
    private ArticleChannelAdapter myArticleAdapter;

    /**
     * skip starts at 1 and goes up by one for each load-more; limit stays 10. Both values go into
     * the request path exactly as they are.
     */
    private Integer skip = 1, limit = 10;

    /**
     * 0 means a page was appended; 1 means the response was empty; 2 means the request failed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ViewUtil.cancleLoadingDialog();
                    allList.addAll((List<Article>) msg.obj);
                    if (allList.size() == 0) {
                        mTv_noma.setVisibility(View.VISIBLE);
                    } else {
                        mTv_noma.setVisibility(View.GONE);
                    }
                    initAdapter();
                    break;
                case 1:
                    ViewUtil.cancleLoadingDialog();
                    // The end-of-list notice is shown only after a load-more. An empty first page
                    // shows no message here.
                    if (skip != 1) {
                        ViewUtil.show("这已经您发表的全部文章了");
                    }
                    break;
                case 2:
                    ViewUtil.cancleLoadingDialog();
                    ViewUtil.show(R.string.service_err);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myarticle);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewUtil.showLoadingDialog(this, null);
        mCt = new ConnectionNetWork();
        aList = new ArrayList<Article>();
        allList = new ArrayList<Article>();
        initView();
        initEvent();
        // Offline, only the loading dialog is closed. No request is made, and the list stays
        // empty.
        if (mCt.checkNetworkState(this)) {
            getMyArticles();
        } else {
            ViewUtil.cancleLoadingDialog();
        }
    }

    private void initView() {
        mPrl = (PullToRefreshLayout) findViewById(R.id.refresh_view_ma);
        // If the GIF resource cannot be read, the IOException is logged, and the load-more view
        // set by the layout stays in place.
        try {
            mPrl.setGifLoadmoreView(new GifDrawable(this.getResources(), R.drawable.loadmore));
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPrl.setPullDownEnable(false);
        mLv = (ListView) mPrl.getPullableView();
        mIv_back = (ImageView) findViewById(R.id.iv_ma_back);
        mTv_noma = (TextView) findViewById(R.id.tv_noma);
        mPrl.setOnPullListener(this);
    }

    private void initEvent() {
        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes allList directly, so the tapped row and the opened article
                // match.
                Article article = allList.get(position);
                Intent intent = new Intent(MyArticleActivity.this, ArticleInfoActivity.class);
                intent.putExtra("article", article);
                startActivity(intent);
            }
        });
    }

    private void initAdapter() {
        if (myArticleAdapter == null) {
            myArticleAdapter = new ArticleChannelAdapter(mLv, this, allList, "");
            mLv.setAdapter(myArticleAdapter);
        } else {
            myArticleAdapter.notifyDataSetChanged();
        }
    }

    private void getMyArticles() {
        new Thread() {
            public void run() {
                //分页获取老师发表的文章
                String str = "publish/teacher/" + MyApp.user.getTeacherId() + "/" + String.valueOf(skip) + "/" + String.valueOf(limit);
                JSONObject article = MyApp.resource.doFilterSearch(getString(R.string.tabName_article), str);
                String articleStr = "";
                try {
                    // A null response lands in the catch and leaves articleStr empty; it is
                    // then reported as a failed request (message 2), not as having no more data.
                    articleStr = article.get("data").toString();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(articleStr) && !"[]".equals(articleStr)) {
                    aList = JSON.parseArray(articleStr, Article.class);
                    mHandler.sendMessage(mHandler.obtainMessage(0, aList));
                } else {
                    aList = new ArrayList<Article>();
                    // An empty or "[]" page from a non-null response means nothing is left
                    // (message 1). A null response means the request failed (message 2).
                    mHandler.sendMessage(mHandler.obtainMessage(article == null ? 2 : 1));
                }
                super.run();
            }
        }.start();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // skip is increased before the fetch reads it on the worker thread. loadmoreFinish(0) ends
        // the loading animation at once, without waiting for the result.
        skip++;
        getMyArticles();
        pullToRefreshLayout.loadmoreFinish(0);
    }
}
