/*
 * Hosts four screens as pages of a swipeable pager with a four-item bottom menu, and keeps the
 * pager, the menu highlight and the per-tab hint dots in step. Each screen is a full activity
 * started through a LocalActivityManager, and that activity's decor view becomes one pager page.
 * This is why initActivities must fill the page list before initView builds the adapter from it.
 * Swipes go through pageListener and taps through onClick; both clear every tab with resetBtnBg
 * and then highlight one with selectIndex, which also clears that tab's stored hint flag. A
 * broadcast can close the screen or relight hints, and on start a version check may offer a
 * download.
 */
package com.brisanor.xygc.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.MenuAdpater;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.service.UpdateService;
import com.brisanor.xygc.utils.AppInfoUtil;
import com.brisanor.xygc.utils.ConnectionNetWork;
import com.brisanor.xygc.utils.Constant;
import com.brisanor.xygc.utils.Exit;
import com.brisanor.xygc.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements View.OnClickListener{

	private ViewPager mVp;
	private LinearLayout mLl_buttom_menu;
	private LinearLayout mLl_home;
	private LinearLayout mLl_to;
	private LinearLayout mLl_cm;
	private LinearLayout mLl_pac;

	private ImageView mIv_home;
	private ImageView mIv_to;
	private ImageView mIv_cm;
	private ImageView mIv_pac;

	private TextView mTv_home;
	private TextView mTv_to;
	private TextView mTv_cm;
	private TextView mTv_pac;

	private List<View> list;
	private LocalActivityManager lam;
	private ImageView mIv_home_hint;
	private ImageView mIv_xiqu_hint;
	private ImageView mIv_yiyao_hint;
	private ImageView mIv_shuhua_hint;
	private int mVersionCode;
	private int newVerCode;
	private SharedPreferences mSp;
	private HttpUtils httpUtils;
	private BroadcastReceiver broadcastreciver;
	private  Exit exit;
	private ConnectionNetWork  connectionNetWork;
	/**
	 * Callbacks post codes here so that dialogs and toasts run on the thread that built this
	 * handler, which is the main thread during activity construction. Code 2 offers an update, 3
	 * reports a failed request and 4 reports a response that could not be parsed; other codes are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {				
			switch (msg.what)
			{	
			case 2:
				                      
				showUpdateDialog();
				break;
			case 3:
				ViewUtil.show("服务器连接异常");
				break;
			case 4:
				ViewUtil.show("程序运行异常");
				break;
			}
			super.handleMessage(msg);
		}
	};

	private int mPosition;
	private MenuAdpater menuAdpater;
     //ViewPager 的监听器
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// A swipe lands here, and clearing all four tabs first leaves exactly one highlighted
			// after selectIndex. A tap also reaches this listener once setCurrentItem changes the
			// page, so the reset and highlight simply run twice with the same result.
			resetBtnBg();
			switch (position)
			{
			case 0:
				selectIndex(0);
				break;
			case 1:
				selectIndex(1);
				break;
			case 2:
				selectIndex(2);
				break;
			case 3:
				selectIndex(3);
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content, hence this call
		// comes ahead of everything else.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除系统标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);    //透明状态栏
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//软键盘遮挡输入框
		// The private "config" preferences hold the three hint flags that initView reads and
		// selectIndex clears.
		mSp = getSharedPreferences("config", MODE_PRIVATE);
		
		// The receiver listens for an app-defined action and stays registered until onDestroy, so
		// messages can arrive while any tab is showing.
		broadcastreciver = new MyReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.brisanor.xygc.activities.MainActivity.MyReceiver");
		registerReceiver(broadcastreciver, intentfilter);
		
	    httpUtils = HttpUtils.getInstance();            //实例化HttpUtils
		list = new ArrayList<View>();
		// Kept for comparison with the server's verCode in checkUpdateApp.
		mVersionCode = AppInfoUtil.getAppVersionCode(this, getPackageName()); //获取客户端版本号 
		connectionNetWork = new ConnectionNetWork();    //检查网络连接
		exit = new Exit(); 
		// Order matters: initActivities fills list with the four page views before initView hands
		// that list to the adapter, and initView must bind the menu views before selectIndex
		// paints them.
		initActivities(savedInstanceState);  
		initView();                                     //初始化控件
		initEvent();                                    //初始化监听
		selectIndex(0);                                 //选中首页  给首页加背景  
		// When offline the update check is skipped entirely, and nothing in this class repeats it
		// later.
		if(connectionNetWork.checkNetworkState(this)){
		checkUpdateApp();                               //升级
		}
	}

	/**
	 * 初始化view
	 */
	private void initView()
	{   
		mVp = (ViewPager) findViewById(R.id.vp);
		mLl_buttom_menu = (LinearLayout) findViewById(R.id.ll_buttom_menu);
		mLl_home = (LinearLayout) findViewById(R.id.ll_menu_home);
		mLl_to = (LinearLayout) findViewById(R.id.ll_menu_xiqu);
		mLl_cm = (LinearLayout) findViewById(R.id.ll_menu_yiyao);
		mLl_pac = (LinearLayout) findViewById(R.id.ll_menu_shuhua);
		mIv_home = (ImageView) findViewById(R.id.iv_menu_home);
		mIv_to = (ImageView) findViewById(R.id.iv_menu_xiqu);
		mIv_cm = (ImageView) findViewById(R.id.iv_menu_yiyao);
		mIv_pac = (ImageView) findViewById(R.id.iv_menu_shuhua);
		mTv_home = (TextView) findViewById(R.id.tv_home);
		mTv_to = (TextView) findViewById(R.id.tv_xiqu);
		mTv_cm = (TextView) findViewById(R.id.tv_yiyao);
		mTv_pac = (TextView) findViewById(R.id.tv_shuhua);
		mIv_home_hint = (ImageView) findViewById(R.id.iv_home_hint);
		mIv_xiqu_hint = (ImageView) findViewById(R.id.iv_xiqu_hint);
		mIv_yiyao_hint = (ImageView) findViewById(R.id.iv_yiyao_hint);
		mIv_shuhua_hint = (ImageView) findViewById(R.id.iv_shuhua_hint);
		// A hint dot shows only when its stored value is exactly "1". The xiqu flag defaults to
		// empty, so on a fresh install its dot stays hidden until a broadcast "2" shows it. The
		// yiyao and shuhua flags default to "1", so those dots start visible.
		String xh = mSp.getString("xiquhint", "");
		if ("1".equals(xh)) {
			mIv_xiqu_hint.setVisibility(View.VISIBLE);
		}
		String yh = mSp.getString("yiyaohint", "1");
		if ("1".equals(yh)) {
			mIv_yiyao_hint.setVisibility(View.VISIBLE);
		}
		String sh = mSp.getString("shuhuahint", "1");
		if ("1".equals(sh)) {
			mIv_shuhua_hint.setVisibility(View.VISIBLE);
		}
		// The adapter receives the already filled page list, and pages 0–3 follow the order in
		// which initActivities added home, xiqu, yiyao and shuhua.
		menuAdpater = new MenuAdpater(list);
		mVp.setAdapter(menuAdpater);
		mVp.setOnPageChangeListener(pageListener);
	
	}
     /**
      *  初始化 按钮监听事件
      */
	public void initEvent()
	{
		mLl_home.setOnClickListener(this);
		mLl_to.setOnClickListener(this);
		mLl_cm.setOnClickListener(this);
		mLl_pac.setOnClickListener(this);
	}
	
	/**
	 * 嵌入activity到ViewPager
	 */ 
	private void initActivities(Bundle bundle)
	{   
		// The second argument puts the manager in single mode, so only one embedded activity is
		// resumed at a time. dispatchCreate with the saved bundle has to run before any
		// startActivity call.
		lam = new LocalActivityManager(this, true);
		lam.dispatchCreate(bundle);
		
		// 首页
		Intent hIntent = new Intent(this, HomeActivity.class);
		// Each id string names one embedded activity within the manager; only its window's decor
		// view is kept, as the page at this index.
		View hView = lam.startActivity("HomeActivity", hIntent).getDecorView();
		list.add(hView);

		// 教学-习曲
		Intent tIntent = new Intent(this, TraditionalOperaActivity.class);
		View tView = lam.startActivity("TraditionalOperaActivity", tIntent).getDecorView();
		list.add(tView);

		// 医药
		Intent cIntent = new Intent(this, ChineseMedicineActivity.class);
		View cView = lam.startActivity("ChineseMedicineActivity", cIntent).getDecorView();
		list.add(cView);

		// 书画-发现
		Intent pIntent = new Intent(this, DiscoveryActivity.class);
		View pView = lam.startActivity("DiscoveryActivity", pIntent).getDecorView();
		list.add(pView);
	}

	@SuppressLint("NewApi")
	public void resetBtnBg() {

		// Puts every tab back to its unselected icon and grey text. Callers run this before
		// selectIndex, because selectIndex only paints the chosen tab and never clears the others.
		mIv_home.setBackground(this.getResources().getDrawable(R.mipmap.souye01));
		mTv_home.setTextColor(this.getResources().getColor(R.color.color_828080));

		mIv_to.setBackground(this.getResources().getDrawable(R.mipmap.xueyi01));
		mTv_to.setTextColor(this.getResources().getColor(R.color.color_828080));

		mIv_cm.setBackground(this.getResources().getDrawable(R.mipmap.jioaliu01));
		mTv_cm.setTextColor(this.getResources().getColor(R.color.color_828080));
		
		mIv_pac.setBackground(this.getResources().getDrawable(R.mipmap.faxian01));
		mTv_pac.setTextColor(this.getResources().getColor(R.color.color_828080));
	}

	/**
	 * 根据手指滑动的到的position和点击切换的
	 * @param position
	 */
	@SuppressLint("NewApi") 
	public void selectIndex(int position) {
		// Switching to tab 1, 2 or 3 also writes "0" to that tab's hint key and hides its dot, so
		// the dot stays off across restarts until a broadcast turns it on again. Tab 0 has no hint
		// flag, and values outside 0–3 only record the position.
		mPosition = position;
		switch (position) {
		case 0:
			mIv_home.setBackground(this.getResources().getDrawable(R.mipmap.souye02));
			mTv_home.setTextColor(this.getResources().getColor(R.color.color_1081e1));
			break;
		case 1:
			SharedPreferences.Editor editor1 = mSp.edit();
			editor1.putString("xiquhint", "0");
			editor1.commit();
			mIv_xiqu_hint.setVisibility(View.GONE);
			mIv_to.setBackground(this.getResources().getDrawable(R.mipmap.xueyi02));
			mTv_to.setTextColor(this.getResources().getColor(R.color.color_1081e1));
			break;
		case 2:
			SharedPreferences.Editor editor = mSp.edit();
			editor.putString("yiyaohint", "0");
			editor.commit();
			mIv_yiyao_hint.setVisibility(View.GONE);
			mIv_cm.setBackground(this.getResources().getDrawable(R.mipmap.jiaoliu02));
			mTv_cm.setTextColor(this.getResources().getColor(R.color.color_1081e1));
			break;
		case 3:
			SharedPreferences.Editor editor2 = mSp.edit();
			editor2.putString("shuhuahint", "0");
			editor2.commit();
			mIv_shuhua_hint.setVisibility(View.GONE);
			mIv_pac.setBackground(this.getResources().getDrawable(R.mipmap.faxian02));
			mTv_pac.setTextColor(this.getResources().getColor(R.color.color_1081e1));
			break;
		}
	}
	
    /**
     *  弹框告知用户更新 
     */
	protected void showUpdateDialog() {
		// Shown from the handler's code 2. Choosing update starts UpdateService with a fixed APK
		// address under the extra "downloadUrl". Declining only dismisses the dialog and records
		// nothing, so the next launch asks again while the server version is still newer.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本更新提醒！");
		// 添加一个确定按钮
		builder.setPositiveButton("立即更新",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 获取最新的版本地址
						String apkurl = "http://www.server.example:8080/gc_app_download/xygc.apk";
						Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
						updateIntent.putExtra("downloadUrl", apkurl);
						startService(updateIntent);// 启动服务更新
					}
				});
		// 添加取消按钮
		builder.setNegativeButton("暂不更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 关闭对话框
						dialog.dismiss();
					}
				});
		// 让对话框显示出来
		builder.show();

	}
	
	/**
	 *   获取服务器端最新版本去 
	 */
	private void checkUpdateApp() {
		// The server must answer with a JSON array whose first object carries an integer verCode.
		// For example, with verCode 5 and an installed version code of 4, code 2 is sent and the
		// dialog appears; with 4 or lower the callback returns without sending anything.
		String url="http://www.server.example:8080/gc_app_download/ver.json";
		final Message message = Message.obtain();
		httpUtils.serverHttpCallBack(Constant.GET_REQUEST,url, null, new HttpCallBack() {
				@Override
				public void onHttpCallBack(int result, String data){
					// A non-zero result is treated as a failed request and sends code 3. An empty
					// array or a missing verCode throws JSONException inside the try and sends
					// code 4.
					if(result == 0){
					JSONObject object;
					try {
						JSONArray array = new JSONArray(data);
						object = array.getJSONObject(0);
						newVerCode =object.getInt("verCode");			
						if (newVerCode<=mVersionCode) {
							return;// 不需要升级
						}
						message.what = 2;  //需要升级
					} catch (JSONException e) {
						e.printStackTrace();
						message.what = 4;  //程序运行异常
					}
						}else{
							message.what = 3;// 服务器连接异常
						}
						mHandler.sendMessage(message);	
				}
			});
	}
	
	@SuppressLint("NewApi") 
	@Override
	public void onClick(View v) {
		// Clears all tabs, highlights the tapped one and then moves the pager. Ids not handled by
		// this switch leave every tab cleared.
		resetBtnBg(); 
		switch (v.getId()) {
		case R.id.ll_menu_home:  //首页
			selectIndex(0);
			mVp.setCurrentItem(0);
			break;
		case R.id.ll_menu_xiqu:  //学艺
			selectIndex(1);
			mVp.setCurrentItem(1);
			break;
		case R.id.ll_menu_yiyao:   //交流
			selectIndex(2);
			mVp.setCurrentItem(2);
			break;
		case R.id.ll_menu_shuhua:  //发现
			selectIndex(3);
			mVp.setCurrentItem(3);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(broadcastreciver);
		// The tab activities get their onStop and onDestroy only through the manager.
		lam.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press only warns and arms exit, then returns without calling super, so
		// the activity stays open. A press while exit.isExit() is true finishes the activity.
		// Other keys go straight to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(!exit.isExit()){
				ViewUtil.show("再按一次离开校园国粹");
				exit.clickTwoExit();
				return false;
			}
			finish();  //表示退出
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * 接收消息
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra "message" selects the action: "0" finishes this activity, and "2", "3" and
			// "4" relight the hint dots of tabs 1, 2 and 3. Other values do nothing, and at most
			// one of these independent checks can match.
			String content = intent.getExtras().getString("message");
			if (content.equals("0")) {
				finish();
			}
			if (content.equals("2")) {
				mIv_xiqu_hint.setVisibility(View.VISIBLE);
			}
			if (content.equals("3")) {
				mIv_yiyao_hint.setVisibility(View.VISIBLE);
			}
			if (content.equals("4")) {
				mIv_shuhua_hint.setVisibility(View.VISIBLE);
			}
		}
	}
}
