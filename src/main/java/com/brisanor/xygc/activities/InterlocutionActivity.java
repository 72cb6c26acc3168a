/*
 * Shows a question-and-answer conversation between the logged-in user and one teacher. A non-empty
 * teacher id on MyApp.user selects the teacher side, which answers, and otherwise the user side,
 * which asks. onCreate takes the other party's id from the intent, and getMessage then loads the
 * history and the newest messages on a worker thread. It also marks the other party's newest
 * messages read and posts the merged list to mHandler. Sending trims the input and disables the
 * button while insertInterlocution creates the record, which comes back through the same handler.
 * mList is changed only inside the handler, on the main thread, and the adapter shows that same
 * list object.
 */
package com.brisanor.xygc.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.brisanor.xygc.R;
import com.brisanor.xygc.entities.ProblemMessage;
import com.brisanor.xygc.utils.Code;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.FilterUtil;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.utils.SystemBarTintManager;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师和我的对话界面
 */
public class InterlocutionActivity extends Activity implements View.OnClickListener {

    //返回，发送
    private ImageView mIv_back;
    /**
     * The text watcher enables this when the input is non-empty, and handler message 0 enables it
     * again after a load or a send.
     */
    private Button mBtn;
    private EditText mEt;
    private TextView mTv_title, mTv_nocontent;
    private ListView mLv;
    private ConnectionNetWork mCnt;
    private SharedPreferences mSp;
    /**
     * The conversation in display order. The adapter keeps this same reference, so
     * notifyDataSetChanged shows whatever the handler has added.
     */
    private List<ProblemMessage> mList;
    private InputMethodManager imm;
    private BitmapUtils bitmapUtils;

