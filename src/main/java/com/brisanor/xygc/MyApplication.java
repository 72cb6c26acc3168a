/*
 * Keeps process-wide state in static fields that onCreate fills in: the application context, the
 * "userInfo" preferences, a shared ViewUtil setup, a logged-in NewUser with a login flag, a lazily
 * built Volley queue and a list of registered activities. getHttpQueue depends on onCreate having
 * stored the context first. exit finishes every registered activity that is not already finishing
 * and then empties the list.
 */
package com.brisanor.xygc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	public static Context mApplicationContext;
	// 键 "userInfo" 保存登录用户的 JSON
	public static SharedPreferences userInfo_prefs;
	public static NewUser newUser;
	public static boolean isLogin;

	private static RequestQueue mQueue;
	private static List<Activity> mActivities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mApplicationContext = getApplicationContext();
		userInfo_prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
		ViewUtil.init(this);
	}

	/**
	 * The queue is built once, on the first call, from mApplicationContext, so it must not be
	 * called before onCreate has run.
	 */
	public static RequestQueue getHttpQueue() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(mApplicationContext);
		}
		return mQueue;
	}

	public static void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public static void exit() {
		for (Activity activity : mActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
	}
}
