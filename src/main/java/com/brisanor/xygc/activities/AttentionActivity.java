/*
 * Shows a paged list of one user's followers or followed users, and opens a profile screen when an
 * entry is tapped. onCreate reads style, id and isShow from the launching Intent, starts the first
 * fetch if the network is up, then binds the views and listeners. getAttentions posts to one of
 * four endpoints chosen by style and isShow, and appends the parsed entries to attentionsList. It
 * then sends a what code to mHandler, which closes the loading dialog and either refreshes the
 * adapter or shows a message. Pull-to-refresh clears the list and restarts at page 1, while
 * load-more moves to the next page and appends to the list.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.AttentionAdapter;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.Attentions;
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

/**
 * 注释：我的关注/我的粉丝/他人的关注/他人的粉丝
 */

public class AttentionActivity extends Activity implements PullToRefreshLayout.OnPullListener, View.OnClickListener {
    private PullToRefreshLayout mPrtl;
    private ScrollView mSv;
    private ListViewForScrollView mLv;
    private ImageView mIv_back;
    /**
     * 分页数量
     */
    private int limit = 10;
    /**
     * 跳转几页
     */
    private int skip = 1;

    /**
     * Created once by initAttentionAdapter around the same attentionsList instance, so later
     * changes to that list only need notifyDataSetChanged.
     */
    private AttentionAdapter attentionAdapter;

    private HttpUtils httpUtils;

    private ConnectionNetWork mCnt;
    /**
     * 关注/粉丝列表
     */
    private List<Attentions> attentionsList;

    private RelativeLayout rl;

    private TextView tv_title;

    /**
     * "fans" selects the follower endpoints and title; any other value, including null, selects
     * the followed-users list.
     */
    private String style;

    /**
     * User whose list is shown, sent as "id" for the viewer's own lists or as "detailUserId" when
     * isShow is true.
     */
    private String id;