    /**
     * These are the other party's ids from the intent: userId is used on the teacher side and
     * teacherId on the user side. content holds the trimmed text of the last send and is read
     * later by the insert thread.
     */
    private String teacherId, userId, content;
    /**
     * Message codes: 0 carries fetched messages (a list) or a sent one, which are added to the
     * list here on the main thread, then the list is refreshed and send re-enabled; 1 means the
     * server answered with errCode; 2 means a send got no response at all, which is reported to
     * the user as an emoji warning.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ViewUtil.cancleLoadingDialog();
                    // Fetched messages go in front of any message sent meanwhile; a sent message
                    // goes at the end.
                    if (msg.obj instanceof ProblemMessage) {
                        mList.add((ProblemMessage) msg.obj);
                    } else {
                        mList.addAll(0, (List<ProblemMessage>) msg.obj);
                    }
                    initAdapter();
                    mBtn.setEnabled(true);
                    if (mList.size() == 0) {
                        mTv_nocontent.setVisibility(View.VISIBLE);
                    } else {
                        mTv_nocontent.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    ViewUtil.cancleLoadingDialog();
                    ViewUtil.show(R.string.service_err);
                    break;
                case 2:
                    ViewUtil.cancleLoadingDialog();
                    ViewUtil.show("请不要在提问或回答中带有表情！");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Views and listeners are set up before any data arrives. The network check then decides
     * between a real fetch and an immediate empty result.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interlocution);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        //状态栏着色
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.color_1081e1);
        // Each id is taken only when its extra is non-empty. Otherwise the field keeps its
        // previous value, which is null in a fresh activity.
        if (getIntent() != null) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("teacherId"))) {
                teacherId = getIntent().getStringExtra("teacherId");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("userId"))) {
                userId = getIntent().getStringExtra("userId");
            }
        } else {
            finish();
        }
        ViewUtil.showLoadingDialog(this, null);
        mSp = getSharedPreferences("config", Context.MODE_PRIVATE);
        mList = new ArrayList<ProblemMessage>();
        mCnt = new ConnectionNetWork();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai1);
        initView();
        initEvent();
        if (mCnt.checkNetworkState(this)) {
            getMessage();
            //把当前的"提问"消息变成已读
            SharedPreferences.Editor editor = mSp.edit();
            editor.putString("isHint", "0");
            editor.commit();
            sendRecevier();
        } else {
            // Offline, an empty list goes through message 0. This closes the loading dialog and
            // shows the no-content text, just as an empty fetch would.
            mHandler.sendMessage(mHandler.obtainMessage(0, new ArrayList<ProblemMessage>()));
        }
    }

    /**
     * 使状态栏透明
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Only the translucent-status bit is changed, and every other window flag is kept. With on
        // it is OR-ed in; with off it is cleared by AND-ing with its complement.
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

    private void initView() {
        mIv_back = (ImageView) findViewById(R.id.iv_interlocution_back);
        mTv_title = (TextView) findViewById(R.id.tv_interlocution_title);
        mTv_nocontent = (TextView) findViewById(R.id.tv_nocontent);
        mLv = (ListView) findViewById(R.id.lv_interlocution);
        mEt = (EditText) findViewById(R.id.et_input_interlocution);
        mBtn = (Button) findViewById(R.id.btn_send_interlocution);
        // 设置输入过滤
        mEt.setFilters(new InputFilter[]{FilterUtil.inputFilter});
        // The title and hint follow the same teacher-or-user test used by getMessage and
        // insertInterlocution.
        if (!TextUtils.isEmpty(MyApp.user.getTeacherId())) {
            mTv_title.setText("我的回答");
            mEt.setHint("我来回答");
        } else {
            mTv_title.setText("我的问题");
            mEt.setHint("我要提问");
        }
        mLv.smoothScrollToPosition(mLv.getCount() - 1);
    }

    private void initEvent() {
        mIv_back.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //关闭软键盘
                imm.hideSoftInputFromWindow(mEt.getWindowToken(), 0);
            }
        });
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field disables sending and sets the inactive background. Any text
                // enables it and clears the hint. Clearing the field after a send passes through
                // this branch again.
                if (s.length() <= 0) {
                    mBtn.setBackgroundResource(R.drawable.shape_comment_btn);
                    mBtn.setEnabled(false);
                } else {
                    mBtn.setBackgroundResource(R.drawable.shape_comment_btn_2);
                    mEt.setHint("");
                    mBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 加载数据
     */
    private void initAdapter() {
        // The adapter is built once, on the first result, because its constructor also installs
        // the scroll listener. Later results only notify it.
        if (mInterlocutionAdapter == null) {
            mInterlocutionAdapter = new InterlocutionAdapter(mList, this);
            mLv.setAdapter(mInterlocutionAdapter);
        } else {
            mInterlocutionAdapter.notifyDataSetChanged();
        }
        // This selects the last row so the newest message is visible after every load or send.
        mLv.setSelection(mList.size() - 1);
    }

