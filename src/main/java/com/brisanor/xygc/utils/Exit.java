/*
 * Implements a press-twice-to-exit window: clickTwoExit sets mFlag, a Handler clears it 2000 ms
 * later, and isExit reports whether that window is still open.
 */
package com.brisanor.xygc.utils;

import android.os.Handler;

public class Exit {

	public boolean mFlag;

	public void clickTwoExit() {
		mFlag = true;
		// new Handler() binds to the calling thread's Looper, so clickTwoExit must run on a thread
		// that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(mRunnable, 2000);
	}

	public boolean isExit() {
		return mFlag;
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mFlag = false;
		}
	};
}
