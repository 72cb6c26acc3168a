/*
 * Shows another user's profile, taken from the Ranklist passed in the intent. Three embedded
 * activities (that user's fans, that user's follows, and that user's posts) run under a
 * LocalActivityManager, and their windows become the pages of a ViewPager. The radio group and the
 * pager keep each other in step. Two POST requests fill in the header: one finds whether the
 * logged-in user already follows this user, and the other returns the counts shown on the tab
 * labels. The follow button then toggles that state. onCreate must run initActivities before
 * initData, because the page list has to be filled before the adapter wraps it.
 */
package com.brisanor.xygc.activities;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.MenuAdpater;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.model.Ranklist;
import com.brisanor.xygc.utils.Constant;
import com.brisanor.xygc.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他用户详情页
 */
public class OtherActivity extends FragmentActivity {
    private ImageView iv_other_back;
    private CircleImageView iv_user_photo;
    private TextView tv_user_name;
    private RadioGroup other_rg;
    /**
     * Page views in a fixed order: index 0 fans, 1 follows, 2 posts. The radio-button and
     * page-selected switches in initEvent depend on this order.
     */
    private List<View> list;
    private MenuAdpater menuAdpater;
    private BitmapUtils bitmapUtils;
    private Button btn_add_concern;
    private HttpUtils httpUtils;
    private String id; //用户id
    private NewUser newUser;
    /**
     * Holds "1" when following and "0" when not. It stays null until the status request succeeds,
     * and the toggle handler treats null as not following.
     */
    private String isFollowed;
    /**
     * Hosts the three embedded activities. onResume, onPause and onDestroy forward the lifecycle
     * to it so the children are resumed, paused and destroyed with this screen.
     */
    private LocalActivityManager lam;
    private Ranklist ranklist;
    private RadioButton rb_other_fans;
    private RadioButton rb_other_concern;
    private RadioButton rb_other_publish;
    private ViewPager other_vp;
    private ImageView iv_return_home;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        list = new ArrayList<>();
        // Precondition: the intent must carry a Serializable "ranklist" extra, because the next
        // lines dereference it straight away.
        ranklist = (Ranklist) getIntent().getSerializableExtra("ranklist");
        Log.i("OtherActivity", ranklist.toString());
        id = ranklist.getUserId();
        // 注册activity
        MyApplication.addActivity(this);
        // Must come before initData, which hands the list filled here to MenuAdpater.
        initActivities(savedInstanceState);// 初始化activity
        initView();// 实例化控件
        initData();// 初始化数据
        initEvent();// 绑定事件
    }

    @Override
    protected void onResume() {
        super.onResume();
        lam.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing() tells the child activities whether this pause is part of the parent
        // finishing.
        lam.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lam.dispatchDestroy(isFinishing());
    }
    private void initActivities(Bundle savedInstanceState) {
        // singleMode is true, so the manager keeps only one embedded activity as the current one.
        lam = new LocalActivityManager(this, true);
        lam.dispatchCreate(savedInstanceState);
        /**
         * style 1.fans 粉丝 2.attention1 关注
         */
        Intent intent_fans = new Intent(this, AttentionActivity.class);
        intent_fans.putExtra("id",this.id);
        intent_fans.putExtra("style","fans");
        intent_fans.putExtra("isShow",true);
        // Each child is started under its own string id, and its decor view is taken as a pager
        // page. The order of the add calls sets the page indices.
        View view_fans = lam.startActivity("FansActivity1", intent_fans).getDecorView();
        list.add(view_fans);
        Intent intent = new Intent(this, AttentionActivity.class);
        intent.putExtra("id",this.id);
        // Each child gets the viewed user's id, a style string and isShow=true. What "attention1"
        // and isShow change is decided inside AttentionActivity.
        intent.putExtra("style", "attention1");
        intent.putExtra("isShow",true);
        View view_attention = lam.startActivity("AttentionActivity", intent).getDecorView();
        list.add(view_attention);
        // 该用户发表的
        Intent intent_publish = new Intent(this, MyPublishActivity.class);
        intent_publish.putExtra("id",this.id);
        intent_publish.putExtra("isShow",true);
        View view_publish = lam.startActivity("MyPublishActivity", intent_publish).getDecorView();
        list.add(view_publish);
    }
    private void initView() {
        iv_user_photo = (CircleImageView) findViewById(R.id.iv_user_photo);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        other_rg = (RadioGroup) findViewById(R.id.other_rg);
        btn_add_concern = (Button) findViewById(R.id.btn_add_concern);
        rb_other_concern = (RadioButton) findViewById(R.id.rb_other_concern);
        rb_other_fans = (RadioButton) findViewById(R.id.rb_other_fans);
        rb_other_publish = (RadioButton) findViewById(R.id.rb_other_publish);
        other_vp = (ViewPager) findViewById(R.id.other_vp);
        iv_other_back = (ImageView) findViewById(R.id.iv_other_back);
        iv_return_home = (ImageView) findViewById(R.id.iv_return_home);
    }
    private void initData() {
        bitmapUtils = new BitmapUtils(this);
        // 设置图片展示的模式，加载图片模式（推荐使用：并展示加载中图片）和对应的加载中图片
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai1);
        httpUtils = HttpUtils.getInstance();
        // 初始化的数据
        String headImg = ranklist.getHeadImg(); // 用户头像
        String nickName = ranklist.getNickName(); // 用户的昵称
        // 登陆用户的id
        String userInfo = MyApplication.userInfo_prefs.getString(
                "userInfo", "");
        // Reads the logged-in user's record saved as JSON. The code below uses its id without a
        // null check, so a logged-in user is assumed.
        newUser = JSON.parseObject(userInfo, NewUser.class); // 把解析的Json字符串转换为bean对象
        // 判断关注按钮的显示
        if (id.equals(newUser.getId())) {
            btn_add_concern.setVisibility(View.GONE);
        }
        // 判断该用户是否关注
        String url = "http://server.example:8080/gc/app/user_infos/follow/isExistAttention";
        RequestParams params = new RequestParams();
        // followId is the logged-in user and beFollowersId is the viewed user, so the request asks
        // whether the first follows the second.
        params.put("followId", newUser.getId());
        params.put("beFollowersId", ranklist.getUserId());
        httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int state, String resp) {
                // Only state 0 is handled. For any other state the button keeps its layout text
                // and isFollowed stays null.
                switch (state) {
                    case 0:
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            String result_code = jsonObject.getString("result_code");
                            if ("SUCCESS".equals(result_code)) {
                                String followFlag =jsonObject.getJSONObject("result").getString("data");
                                // result.data equal to "1" means already following. Any other
                                // value is shown as not following.
                                if ("1".equals(followFlag)) {
                                    // 已关注
                                    isFollowed = "1";
                                    btn_add_concern.setBackgroundResource(R.color.gray);
                                    btn_add_concern.setText("已关注");
                                } else {
                                    // 未关注
                                    isFollowed = "0";
                                    btn_add_concern.setBackgroundResource(R.color.color_1081e1);
                                    btn_add_concern.setText("关注");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        // 显示数据
        tv_user_name.setText(nickName);
        // Only a non-empty avatar URL is loaded; otherwise the image from the layout stays.
        if (!TextUtils.isEmpty(headImg)) {
            bitmapUtils.display(iv_user_photo, headImg);
        }
        // 获取粉丝，关注，发布数量
        String url1 = "http://server.example:8080/gc/app/user_infos/follow/getUserDetailFans";
        RequestParams requestParams = new RequestParams();
        requestParams.put("detailUserId", id);
        requestParams.put("loginUserId", newUser.getId());
        // Asks for page 1 of size 10, but only the totalSum counts are read from the reply.
        requestParams.put("currentPage", "1");
        requestParams.put("pageSize", "10");
        httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url1, requestParams, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int state, String resp) {
                switch (state) {
                    case 0:
                        try {
                            JSONObject json = new JSONObject(resp);
                            // Reads the first element of result.totalSum, which holds the three
                            // counts. For example, fansCnts "12" turns the first tab into "粉丝12".
                            JSONObject total = json.getJSONObject("result").getJSONArray("totalSum").getJSONObject(0);
                            rb_other_fans.setText("粉丝"+total.getString("fansCnts"));
                            rb_other_concern.setText("关注"+total.getString("followCnts"));
                            rb_other_publish.setText("发布"+total.getString("articleCnts"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        menuAdpater = new MenuAdpater(list);
        other_vp.setAdapter(menuAdpater);
    }
    private void initEvent() {
        // Checking a tab moves the pager to the page with the same index in list.
        other_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_other_fans:
                        other_vp.setCurrentItem(0);
                        break;
                    case R.id.rb_other_concern:
                        other_vp.setCurrentItem(1);
                        break;
                    case R.id.rb_other_publish:
                        other_vp.setCurrentItem(2);
                        break;
                }
            }
        });
        other_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The tab for the page that was swiped to is highlighted and checked, and the
                // other two are greyed. Checking it fires the group listener above, which asks the
                // pager for the page it already shows.
                switch (position) {
                    case 0:
                        rb_other_fans.setTextColor(getResources().getColor(R.color.color_1081e1));
                        rb_other_fans.setChecked(true);
                        rb_other_concern.setTextColor(Color.GRAY);
                        rb_other_publish.setTextColor(Color.GRAY);
                        break;
                    case 1:
                        rb_other_fans.setTextColor(Color.GRAY);
                        rb_other_concern.setTextColor(getResources().getColor(R.color.color_1081e1));
                        rb_other_concern.setChecked(true);
                        rb_other_publish.setTextColor(Color.GRAY);
                        break;
                    case 2:
                        rb_other_fans.setTextColor(Color.GRAY);
                        rb_other_concern.setTextColor(Color.GRAY);
                        rb_other_publish.setTextColor(getResources().getColor(R.color.color_1081e1));
                        rb_other_publish.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        iv_other_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The same request is sent whether following or not. The reply only refreshes the fans
        // count, and the button flips from the local isFollowed. For example, "1" becomes "关注"
        // with "0", while "0" or null becomes "已关注" with "1".
        btn_add_concern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://server.example:8080/gc/app/user_infos/follow/addFollowRecord";
                RequestParams params = new RequestParams();
                params.put("followId", newUser.getId());
                params.put("beFollowersId",id);
                httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
                    @Override
                    public void onHttpCallBack(int state, String resp) {
                        switch (state) {
                            case 0:
                                try {
                                    JSONObject jsonObject = new JSONObject(resp);
                                    String result_code = jsonObject.getString("result_code");
                                    if ("SUCCESS".equals(result_code)) {
                                        // Reads the updated counts from the first element of
                                        // result.data, which differs from the status request's
                                        // plain "data" string.
                                        JSONObject total = jsonObject.getJSONObject("result").getJSONArray("data").getJSONObject(0);
                                        rb_other_fans.setText("粉丝"+total.getString("fansCnts"));
                                        // 取消关注或添加关注
                                        if ("1".equals(isFollowed)) {
                                            btn_add_concern.setBackgroundResource(R.color.color_1081e1);
                                            btn_add_concern.setText("关注");
                                            isFollowed = "0";
                                        } else {
                                            btn_add_concern.setBackgroundResource(R.color.gray);
                                            btn_add_concern.setText("已关注");
                                            isFollowed = "1";
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });
            }
        });
        iv_return_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity joined MyApplication's registry through addActivity in onCreate.
                MyApplication.exit();
            }
        });
    }
}
