/*
 * Shows a paged feed of posts in a pull-to-refresh list and opens a detail screen for the post
 * tapped. onActivityCreated reads the stored user, resets paging and requests page 1. A pull-down
 * clears and refetches page 1, a pull-up requests the next page, and a "dynamic_action" broadcast
 * with attention set also restarts at page 1. Each reply is parsed in the HTTP callback and
 * appended to totalList, which the adapter shares. The callback then reports to mHandler by code:
 * 1 loaded, 2 request or parse error, 3 no SUCCESS. On page 1 the handler also compares the newest
 * post's time with a saved one and notifies the main screen when it changed.
 */
package com.brisanor.xygc.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.activities.DiscoveryActivity;
import com.brisanor.xygc.activities.DynamicDetailsActivity;
import com.brisanor.xygc.adapters.DynamicAdapter;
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

public class LiveFragment extends Fragment implements PullToRefreshLayout.OnPullListener {
    private ListViewForScrollView lv_pd;
    private PullToRefreshLayout refresh_view_pd;
    private ConnectionNetWork mCnt;
    private DynamicAdapter dynamicAdapter;
    private NewUser newUser;
    private HttpUtils httpUtils;
    /**
     * Holds only the page parsed last. totalList accumulates every page and is what the adapter
     * and the click handler read.
     */
    private List<Dynamic> dynamicList;
    /**
     * Sent as currentPage and counts from 1. It is reset on create, on refresh and on the
     * attention broadcast, and incremented before each load-more.
     */
    private int curPage = 1;
    private List<Dynamic> totalList;
    private SharedPreferences mSp;
    /**
     * Newest post time from the last page-1 load, kept in step with the "shuhuadate" preference.
     */
    private String date;
    private ScrollView live_Sv;
    private MyReceiver receiver;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment. HTTP
     * callbacks send messages here, so dialogs, toasts and adapter updates run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ViewUtil.cancleLoadingDialog();
                    //第一页时，最新动态的时间有变化则通知主界面显示提示
                    if (curPage == 1 && !totalList.isEmpty()) {
                        SharedPreferences.Editor edit = mSp.edit();
                        date = mSp.getString("shuhuadate", "");
                        String uploadTime = totalList.get(0).getUploadTime();
                        if (!date.equals(uploadTime)) {
                            sendReceiver();
                            edit.putString("shuhuahint", "1");
                        }
                        edit.putString("shuhuadate", totalList.get(0).getUploadTime());
                        edit.commit();
                        date = mSp.getString("shuhuadate", "");
                    }
                    // Shared by first load and later pages. The adapter is built once over
                    // totalList, and after that it is only notified.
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

    /**
     * Goes out through the application context, so it does not depend on this fragment still being
     * attached. The receiver is addressed by the action string alone and gets message "4" in its
     * extras.
     */
    private void sendReceiver() {
        Intent broadcase = new Intent();
        broadcase.setAction("com.brisanor.xygc.activities.MainActivity.MyReceiver");

        Bundle bundle = new Bundle();
        bundle.putString("message", "4");
        broadcase.putExtras(bundle);

        MyApplication.mApplicationContext.sendBroadcast(broadcase);

    }

