/*
 * Shows a teacher's profile from the serialized "teacher" extra: name, title and photo in native
 * views, and a detail page loaded into a WebView by the teacher's id. When the network is up,
 * onCreate calls checkisAttention, which looks for an existing follow record on a worker thread.
 * insertCollection and delCollection create or delete that record, and every result reaches the UI
 * through mHandler. collection holds the server record whose id is used for deleting, and
 * isAttention decides which request a tap on the follow button sends. The ask button opens
 * InterlocutionActivity for the same teacher id.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.brisanor.xygc.R;
import com.brisanor.xygc.entities.Collection;
import com.brisanor.xygc.entities.TeacherInfo;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.utils.ViewUtil;

public class TeacherInfoActivity extends Activity implements View.OnClickListener {
    private ImageView mIv_back;
    private ImageView mIv_teacherinfo;
    private TextView mTv_name;
    private TextView mTv_reume;
    private TextView mTv_title;
    private WebView mWebView;
    private TeacherInfo teacher;
    private BitmapUtils bitmapUtils;
    private Button mBtn_attention;
    private Button mBtn_ask;
    /**
     * Starts false, so a tap made before checkisAttention reports a record sends a follow request.
     */
    private boolean isAttention;
    private ConnectionNetWork mCnt;
    /**
     * Base address of the detail page. initWebView appends the teacher id to it.
     */
    private static String URL = "http://www.campus-portal.example/teacher.do?id=";
    /**
     * Set on a worker thread by checkisAttention or insertCollection before the matching message
     * is sent. delCollection reads its id.
     */
    private Collection collection;//关注对象

    /**
     * Message codes: 0 means the user already follows this teacher (from checkisAttention), 1
     * means following failed, 2 means following succeeded, 3 means unfollowed, and 4 means
     * unfollowing failed. isAttention is only changed here, on the main thread, and onClick reads
     * it to choose between follow and unfollow.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 0 leaves the loading dialog open. In this class it is closed by the
                // WebView's onPageFinished.
                case 0:
                    mBtn_attention.setText("已关注");
                    isAttention = true;
                    break;
                case 1:
                    ViewUtil.cancleLoadingDialog();
                    ViewUtil.show("关注失败,请稍后再试");
                    break;
                case 2:
                    ViewUtil.cancleLoadingDialog();
                    ViewUtil.show("已关注");
                    mBtn_attention.setText("已关注");
                    isAttention = true;
                    break;

                // Cases 3 and 4 do not touch the loading dialog, since delCollection does not open
                // one.
                case 3:
                    ViewUtil.show("已取消");
                    mBtn_attention.setText("关注");
                    isAttention = false;
                    break;
                case 4:
                    ViewUtil.show(R.string.service_err);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacherinfo);
        //状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //显示loading
        ViewUtil.showLoadingDialog(this, null);
        // This must exist before the network check at the end of onCreate.
        mCnt = new ConnectionNetWork();
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai1);
        //获得老师或者导师信息
        if (!TextUtils.isEmpty(getIntent().getSerializableExtra("teacher").toString())) {
            // The extra must be a TeacherInfo, or this cast throws.
            teacher = (TeacherInfo) getIntent().getSerializableExtra("teacher");
        } else {
            ViewUtil.showAlterDialog(this, getString(R.string.service_err));
            finish();
        }
        // initView reads teacher, so it must run after teacher is set.
        initView();
        initEvent();
        //判断网络
        if (mCnt.checkNetworkState(this)) {
            //判断是否已关注该老师
            checkisAttention();
        }
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.wv_teacherinfo);
        mIv_back = (ImageView) findViewById(R.id.iv_teahcerinfo_back);
        mIv_teacherinfo = (ImageView) findViewById(R.id.iv_teahcerinfo);
        mTv_name = (TextView) findViewById(R.id.tv_teacherinfo_name);
        mTv_title = (TextView) findViewById(R.id.tv_teacherinfo_title);
        mBtn_attention = (Button) findViewById(R.id.btn_attention);
        mBtn_ask = (Button) findViewById(R.id.btn_ask);
        //设置老师信息
        if (teacher != null) {
            if (!TextUtils.isEmpty(teacher.getTeacherName_col())) {
                mTv_name.setText(teacher.getTeacherName_col());
            }
            if (!TextUtils.isEmpty(teacher.getPhoto_col())) {
                bitmapUtils.display(mIv_teacherinfo, teacher.getPhoto_col());
            }
            if (!TextUtils.isEmpty(teacher.getTeacherTitle_col())) {
                mTv_title.setText(teacher.getTeacherTitle_col());
            }
        }
        //判断是否是老师,并设置关注按钮和提问按钮
        if (!TextUtils.isEmpty(MyApp.user.getTeacherId())) {
            // A user with a teacher id sees neither the ask button nor the follow button.
            // INVISIBLE keeps their space in the layout.
            mBtn_ask.setVisibility(View.INVISIBLE);
            mBtn_attention.setVisibility(View.INVISIBLE);
        }
        //初始化webview
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setScrollContainer(false);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // initWebView builds the page address from teacher's id.
        initWebView();
    }

    private void initEvent() {
        mIv_back.setOnClickListener(this);
        mBtn_attention.setOnClickListener(this);
        mBtn_ask.setOnClickListener(this);
    }

    //初始化老师详情webview
    private void initWebView() {
        // The first page starts loading before the client below is set. The address is URL with
        // getTeacherId() appended.
        mWebView.loadUrl(URL + teacher.getTeacherId());
        //设置WEbViewClient类
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation is loaded in this same view, and returning true keeps links
                // inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //webview开始加载是不可见，loading
                mWebView.setVisibility(View.INVISIBLE);
                // Hiding the view at each page start means a half-loaded page is never shown.
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //loading取消，webview可见
                ViewUtil.cancleLoadingDialog();
                // The view is shown and the dialog from onCreate is closed when any page finishes,
                // including pages reached through links.
                mWebView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    //查询是否已关注该老师
    private void checkisAttention() {
        new Thread() {
            @Override
            public void run() {
                JSONObject cJson = MyApp.resource.doFilterSearch("collection_tab",
                        "oneAt/" + MyApp.user.getId() + "/" + teacher.getTeacherId());
                if (cJson != null) {//没有发生错误
                    // A reply whose JSON text contains "errCode" counts as not following. No
                    // message is sent, and isAttention stays false.
                    if (!cJson.toJSONString().contains("errCode")) {//该用户已经关注了该老师
                        // The reply itself is parsed as the Collection record, so its id is what
                        // delCollection later deletes.
                        collection = JSON.parseObject(cJson.toJSONString(), Collection.class);
                        mHandler.sendMessage(mHandler.obtainMessage(0));
                    }
                }
                super.run();
            }
        }.start();
    }

    //关注老师
    private void insertCollection() {
        //显示loading
        ViewUtil.showLoadingDialog(this, null);
        // Both failure branches send message 1, so the dialog opened above is always closed on
        // failure.
        new Thread() {
            @Override
            public void run() {
                // The new record ties the user id to the teacher id, with type_col marking it as a
                // follow.
                JSONObject collectionJson = new JSONObject();
                //存放用户id
                collectionJson.put("userId", MyApp.user.getId());
                //存放老师或者导师id
                collectionJson.put("objId", teacher.getTeacherId());
                //存放关注这个老师时的类型
                collectionJson.put("type_col", "Attention_TYPE");
                //新建一个关注
                JSONObject res = MyApp.resource.createObject(getString(R.string.tabName_collection) + "/",
                        collectionJson);
                if (res != null && res.toJSONString() != null) {//没有出现错误
                    // Success means a response without "errCode". The returned object is parsed
                    // into collection before message 2, so that a later unfollow has the record id.
                    if (!res.toJSONString().contains("errCode")) {//关注成功
                        collection = JSON.parseObject(res.toJSONString(), Collection.class);
                        mHandler.sendMessage(mHandler.obtainMessage(2));
                    } else {//系统出现故障
                        mHandler.sendMessage(mHandler.obtainMessage(1));
                    }
                } else {//系统出现故障
                    mHandler.sendMessage(mHandler.obtainMessage(1));
                }
                super.run();
            }
        }.start();
    }

    //取消关注
    private void delCollection() {
        new Thread() {
            @Override
            public void run() {
                // Deletes by the id of the stored record, which comes from checkisAttention or
                // insertCollection. No reply or an "errCode" reply leaves the follow in place.
                JSONObject res = MyApp.resource.deleteObject("collection_tab",
                        collection
                                .getId());
                // res is checked for null before toJSONString is called on it.
                if (res != null && !res.toJSONString().contains("errCode")) {
                    mHandler.sendMessage(mHandler.obtainMessage(3));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(4));
                }
                super.run();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_teahcerinfo_back:
                finish();
                break;
            case R.id.btn_attention:
                // isAttention changes only when the handler runs, so a second tap before a reply
                // arrives sends the same kind of request again.
                if (isAttention) {
                    //取消关注
                    delCollection();
                } else {
                    //关注老师
                    insertCollection();
                }
                break;
            case R.id.btn_ask:
                Intent intent = new Intent(this, InterlocutionActivity.class);
                // The question screen gets the same teacher id that was used to load the page.
                intent.putExtra("teacherId", teacher.getTeacherId());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the WebView's cached pages and navigation history before the activity is torn
        // down.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        super.onDestroy();
    }
}
