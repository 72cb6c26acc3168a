/*
 * Shows a paged ranking of users in a pull-to-refresh list and opens another user's screen for the
 * row tapped. onActivityCreated reads the stored user, resets paging and requests page 1. A
 * pull-down clears and refetches page 1, and a pull-up requests the next page. Each reply is
 * appended to totalList, which RanklistAdapter holds by reference, and the outcome goes to
 * mHandler as 1 loaded, 2 error or 3 no SUCCESS. Follow taps are handled inside the adapter and
 * change entries of totalList directly.
 */
package com.brisanor.xygc.fragments;

import android.content.Intent;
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
import com.brisanor.xygc.activities.OtherActivity;
import com.brisanor.xygc.adapters.RanklistAdapter;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.model.Ranklist;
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

public class StartBoulevardFragment extends Fragment implements PullToRefreshLayout.OnPullListener {
    private ConnectionNetWork mCnt;
    private HttpUtils httpUtils;
    /**
     * Holds only the page parsed last. totalList accumulates every page shown.
     */
    private List<Ranklist> ranklists;
    private NewUser newUser;
    private PullToRefreshLayout refresh_view_pd;
    private ListViewForScrollView lv_pd;
    private ScrollView live_Sv;
    private List<Ranklist> totalList;
    /**
     * Sent as currentPage and counts from 1. It is reset on create and refresh and incremented
     * before each load-more.
     */
    private int curPage = 1;
    private RanklistAdapter ranklistAdapter;

    /**
     * Each code first dismisses the loading dialog. Code 1 then builds or refreshes the adapter
     * over totalList, and codes 2 and 3 show a message instead.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ViewUtil.cancleLoadingDialog();
                    initRanklistAdapter(totalList);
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
     * The adapter is built once with the logged-in user, whose id it uses for follow requests.
     * Later calls ignore the argument and only notify, which holds because totalList is never
     * replaced.
     */
    private void initRanklistAdapter(List<Ranklist> ranklists) {
        if (ranklistAdapter == null) {
            //加载适配器
            ranklistAdapter = new RanklistAdapter(ranklists, MyApplication.mApplicationContext, lv_pd, httpUtils,newUser);
            //设置适配器
            lv_pd.setAdapter(ranklistAdapter);
        } else {
            ranklistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_boulevard, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        refresh_view_pd = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_pd);
        lv_pd = (ListViewForScrollView) view.findViewById(R.id.lv_pd);
        // The layout's pullable view must be a ScrollView, or this cast throws.
        live_Sv = (ScrollView) refresh_view_pd.getPullableView();

        lv_pd.setFocusable(false);
        live_Sv.smoothScrollTo(0, 20);


        try {
            // If the GIF cannot be read, the error is logged and the load-more view is left unset.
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
        //准备集合
        ranklists = new ArrayList<>();
        totalList = new ArrayList<>();
        ranklistAdapter = null;
        curPage = 1;
        //获得本地存放的用户信息
        String userInfoStr = MyApplication.userInfo_prefs.getString("userInfo", "");
        // newUser must be stored before this screen loads. Its id is sent with every ranking
        // request and handed to the adapter.
        newUser = JSON.parseObject(userInfoStr, NewUser.class);
        //判断网络
        if (mCnt.checkNetworkState(MyApplication.mApplicationContext)) {
            //加载网络
            getRanklists();
        } else {
            ViewUtil.show(getString(R.string.pleaseconnnetwork));
        }
        //添加事件
        initEvent();
    }

    private void initEvent() {
        //listView滑动事件

        refresh_view_pd.setOnPullListener(this);
        //listView点击事件
        lv_pd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes totalList, the same list the adapter draws. putSerializable
                // compiles only because Ranklist is Serializable.
                Ranklist ranklist = totalList.get(position);
                Intent intent = new Intent(getActivity(), OtherActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ranklist", ranklist);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Ranks shown by the adapter come from list position, so pages must arrive in order. Page 2's
     * first user sits at index 10 and shows rank 11. A non-SUCCESS code sends 3 and a failed or
     * unparsable reply sends 2.
     */
    private void getRanklists() {
        //准备参数
        String url = "http://api.server.example:8080/gc/app/user_infos/info/getAllRankingLists";
        RequestParams params = new RequestParams();
        params.put("id", newUser.getId());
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
                            ranklists = JSON.parseArray(jsonData.toString(), Ranklist.class);
                            totalList.addAll(ranklists);
                            mHandler.sendMessage(mHandler.obtainMessage(1));
                        } else {
                            ranklists = new ArrayList<>();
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
        // totalList is cleared in place and the adapter notified before page 1 is refetched.
        // refreshFinish(0) is called as soon as the request is issued.
        if (mCnt.checkNetworkState(MyApplication.mApplicationContext)) {
            if (totalList != null) {
                totalList.clear();
            }
            if (ranklists != null) {
                ranklists.clear();
            }
            initRanklistAdapter(totalList);
            curPage = 1;
            getRanklists();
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
            // The page advances before the request, so after page 1 the next pull-up asks for page
            // 2.
            curPage++;
            getRanklists();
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