    /**
     * On the first call the adapter keeps the list passed in. Later calls ignore the argument and
     * only notify, which works because totalList is only cleared and appended, never replaced.
     */
    private void initArticleAdapter(List<Dynamic> dynamicList) {
        if (dynamicAdapter == null) {
            //加载适配器
            dynamicAdapter = new DynamicAdapter(dynamicList, MyApplication.mApplicationContext, lv_pd, httpUtils);
            //设置适配器
            lv_pd.setAdapter(dynamicAdapter);
        } else {
            dynamicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        refresh_view_pd = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_pd);
        lv_pd = (ListViewForScrollView) view.findViewById(R.id.lv_pd);
        // The layout's pullable view must be a ScrollView, or this cast throws.
        live_Sv = (ScrollView) refresh_view_pd.getPullableView();

        // The list inside the ScrollView is kept unfocusable so gaining focus does not scroll the
        // outer view to it.
        lv_pd.setFocusable(false);
        live_Sv.smoothScrollTo(0, 20);


        // If the GIF resource cannot be read, the IOException is logged and the load-more view is
        // left unset. The rest of the view still works.
        try {
            refresh_view_pd.setGifLoadmoreView(new GifDrawable(getResources(), R.drawable.loadmore));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCnt = new ConnectionNetWork();
        httpUtils = HttpUtils.getInstance();

        // The "config" preferences hold the saved newest-post time and the hint flag that the
        // handler writes.
        mSp = MyApplication.mApplicationContext.getSharedPreferences("config", Context.MODE_APPEND);

        //获得本地存放的用户信息
        String userInfoStr = MyApplication.userInfo_prefs.getString("userInfo", "");
        // newUser must be stored before this screen loads, because getArticles reads its id.
        newUser = JSON.parseObject(userInfoStr, NewUser.class);

        date = mSp.getString("shuhuadate", "");

        //准备容器
        dynamicList = new ArrayList<>();
        totalList = new ArrayList<>();
        dynamicAdapter = null;
        curPage = 1;
        //开启等待网络请求

        ViewUtil.showLoadingDialog(DiscoveryActivity.context, null);
        //判断网络
        if (mCnt.checkNetworkState(MyApplication.mApplicationContext)) {
            //加载网络
            getArticles();
        } else {
            ViewUtil.show(getString(R.string.pleaseconnnetwork));
        }
        //添加事件
        initEvent();

        // Registered on the application context here and unregistered in onDestroyView, one
        // registration per created view.
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter("dynamic_action");
        MyApplication.mApplicationContext.registerReceiver(receiver, intentFilter);

    }

    @Override
    public void onDestroyView() {
        MyApplication.mApplicationContext.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Only an "attention" extra of true restarts the feed. Both lists are cleared first so page 1
     * is not appended after the posts already shown.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean attentionisClick = intent.getBooleanExtra("attention", false);
            if (attentionisClick) {
                if (totalList != null) {
                    totalList.clear();
                }
                if (dynamicList != null) {
                    dynamicList.clear();
                }
                curPage = 1;
                getArticles();
            }
        }
    }
    private void initEvent() {
        //listView滑动事件
        refresh_view_pd.setOnPullListener(this);
        //listView点击事件
        lv_pd.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
                // The position indexes totalList directly, which matches the adapter's rows
                // because the adapter reads the same list.
                intent.putExtra("dynamic", totalList.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Requests page curPage of ten posts for the logged-in user. On success the page is appended
     * to totalList and code 1 is sent. A non-SUCCESS code sends 3, which shows the "no more"
     * message. A non-zero result or malformed JSON sends 2. UI work is left to handleMessage.
     */
    public void getArticles() {
        //准备参数
        String url = "http://api.server.example:8080/gc/app/user_articles/info/getAllArticles";
        RequestParams params = new RequestParams();
        params.put("loginUserId", newUser.getId());
        params.put("currentPage", curPage + "");
        params.put("pageSize", "10");
        httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, String json) {
                if (result == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String result_code = jsonObject.getString("result_code");
                        if ("SUCCESS".equals(result_code)) {
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            JSONArray jsonData = jsonResult.getJSONArray("data");
                            dynamicList = JSON.parseArray(jsonData.toString(), Dynamic.class);
                            totalList.addAll(dynamicList);
                            mHandler.sendMessage(mHandler.obtainMessage(1));
                        } else {
                            dynamicList = new ArrayList<>();
                            mHandler.sendMessage(mHandler.obtainMessage(3));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(2));
                    }

                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(2));
                }
            }
        });
    }

    //下拉
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // totalList is cleared in place and the adapter notified, so the list shows empty while
        // page 1 is refetched. refreshFinish(0) is called right after the request is issued,
        // without waiting for the reply.
        if (mCnt.checkNetworkState(MyApplication.mApplicationContext)) {
            if (totalList != null) {
                totalList.clear();
            }
            if (dynamicList != null) {
                dynamicList.clear();
            }
            initArticleAdapter(totalList);
            curPage = 1;
            getArticles();
            pullToRefreshLayout.refreshFinish(0);
        } else {
            // Without a network, the refresh indicator is finished with code 1 after two seconds,
            // posted through mHandler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshLayout.refreshFinish(1);
                }
            }, 2000);
            ViewUtil.show(getString(R.string.pleaseconnnetwork));
        }
    }

    //上拉
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        if (mCnt.checkNetworkState(MyApplication.mApplicationContext)) {
            // The page advances before the request. After page 1, the next pull-up asks for page
            // 2, and curPage stays at 2 whatever the reply is.
            curPage++;
            getArticles();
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
