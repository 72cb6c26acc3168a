/*
 * Tests the expert forum screen for one channel: its article list, the pager of teacher grids,
 * keyword search, paging to the end, refresh and an offline start. open() starts the activity with
 * channel "paint" and keeps it in forum, which grid() then searches. grid() looks a page up by how
 * many teachers it holds and has laid out, and returns null until such a page exists, so
 * Wait.until can poll it. Tests that depend on background loading wait for the activity's workers
 * to end before asserting.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.entities.TeacherInfo;
import com.brisanor.xygc.utils.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ExpertforumActivityTest {

	private ExpertforumActivity forum;

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** Forum articles and teachers; a teacher opens its page; a keyword searches; the list ends. */
	@Test
	public void showsForumTeachersSearchAndEnd() {
		ListView lv = open();
		// Three article rows and a laid-out grid of one teacher mark the first load as complete.
		Wait.until(() -> lv.getChildCount() == 3 && grid(1) != null);
		assertEquals("画竹的要诀", TestApp.text(lv, 2, R.id.tv_lv_item_titel));
		assertEquals("王书文", ((TextView) grid(1).getChildAt(0).findViewById(R.id.tv_teacher)).getText().toString());
		shadowOf(grid(1)).performItemClick(0);
		assertEquals("t1", ((TeacherInfo) TestApp.nextStarted(forum).getSerializableExtra("teacher")).getTeacherId());
		((EditText) forum.findViewById(R.id.dt_ef)).setText("竹");
		forum.findViewById(R.id.iv_check_ef).performClick();
		assertEquals("竹", TestApp.nextStarted(forum).getStringExtra("condition"));
		// Pull-up (false) asks for the next page; with only three articles the reply is the "no
		// more" toast, and the count stays three.
		TestApp.pull(forum.findViewById(R.id.refresh_view_ef), false);
		Wait.until(() -> forum.getString(R.string.nomore).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, lv.getAdapter().getCount());
	}

	/** After a refresh puts the pager back at page 0, a teacher of page 0 opens that teacher. */
	@Test
	public void teacherClickAfterRefreshOpensTeacherOfItsPage() {
		// Four more paint teachers fill page 0 with a grid of four, t1 first, and push the rest
		// onto page 1.
		for (int i = 3; i <= 6; i++) {
			MyApp.resource.createObject("user_tab/", JSONObject.parseObject("{\"teacherId\":\"t" + i + "\",\"channel_col\":\"paint\"}"));
		}
		open();
		ViewPager vp = forum.findViewById(R.id.vp_ef);
		Wait.until(() -> grid(4) != null);
		// Moving to page 1 before the refresh checks that a later tap is resolved against page 0's
		// teachers, not the page that was current before.
		vp.setCurrentItem(1, false);
		// Keeping the old adapter lets the wait below tell the refreshed pager apart from the one
		// before it.
		PagerAdapter before = vp.getAdapter();
		TestApp.pull(forum.findViewById(R.id.refresh_view_ef), true);
		Wait.until(() -> vp.getAdapter() != before && grid(4) != null);
		shadowOf(grid(4)).performItemClick(0);
		assertEquals("t1", ((TeacherInfo) TestApp.nextStarted(forum).getSerializableExtra("teacher")).getTeacherId());
	}

	/** A refresh empties the article list at once, its page joins on the main thread only, and the old grid still opens its teacher. */
	@Test
	public void refreshEmptiesListAndKeepsOldGridUsable() throws Exception {
		ListView lv = open();
		Wait.until(() -> lv.getChildCount() == 3 && grid(1) != null);
		// The next user_tab reply is a literal null, so the refresh brings no teacher data while
		// the old grid stays on screen.
		StubBackend.replyOnce("/gc/app/user_tab/", 200, "null");
		TestApp.pull(forum.findViewById(R.id.refresh_view_ef), true);
		// This is checked straight after the pull, before any worker ends, so the list must be
		// emptied synchronously.
		assertEquals(0, lv.getCount());
		// Once the workers end, the adapter must still be empty, which shows that their page is
		// not added from the worker thread.
		while (!TestApp.workersDone(ExpertforumActivity.class)) {
			Thread.sleep(20);
		}
		assertEquals(0, lv.getAdapter().getCount());
		// The three rows return only when the main looper delivers the page.
		Wait.until(() -> lv.getChildCount() == 3);
		shadowOf(grid(1)).performItemClick(0);
		assertEquals("t1", ((TeacherInfo) TestApp.nextStarted(forum).getSerializableExtra("teacher")).getTeacherId());
	}

	/** Opened offline: the toast, and no loading dialog left up. */
	@Test
	public void offlineOpenClosesLoadingDialog() {
		TestApp.network(null);
		open();
		// The latest dialog is the loading dialog shown at start, and offline it must already be
		// dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private ListView open() {
		forum = TestApp.start(ExpertforumActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExpertforumActivity.class).putExtra("channel", "paint"));
		return forum.findViewById(R.id.lv_ef);
	}

	/** The laid-out grid page of that many teachers. */
	private GridView grid(int teachers) {
		ViewPager vp = forum.findViewById(R.id.vp_ef);
		for (int i = 0; i < vp.getChildCount(); i++) {
			GridView gv = vp.getChildAt(i).findViewById(R.id.gv_teacher);
			// Both the adapter count and the laid-out child count must match, so a page that has
			// data but no views yet is skipped.
			if (gv.getAdapter().getCount() == teachers && gv.getChildCount() == teachers) {
				return gv;
			}
		}
		return null;
	}
}
