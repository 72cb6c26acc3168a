/*
 * Shows the comments on one Dynamic passed in the launching Intent and loads them page by page
 * from the server. It also lets the signed-in user post a new comment or a reply to an existing
 * one. getComment, insertComment and insertReply each POST through HttpUtils, change commentList
 * in their callbacks, and then post message 0 (changed) or 1 (error) to mHandler, which redraws
 * the list, resets the input box and closes the loading dialog. commentList is the very list the
 * CommentAdapter reads, so changes only need notifyDataSetChanged. A row's reply button sets tag
 * and mPosition, which the send button reads to choose a reply over a plain comment.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.Comment;
import com.brisanor.xygc.model.Dynamic;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.Constant;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.CircleImageView;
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
 * Acts as its own back-arrow click listener and as the pull listener of the PullToRefreshLayout,
 * so swipe-down refresh and swipe-up load-more arrive in onRefresh and onLoadMore.
 */
public class CommentActivity extends Activity implements View.OnClickListener, PullToRefreshLayout.OnPullListener {
    private ListView comment_lv;
    private ConnectionNetWork mCnt;
    private HttpUtils httpUtils;
    private BitmapUtils bitmapUtils;
    private ImageView mIv_back;
    private EditText et_inputcomment;
    private Button send_comment;
    private NewUser newUser;
    private PullToRefreshLayout mPrtl;
    private ScrollView mSv;
    private ListViewForScrollView mLv;
    private RelativeLayout rl_inputcomment;
    //话题Dynamic的对象dynamic
    private Dynamic dynamic;
    /**
     * True while the next send should be a reply; set by a row's reply button and cleared by
     * mHandler on message 0.
     */
    private boolean tag;
    /**
     * Index in commentList of the comment being replied to; read by insertReply only while tag is
     * true.
     */
    private int mPosition;
    //定义集合
    private List<Comment> commentList;
    private List<Comment> totalList;
    private CommentAdapter commentAdapter;
    /**
     * Page number sent as currentPage; reset to 1 on refresh and raised by one on each load-more.
     */
    private int skip = 1;

    private InputMethodManager imm;
    private String flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        httpUtils = HttpUtils.getInstance();
        ViewUtil.showLoadingDialog(this, null);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mCnt = new ConnectionNetWork();
        //获取用户信息
        String userInfo = MyApplication.userInfo_prefs.getString("userInfo", "");
        // Supplies the senderId used by both insertComment and insertReply.
        newUser = JSON.parseObject(userInfo, NewUser.class);
        commentList = new ArrayList<>();
        totalList = new ArrayList<>();