    /**
     * 获取老师和用户对话记录
     */
    private void getMessage() {
        // The lookup runs on a worker thread because it makes several blocking server calls. The
        // lists start empty, so a failed query adds nothing. Both requests use the user id first
        // and the teacher id second. For example, a teacher with teacher id T viewing user U reads
        // "allProblemMessage2/U/T" for the history and "allProblemMessage/U/T" for the newest
        // messages.
        new Thread() {
            public void run() {
                String substr = "";
                String substr_new = "";
                List<ProblemMessage> historyList = new ArrayList<ProblemMessage>();
                List<ProblemMessage> newList = new ArrayList<ProblemMessage>();
                if (!TextUtils.isEmpty(MyApp.user.getTeacherId())) {
                    //老师所有历史提问
                    substr = "allProblemMessage2/" + userId + "/" + MyApp.user.getTeacherId();
                    //最新提问
                    substr_new = "allProblemMessage/" + userId + "/" + MyApp.user.getTeacherId();
                } else {
                    //我对老师的所有历史对话
                    substr = "allProblemMessage2/" + MyApp.user.getId() + "/" + teacherId;
                    //最新回答
                    substr_new = "allProblemMessage/" + MyApp.user.getId() + "/" + teacherId;
                }
                JSONObject result = MyApp.resource.doFilterSearch("problemmessage_tab", substr);
                // A response whose JSON text contains errCode anywhere counts as a failure. It
                // leaves that part of the list empty without any error message.
                if (result != null && !result.toString().contains("errCode")) {
                    String data = result.getString("data").toString();
                    // Parsing is skipped for an empty or "[]" data string, so the list stays empty
                    // and non-null.
                    if (!TextUtils.isEmpty(data) && !"[]".equals(data)) {
                        historyList = JSON.parseArray(data, ProblemMessage.class);
                    }
                }
                JSONObject object = MyApp.resource.doFilterSearch("problemmessage_tab", substr_new);
                if (object != null && !object.toString().contains("errCode")) {
                    String data = object.getString("data").toString();
                    if (!TextUtils.isEmpty(data) && !"[]".equals(data)) {
                        //已经拿到最新聊天记录,但要判断已读还是未读,把未读的改成已读
                        newList = JSON.parseArray(data, ProblemMessage.class);
                        // Each newest message written by the other party gets its own
                        // "update/<id>" request. The requests run one after another on this
                        // thread, and their results are ignored.
                        for (int i = 0; i < newList.size(); i++) {
                            //如果是老师登陆,设置全部问题为已读
                            if (!TextUtils.isEmpty(MyApp.user.getTeacherId())) {
                                if ("question".equals(newList.get(i).getType_col())) {
                                    MyApp.resource.doFilterSearch("problemmessage_tab", "update/" + newList.get(i).getId());
                                }
                                //如果是普通用户，设置全部回答为"已读"
                            } else {
                                if ("answer".equals(newList.get(i).getType_col())) {
                                    MyApp.resource.doFilterSearch("problemmessage_tab", "update/" + newList.get(i).getId());
                                }
                            }
                        }
                    }
                }
                // Newest messages follow the history. Message 0 is always posted, even if both
                // queries failed, so the loading dialog is always closed.
                historyList.addAll(newList);
                mHandler.sendMessage(mHandler.obtainMessage(0, historyList));
                super.run();
            }
        }.start();

    }

