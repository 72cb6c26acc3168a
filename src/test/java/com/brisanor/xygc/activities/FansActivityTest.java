package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {

	private FansActivity fans;
	private ListView lv;

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000004");
		fans = TestApp.start(FansActivity.class);
		lv = (ListView) ((PullToRefreshLayout) fans.findViewById(R.id.refresh_view_fans)).getPullableView();
		Wait.until(() -> lv.getChildCount() == 2);
	}

	/** Job 44: the teacher's followers, newest first; a row opens that user's questions. */
	@Test
	public void listsFollowersAndOpensTheirQuestions() {
		assertEquals("小红", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_fan_name)).getText().toString());
		shadowOf(lv).performItemClick(0);
		Intent next = TestApp.nextStarted(fans);
		assertEquals(InterlocutionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("u2", next.getStringExtra("userId"));
	}

	/** Slip 11: an empty later page leaves the "no fans" text hidden over the full list. */
	@Test
	public void emptyLaterPageKeepsNoFansTextHidden() {
		View prl = fans.findViewById(R.id.refresh_view_fans);
		long t = SystemClock.uptimeMillis();
		float[] ys = {300, 290, 100, 100};
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			prl.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 100, ys[i], 0));
		}
		// once the screen's request thread has ended, its result is queued
		Wait.until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(th -> th.getClass().getName().startsWith(FansActivity.class.getName() + "$")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(View.GONE, fans.findViewById(R.id.tv_nofans).getVisibility());
	}
}