        //获取传过来的话题数据
        Intent intent = getIntent();
        // Its article id keys every request made on this screen.
        dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai1);


        if (mCnt.checkNetworkState(this)) {
            //获取评论
            getComment();

        } else {
            ViewUtil.show(getString(R.string.pleaseconnnetwork));
        }

        initView();
        initEvent();
    }

    private void initView() {
        mPrtl = (PullToRefreshLayout) findViewById(R.id.refresh_view_pd);
        mLv = (ListViewForScrollView) findViewById(R.id.lv_pd);
        mSv = (ScrollView) mPrtl.getPullableView();

        mIv_back = (ImageView) findViewById(R.id.iv_pd_back);
        rl_inputcomment = (RelativeLayout) findViewById(R.id.rl_inputcomment);
        // Same view as mLv, since both are found by R.id.lv_pd; the adapter and its scroll
        // listener are attached through this reference.
        comment_lv = (ListView) findViewById(R.id.lv_pd);
        et_inputcomment = (EditText) findViewById(R.id.et_inputcomment);
        send_comment = (Button) findViewById(R.id.send_comment);
        imm.hideSoftInputFromWindow(et_inputcomment.getWindowToken(), 0);
        mLv.setFocusable(false);
        mSv.smoothScrollTo(0, 20);
        try {
            // The GifDrawable constructor can throw IOException while reading the resource; it is
            // only printed here.
            mPrtl.setGifLoadmoreView(new GifDrawable(getResources(), R.drawable.loadmore));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void initEvent() {
        mIv_back.setOnClickListener(this);
        mPrtl.setOnPullListener(this);

        et_inputcomment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole current text, so the send button is enabled, with the active
                // background, only while the box holds at least one character; typing also clears
                // a reply hint.
                if (s.length() <= 0) {
                    send_comment.setBackgroundResource(R.drawable.shape_comment_btn);
                    send_comment.setEnabled(false);
                } else {
                    send_comment.setBackgroundResource(R.drawable.shape_comment_btn_2);
                    et_inputcomment.setHint("");
                    send_comment.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so text made only of spaces sends nothing.
                String content = et_inputcomment.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // tag, set by a row's reply button, routes the text to insertReply instead of
                    // insertComment.
                    if (tag) {
                        insertReply(content);
                    } else {
                        insertComment(content);
                    }
                    // Stays disabled until mHandler's message 0 turns it back on, which blocks a
                    // second send while the request is in flight.
                    send_comment.setEnabled(false);
                    imm.hideSoftInputFromWindow(et_inputcomment.getWindowToken(), 0);
                }
            }


        });

    }

    /**
     * Posts a top-level comment on the article. On SUCCESS the first comment in result.data is
     * inserted at index 0 of commentList so it shows at the top, then message 0 redraws the list;
     * another result_code or a non-zero result sends message 1.
     */
    private void insertComment(String content) {
        String url = "http://app-server.example:8080/gc/app/user_articles/commentary/doComment";
        RequestParams params = new RequestParams();
        params.put("senderId", newUser.getId());
        params.put("userArticleInfoId", dynamic.getArticleId());
        params.put("content", content);

        httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {

            @Override
            public void onHttpCallBack(int result, String data) {
                // Only a result of 0 from HttpCallBack has its body parsed; any other value goes
                // straight to the error message.
                if (result == 0) {
                    try {
                        JSONObject object = new JSONObject(data);
                        String result_code = object.getString("result_code");
                        if ("SUCCESS".equals(result_code)) {
                            JSONArray data_code = object.getJSONObject("result").getJSONArray("data");
                            //解析数据
                            Comment comment = JSON.parseObject(data_code.getJSONObject(0).toString(), Comment.class);
                            commentList.add(0, comment);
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
     * Posts a reply as a comment on the same article, with receiverId set to the sender of the
     * comment at mPosition and the text prefixed by that sender's name, so text x replying to
     * sender N is sent as 回复@N:x.
     */
    private void insertReply(String content) {
        String url = "http://app-server.example:8080/gc/app/user_articles/commentary/doComment";
        RequestParams params = new RequestParams();
        params.put("userArticleInfoId", dynamic.getArticleId());
        params.put("senderId", newUser.getId());
        params.put("receiverId", commentList.get(mPosition).getSenderId());
        params.put("content", "回复@" + commentList.get(mPosition).getSenderName() + ":" + content);
        httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, String data) {
                if (result == 0) {
                    try {
                        JSONObject object = new JSONObject(data);
                        String result_code = object.getString("result_code");
                        if ("SUCCESS".equals(result_code)) {
                            JSONArray data_code = object.getJSONObject("result").getJSONArray("data");
                            //解析数据
                            Comment comment = JSON.parseObject(data_code.getJSONObject(0).toString(), Comment.class);
                            // The returned reply is put at the top of the list, the same as a new
                            // comment.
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
     * Builds the adapter once around commentList itself; later calls only notify it, because that
     * same list object is changed in place.
     */
    private void initCommentAdapter() {
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(commentList, this);
            comment_lv.setAdapter(commentAdapter);
        } else {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests page skip of the article's comments, ten per page, and appends them to commentList,
     * so load-more grows the list and refresh must clear it first. A result_code other than
     * SUCCESS still sends message 0, which closes the dialog and redraws the unchanged list; a
     * JSON error or a non-zero result sends message 1.
     */
    private void getComment() {
        String url = "http://app-server.example:8080/gc/app/user_articles/commentary/getAllCommentsByArticleId";
        RequestParams params = new RequestParams();
        params.put("id", dynamic.getArticleId());
        params.put("currentPage", "" + skip);
        params.put("pageSize", "10");

        httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, String data) {
                if (result == 0) {
                    try {
                        JSONObject object = new JSONObject(data);
                        String result_code = object.getString("result_code");
                        if ("SUCCESS".equals(result_code)) {
                            JSONArray jsonArray = object.getJSONObject("result").getJSONArray("data");

                            commentList.addAll(JSON.parseArray(jsonArray.toString(), Comment.class));

                            mHandler.sendMessage(mHandler.obtainMessage(0));
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(0));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(1));
                    }
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(1));
                }
            }
        });
    }

    /**
     * Receives the outcome of the HTTP callbacks: what 0 means the list changed, 1 means a request
     * failed, and 2 shows a notice that there are no more comments.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    initCommentAdapter();
                    // Clearing the text fires the TextWatcher, which disables the button and sets
                    // its idle background; the next line enables it again while keeping that
                    // background.
                    et_inputcomment.setText("");
                    send_comment.setEnabled(true);
                    // step0, 取消dialog
                    ViewUtil.cancleLoadingDialog();

                    // Returns to plain-comment mode after every message 0, including the one that
                    // follows a reply.
                    if (tag) {
                        tag = false;
                    }
                    break;
                case 1:
                    ViewUtil.cancleLoadingDialog();
                    ViewUtil.show(getString(R.string.service_err));
                    break;
                case 2:
                    ViewUtil.show("已经没有更多的评论了");
                default:
                    break;

            }
            super.handleMessage(msg);
        }

    };

    //CommentAdapter评论适配器
    public class CommentAdapter extends BaseAdapter {
        /**
         * The activity's commentList itself, assigned directly, so its inserts and clears show up
         * here after a notify.
         */
        private List<Comment> list;
        private Context context;

        /**
         * A loader separate from the activity's, with its own loading placeholder for avatars.
         */
        final private BitmapUtils bitmapUtils;

        public CommentAdapter(List<Comment> list, Context context) {
            this.list = list;
            this.context = context;

            bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai);
            //LisView 图片显示优化
            comment_lv.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return list != null ? list.size() : 0;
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
            // Recycled rows carry their ViewHolder in the view tag, so inflation and the
            // findViewById lookups happen only for new rows.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_comment_item_01, null);
                viewHolder.iv_userphoto_1 = (CircleImageView) convertView.findViewById(R.id.iv_comment_photo_1);
                viewHolder.btn_reply = (ImageButton) convertView.findViewById(R.id.btn_replycomment);
                viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

                viewHolder.tv_created = (TextView) convertView.findViewById(R.id.tv_comment_created);
                viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_comment_username);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //设置图片
            String imgUrl = comment.getHeadImg();
            // A null or empty avatar URL gets the bundled default picture; setting it also
            // replaces any image left in a recycled row.
            if (imgUrl != null && !imgUrl.equals("")) {
                //加载网络图片
                bitmapUtils.display(viewHolder.iv_userphoto_1, imgUrl);
            } else {
                viewHolder.iv_userphoto_1.setImageResource(R.mipmap.shezhi_touxiang);
            }
            viewHolder.tv_comment.setText(comment.getContent());

            viewHolder.tv_username.setText(comment.getSenderName());

            String commentTime = comment.getCommentTime();
            if (!TextUtils.isEmpty(commentTime)) {
                // Only the first 16 characters of the time string are shown.
                viewHolder.tv_created.setText(commentTime.substring(0, 16) + "");
            }
            /**
             * 回复评论按钮
             */
            viewHolder.btn_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rl_inputcomment.setFocusable(false);

                    // The listener is set again on every bind, so a recycled row reports its
                    // current position; the send button reads tag and mPosition on the next send.
                    tag = true;
                    mPosition = position;

                    imm.showSoftInput(et_inputcomment, InputMethodManager.SHOW_FORCED);
                    // The hint names who the reply goes to; the TextWatcher clears it once text is
                    // typed.
                    et_inputcomment.setHint("回复" + comment.getSenderName());
                    send_comment.setFocusable(true);
                }
            });

            return convertView;
        }

        class ViewHolder {
            CircleImageView iv_userphoto_1;

            ImageButton btn_reply;
            TextView tv_comment;
            TextView tv_username;
            TextView tv_created;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener; it closes the screen.
        switch (v.getId()) {
            case R.id.iv_pd_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        if (mCnt.checkNetworkState(this)) {
            // Both lists are emptied and the list is redrawn before page 1 is fetched again, so
            // old and new pages never mix.
            if (commentList != null) {
                commentList.clear();
            }
            if (totalList != null) {
                totalList.clear();
            }
            initCommentAdapter();
            skip = 1;
            // 下拉刷新操作
            getComment();
            // Reports success right after the request is sent, before its reply arrives.
            pullToRefreshLayout.refreshFinish(0);
        } else {
            // When offline, the spinner is ended with code 1 after 2000 ms through mHandler, and
            // the list is left as it was.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 千万别忘了告诉控件刷新失败啦
                    pullToRefreshLayout.refreshFinish(1);
                }
            }, 2000);
            ViewUtil.show(getString(R.string.pleaseconnnetwork));
        }
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        if (mCnt.checkNetworkState(this)) {
            // The page is advanced before fetching, e.g. from 1 to 2 on the first load-more; the
            // new page is appended to commentList.
            skip++;
            getComment();
            // Reports success as soon as the request is sent, not when its reply arrives.
            pullToRefreshLayout.loadmoreFinish(0);
        } else {
            // When offline, skip is not changed, so the next attempt asks for the same page.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 千万别忘了告诉控件加载失败啦
                    pullToRefreshLayout.loadmoreFinish(1);
                }
            }, 2000);
            ViewUtil.show(getString(R.string.pleaseconnnetwork));
        }
    }
}
