// Stand-in for xUtils 2's PauseOnScrollListener: no registry serves an xUtils 2 jar.
// The stand-in BitmapUtils has no task queue to pause, so scrolling changes nothing.
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
	}

	/**
	 * Does nothing; the library's listener pauses and resumes BitmapUtils loading here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
