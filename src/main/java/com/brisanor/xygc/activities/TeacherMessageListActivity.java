/*
 * Lists the teachers who have messages for the current user, and passes the adapter the
 * ProblemMessage list from the "pm" extra along with the teachers. When the network is up,
 * getTeacherList queries by user id on a worker thread, replaces mList with the parsed teachers
 * and posts message 0. Any failure, empty reply or lack of network posts message 2 instead, which
 * shows the empty notice. Tapping a row opens InterlocutionActivity for that teacher with a
 * request code, and onActivityResult clears the adapter's new-message marks and refreshes it when
 * the matching result comes back.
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
import com.brisanor.xygc.adapters.TeacherMessageAdapter;
import com.brisanor.xygc.entities.ProblemMessage;
import com.brisanor.xygc.entities.TeacherInfo;
import com.brisanor.xygc.utils.Code;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TeacherMessageListActivity extends Activity {

    private ImageView mIv_back;
    private TextView mTv_title;
    private ListView mLv;
    /**
     * Replaced by the worker thread with the parsed teachers before message 0 is sent, so the
     * adapter created in that handler call is built over the new list.
     */
    private List<TeacherInfo> mList;
    private ConnectionNetWork mCt;
    private TextView mTv_noattention;
    private TeacherMessageAdapter mAdapter;
    /**
     * Passed to the adapter exactly as received from the intent.
     */
    private List<ProblemMessage> pmList;
    /**
     * 0 means teachers were loaded: the adapter is built or refreshed and the empty notice is
     * hidden. 2 covers every failed or empty result (no network, null response, errCode or empty
     * data) and shows the empty notice. Case 1 leaves the loading dialog open and shows the notice only when
     * mList is empty.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ViewUtil.cancleLoadingDialog();
                    initAdapter();
                    mTv_noattention.setVisibility(View.GONE);
                    break;
                case 1:
                    // Shows the notice only while no teachers are loaded, and leaves the list as
                    // it is otherwise.
                    if (mList.size() == 0) {
                        mTv_noattention.setVisibility(View.VISIBLE);
                        mTv_noattention.setText("目前您还没有消息");
                    }
                    break;
                case 2:
                    ViewUtil.cancleLoadingDialog();
                    mTv_noattention.setVisibility(View.VISIBLE);
                    mTv_noattention.setText("目前您还没有消息");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attentionandfan);
        //状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //显示loading
        ViewUtil.showLoadingDialog(this, null);
        // The intent's extra replaces this empty list. When the intent has no "pm" extra,
        // getSerializableExtra returns null.
        pmList = new ArrayList<ProblemMessage>();
        if (getIntent() != null) {
            //获得ProblemMessage集合
            pmList = (List<ProblemMessage>) getIntent().getSerializableExtra("pm");
        }
        mCt = new ConnectionNetWork();
        mList = new ArrayList<TeacherInfo>();
        initView();
        initEvent();
        //判断网络
        if (mCt.checkNetworkState(this)) {
            //获得有消息的老师列表
            getTeacherList();
        } else {
            // Sending message 2 directly closes the loading dialog and shows the empty notice
            // without making a request.
            mHandler.sendMessage(mHandler.obtainMessage(2));
        }
    }

    private void initView() {
        mIv_back = (ImageView) findViewById(R.id.iv_attention_back);
        mLv = (ListView) findViewById(R.id.lv_attention);
        mTv_title = (TextView) findViewById(R.id.tv_title_name);
        mTv_noattention = (TextView) findViewById(R.id.tv_noattention);
        mTv_title.setText("我的消息");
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
                //跳转到该老师对应的课堂
                Intent intent = new Intent(TeacherMessageListActivity.this, InterlocutionActivity.class);
                // position indexes mList, the list the adapter was built with in initAdapter.
                intent.putExtra("teacherId", mList.get(position).getTeacherId());
                // Request code REQ_READMES is matched in onActivityResult.
                startActivityForResult(intent, Code.REQ_READMES);
            }
        });
    }

    //初始化adapter
    private void initAdapter() {
        if (mAdapter == null) {
            // The adapter is created here only after mList holds the parsed teachers, because
            // message 0 is sent after the assignment.
            mAdapter = new TeacherMessageAdapter(this, mList, mLv, pmList);
            mLv.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    //获得老师或者导师信息
    private void getTeacherList() {
        new Thread() {
            @Override
            public void run() {
                //根据当前用户的Id查询有消息的老师集合
                JSONObject teacherJson = MyApp.resource.doFilterSearch("problemmessage_tab",
                        "allTeacher/" + MyApp.user.getId());
                if (teacherJson != null) {//没有发生错误
                    if (!teacherJson.toJSONString().contains("errCode")) {
                        // A reply with no data field fails here, because toString is called on the
                        // value of get("data").
                        String teacherStr = teacherJson.get("data").toString();
                        // An empty string or the literal text [] means no teacher has messages,
                        // and leads to message 2.
                        if (!TextUtils.isEmpty(teacherStr) && !"[]".equals(teacherStr)) {
                            //json数据不为空
                            mList = JSON.parseArray(teacherStr, TeacherInfo.class);
                            mHandler.sendMessage(mHandler.obtainMessage(0));
                        } else {//没有消息
                            mHandler.sendMessage(mHandler.obtainMessage(2));
                        }
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(2));
                    }
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(2));
                }
                super.run();
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a return with result code RESP_READMES refreshes the list, and any other result
        // leaves it as it is. If the adapter was never built, initAdapter creates it here.
        if (requestCode == Code.REQ_READMES && resultCode == Code.RESP_READMES) {
            //从课堂返回当前页面，刷新适配器
            if (mAdapter != null) {
                mAdapter.clearNewMessages();
            }
            initAdapter();
        }
        // The base method still runs for every request and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