    /**
     * 插入对话内容
     */
    private void insertInterlocution() {
        // The sender's side decides which ids fill userId and teacherId and whether type_col is
        // answer or question. These are the same fields the read-marking loop tests.
        new Thread() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                if (!TextUtils.isEmpty(MyApp.user.getTeacherId())) {
                    object.put("userId", userId);
                    object.put("teacherId", MyApp.user.getTeacherId());
                    object.put("type_col", "answer");
                } else {
                    object.put("userId", MyApp.user.getId());
                    object.put("teacherId", teacherId);
                    object.put("type_col", "question");
                }
                // A new message starts with isCheck_col false.
                object.put("isCheck_col", false);
                object.put("content_col", content);
                // On success the created record is parsed and appended by handler case 0. An
                // errCode reply becomes message 1, and a null reply becomes message 2.
                JSONObject res = MyApp.resource.createObject("problemmessage_tab/", object);
                if (res != null) {
                    if (!res.toString().contains("errCode")) {
                        ProblemMessage problemMessage = JSON.parseObject(res.toJSONString(), ProblemMessage.class);
                        mHandler.sendMessage(mHandler.obtainMessage(0, problemMessage));
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(1));
                    }
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(2));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 发送广播
     */
    private void sendRecevier() {
        // The broadcast carries a "message" extra of "0". The receiver picks it up by the action
        // string.
        Intent broadcase = new Intent();
        broadcase.setAction("com.brisanor.xygc.activities.HomeActivity.MyReceiver");
        Bundle bundle = new Bundle();
        bundle.putString("message", "0");
        broadcase.putExtras(bundle);
        sendBroadcast(broadcase);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_interlocution_back:
                // Result code RESP_READMES is set before finish so the caller receives it on every
                // exit path.
                this.setResult(Code.RESP_READMES);
                finish();
                break;
            case R.id.btn_send_interlocution:
                // Trimming means input made only of whitespace sends nothing and stays in the
                // field.
                content = mEt.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    insertInterlocution();
                    // Disabling before the worker returns stops a second tap from starting another
                    // insert.
                    mBtn.setEnabled(false);
                    //关闭软键盘
                    imm.hideSoftInputFromWindow(mEt.getWindowToken(), 0);
                    mEt.setText("");
                }
                break;
        }
    }

    /**
     * 点击手机的返回键跳转
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the RESP_READMES result before finishing, then still passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(Code.RESP_READMES);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 对话适配器
     */
    private InterlocutionAdapter mInterlocutionAdapter;

    /**
     * The adapter is an inner class because it installs its scroll listener on the activity's mLv.
     * Its own BitmapUtils uses a different loading image from the activity's instance.
     */
    public class InterlocutionAdapter extends BaseAdapter {

        private List<ProblemMessage> list;
        private Context context;
        private BitmapUtils bitmapUtils;

        public InterlocutionAdapter(List<ProblemMessage> list, Context context) {
            this.list = list;
            this.context = context;
            bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai);
            // PauseOnScrollListener pauses image loading while the list scrolls or flings and
            // resumes it when the list stops.
            mLv.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of throwing.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id, because messages are only shown here and never
            // looked up by id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProblemMessage problemMessage = list.get(position);
            ViewHolder viewHolder;
            // Rows are inflated once and their child views cached in a ViewHolder tag. Recycled
            // views reuse them, so every field is set again below.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_interlocution_item, null);
                viewHolder.iv_userphoto_1 = (CircleImageView) convertView.findViewById(R.id.iv_interlocution_photo_1);
                viewHolder.tv_interlocution = (TextView) convertView.findViewById(R.id.tv_interlocution);
                viewHolder.tv_created = (TextView) convertView.findViewById(R.id.tv_interlocution_created);
                viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_interlocution_username);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String imgurl_teacher = problemMessage.getTeacherPhoto_col();
            // An answer row takes the teacher's photo, and every other type takes the user's
            // photo.
            String imgUrl = "answer".equals(problemMessage.getType_col()) ? imgurl_teacher : problemMessage.getPhoto_col();
            // Only a non-empty photo of the row's sender triggers a network load. Answer rows
            // show the teacher photo, other rows the user photo; an empty one shows the default
            // avatar.
            if (imgUrl != null && !imgUrl.equals("")) {
                if ("answer".equals(problemMessage.getType_col())) {
                    bitmapUtils.display(viewHolder.iv_userphoto_1, imgurl_teacher);
                } else {
                    bitmapUtils.display(viewHolder.iv_userphoto_1, imgUrl);
                }
            } else {
                viewHolder.iv_userphoto_1.setImageResource(R.mipmap.shezhi_touxiang);
            }
            viewHolder.tv_interlocution.setText(problemMessage.getContent_col());
            // The name shown follows the same rule as the photo: the teacher's name for answers,
            // the user's nickname otherwise.
            if ("answer".equals(problemMessage.getType_col())) {
                viewHolder.tv_username.setText(problemMessage.getTeacherName_col());
            } else {
                viewHolder.tv_username.setText(problemMessage.getNickname_col());
            }
            // Dates longer than 16 characters are cut to their first 16. A 19-character value
            // keeps characters 0 to 15, and shorter values are shown unchanged.
            if (problemMessage.getDate_col().length() > 16) {
                viewHolder.tv_created.setText("" + problemMessage.getDate_col().substring(0, 16));
            } else {
                viewHolder.tv_created.setText("" + problemMessage.getDate_col());
            }
            return convertView;
        }

        class ViewHolder {
            CircleImageView iv_userphoto_1;
            TextView tv_interlocution;
            TextView tv_username, tv_created;
        }
    }


}