    /**
     * True when viewing another user's lists: the UserDetail endpoints are used with loginUserId,
     * rl is hidden and the loading dialog is closed early.
     */
    private boolean isShow = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requesting the no-title feature has to happen before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concern);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        httpUtils = HttpUtils.getInstance();

        // Every mHandler case closes this dialog, and the offline branch below closes it at once.
        ViewUtil.showLoadingDialog(this, null);

        mCnt = new ConnectionNetWork();

        style = getIntent().getStringExtra("style");
        id = getIntent().getStringExtra("id");
        isShow = getIntent().getBooleanExtra("isShow",false);

        attentionsList = new ArrayList<>();

        // The fetch starts before initView, but the adapter is only built in handler case 1, which
        // reads mLv through initAttentionAdapter.
        if (mCnt.checkNetworkState(AttentionActivity.this)) {
            getAttentions();
        } else {
            ViewUtil.cancleLoadingDialog();
            ViewUtil.show(getString(R.string.pleaseconnnetwork));
        }

        initView();
        initEvent();
    }

    private void initView() {
        mPrtl = (PullToRefreshLayout) findViewById(R.id.refresh_view_pd);
        mLv = (ListViewForScrollView) findViewById(R.id.lv_pd);
        // The ScrollView is taken from the refresh layout's pullable child rather than looked up
        // by id.
        mSv = (ScrollView) mPrtl.getPullableView();
        mIv_back = (ImageView) findViewById(R.id.iv_pd_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl = (RelativeLayout) findViewById(R.id.rl);
        if ("fans".equals(style)) {
            tv_title.setText("我的粉丝");
        } else {
            tv_title.setText("我的关注");
        }

        // With isShow, the dialog is closed here without waiting for the response.
        if (isShow) {
            rl.setVisibility(View.GONE);
            ViewUtil.cancleLoadingDialog();
        }

        mLv.setFocusable(false);
        // Scrolls the content 20 pixels down from the top.
        mSv.smoothScrollTo(0, 20);
        //设置加载loading
        try {
            // Loading the GIF resource can throw IOException; on failure it is only logged and no
            // load-more GIF is set.
            mPrtl.setGifLoadmoreView(new GifDrawable(getResources(), R.drawable.loadmore));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        mIv_back.setOnClickListener(AttentionActivity.this);
        mPrtl.setOnPullListener(AttentionActivity.this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AttentionActivity.this, OtherActivity.class);
                // position indexes attentionsList directly, which matches the adapter because both
                // share the list; the entry's id becomes the Ranklist userId passed to
                // OtherActivity as "ranklist".
                Attentions attentions = attentionsList.get(position);
                Ranklist ranklist = new Ranklist();
                ranklist.setIsFollowed(attentions.getIsFollowed());
                ranklist.setNickName(attentions.getNickName());
                ranklist.setUserId(attentions.getId());
                ranklist.setHeadImg(attentions.getHeadImg());
                Bundle bundle = new Bundle();
                bundle.putSerializable("ranklist", ranklist);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }

    /**
     * 初始化adapter
     */
    private void initAttentionAdapter(List<Attentions> attentionsList) {
        // The list is only ever cleared or appended in place and never reassigned, so notifying
        // the existing adapter is enough.
        if (attentionAdapter == null) {
            attentionAdapter = new AttentionAdapter(AttentionActivity.this, attentionsList, mLv, style);
            mLv.setAdapter(attentionAdapter);
        } else {
            attentionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取关注列表
     */
    private void getAttentions() {
        // The stored user JSON is needed only for loginUserId in the isShow branches.
        String userInfo = MyApplication.userInfo_prefs.getString("userInfo", "");
        NewUser newUser = JSON.parseObject(userInfo, NewUser.class);
        RequestParams params = new RequestParams();
        String url = "";
        // Four cases: fans with isShow uses getUserDetailFans, fans without it uses getMyFans, and
        // likewise getUserDetailAttentions and getMyAttentions for any other style.
        if ("fans".equals(style)) {
            if (isShow) {
                url = "http://www.app-server.example:8080/gc/app/user_infos/follow/getUserDetailFans";
                params.put("detailUserId", id);
                params.put("loginUserId", newUser.getId());
            } else {
                url = "http://www.app-server.example:8080/gc/app/user_infos/follow/getMyFans";
                params.put("id", id);
            }
        } else {
            if (isShow) {
                url = "http://www.app-server.example:8080/gc/app/user_infos/follow/getUserDetailAttentions";
                params.put("detailUserId",id);
                params.put("loginUserId", newUser.getId());
            } else {
                url = "http://www.app-server.example:8080/gc/app/user_infos/follow/getMyAttentions";
                params.put("id", id);
            }
        }

        // Sent as strings; after two load-mores the request carries currentPage=3 and pageSize=10.
        params.put("currentPage", skip + "");
        params.put("pageSize", limit + "");

        httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {

            @Override
            public void onHttpCallBack(int result, String data) {
                // A non-zero result, or a missing key that throws JSONException, yields code 2. A
                // result_code other than SUCCESS yields code 3, and the entries are appended
                // before code 1 is sent.
                if (result == 0) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        String result_code = jo.getString("result_code");
                        if ("SUCCESS".equals(result_code)) {
                            JSONObject result_jo = jo.getJSONObject("result");
                            JSONArray data_ja = result_jo.getJSONArray("data");
                            attentionsList.addAll(JSON.parseArray(data_ja.toString(), Attentions.class));
                            mHandler.sendMessage(mHandler.obtainMessage(1));
                        } else {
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

    /**
     * Codes: 1 means entries were appended, 2 a transport or parse error, 3 a non-success
     * result_code, which is shown as the "no more" message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ViewUtil.cancleLoadingDialog();
                    initAttentionAdapter(attentionsList);
                    break;
                case 2:
                    ViewUtil.cancleLoadingDialog();
                    ViewUtil.show(R.string.service_err);
                    break;
                case 3:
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_pd_back:
                finish();
                break;
            default:

                break;
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The list is cleared and the adapter notified before the new request, so old entries
        // vanish even if the fetch fails; refreshFinish(0) is called right away, not when the
        // response arrives.
        if (mCnt.checkNetworkState(AttentionActivity.this)) {
            if (attentionsList != null) {
                attentionsList.clear();
            }
            initAttentionAdapter(attentionsList);
            skip = 1;
            getAttentions();
            pullToRefreshLayout.refreshFinish(0);
        } else {
            // 延迟2秒取消刷新动作
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshLayout.refreshFinish(1);

                }
            }, 2000);
            // While offline, the refresh spinner ends with state 1 two seconds later through
            // mHandler, and a connect-to-network message is shown.
            ViewUtil.show(getString(R.string.pleaseconnnetwork));
        }

    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        if (mCnt.checkNetworkState(AttentionActivity.this)) {
            // skip is raised before the request and is not lowered again on code 2 or 3, so the
            // next load-more asks for the page after it.
            skip++;
            getAttentions();
            // As with refresh, the load-more animation ends at once, before the new page arrives.
            pullToRefreshLayout.loadmoreFinish(0);
        } else {
            //延迟2秒取消动作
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
