/*
 * Colours the window's status bar from a colour resource; setStatusBarTintEnabled(true) must come
 * first, otherwise setStatusBarTintResource does nothing.
 */
package com.brisanor.xygc.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class SystemBarTintManager {

	private Window mWindow;
	private boolean mStatusBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		mWindow = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintEnabled = enabled;
	}

	public void setStatusBarTintResource(int res) {
		if (mStatusBarTintEnabled) {
			// The translucent flag is cleared and system-bar backgrounds are turned on, because
			// setStatusBarColor has no visible effect without them.
			mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			mWindow.setStatusBarColor(mWindow.getContext().getResources().getColor(res));
		}
	}
}
