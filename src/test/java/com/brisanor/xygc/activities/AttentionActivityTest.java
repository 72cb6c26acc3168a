/*
 * Checks the follow and fan lists reached from the person centre, against the stub backend as u1.
 * Unfollowing removes a row and its server record, and following back from the fan list flips the
 * image and adds a record. An offline start requests nothing, and a failed pull-down leaves the
 * list empty. The helper open taps a menu row and starts the screen that tap asked for, waiting
 * until rows are laid out so getChildAt works.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/**
	 * Person centre's 关注 row lists the followed users and a row's button unfollows and
	 * removes it; the 粉丝 row lists the fans and a fan's image follows back.
	 */
	@Test
	public void unfollowsFromFollowsAndFollowsBackFromFans() {
		PersonCenterActivity center = TestApp.start(PersonCenterActivity.class);
		// Menu row 2 opens the 关注 list and row 1 the 粉丝 list.
		AttentionActivity follows = open(center, 2);
		ListView list = follows.findViewById(R.id.lv_pd);
		assertEquals("我的关注", ((TextView) follows.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("李老师", TestApp.text(list, 0, R.id.tv_attention_name));
		list.getChildAt(0).findViewById(R.id.btn_add_cancel_concern).performClick();
		// u1 follows three users in the stub, so one unfollow leaves two rows.
		Wait.until(() -> list.getChildCount() == 2);
		// 李老师 in the first row is u5, so that follow record must be gone.
		assertFalse(TestApp.stored("follows", "followId", "u1", "beFollowersId", "u5"));

		ListView fans = open(center, 1).findViewById(R.id.lv_pd);
		assertEquals("小刚", TestApp.text(fans, 0, R.id.tv_attention_name));
		assertEquals(R.mipmap.img_attention02, followImage(fans));
		fans.getChildAt(0).findViewById(R.id.img_add_cancel_concern).performClick();
		// The image changes only after the server replies, so the test waits for it rather than
		// asserting at once.
		Wait.until(() -> followImage(fans) == R.mipmap.img_attention01);
		// 小刚, the first fan, is u3; following back stores u1 following u3.
		assertTrue(TestApp.stored("follows", "followId", "u1", "beFollowersId", "u3"));
	}

	/** Offline, a list screen toasts pleaseconnnetwork and asks the server for nothing. */
	@Test
	public void offlineListToastsAndLoadsNothing() throws Exception {
		// Network is switched off before the screen starts, so its first load sees no connection.
		TestApp.network(null);
		AttentionActivity follows = TestApp.start(AttentionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AttentionActivity.class).putExtra("id", "u1").putExtra("style", "attention"));
		assertEquals(follows.getString(R.string.pleaseconnnetwork), ShadowToast.getTextOfLatestToast());
		// A direct post to the list endpoint, followed by a main-looper idle, gives any reply the
		// screen might have had time to arrive before the adapter is checked.
		TestApp.post("http://www.server.example:8080/gc/app/user_infos/follow/getMyAttentions", "id=u1");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ListView) follows.findViewById(R.id.lv_pd)).getAdapter());
	}

	/** Taps person centre's menu row and opens the list it starts, once its rows show. */
	private static AttentionActivity open(PersonCenterActivity center, int row) {
		ListView menu = center.findViewById(R.id.lv_setting_menu);
		// The row's child view is passed along with the position, for listeners that read the
		// clicked view.
		menu.performItemClick(menu.getChildAt(row), row, row);
		AttentionActivity screen = TestApp.start(AttentionActivity.class, TestApp.nextStarted(center));
		ListView list = screen.findViewById(R.id.lv_pd);
		// Rows must be laid out, not just in an adapter, because the tests reach them with
		// getChildAt.
		Wait.until(() -> list.getChildCount() > 0);
		return screen;
	}

	private static int followImage(ListView list) {
		return shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.img_add_cancel_concern)).getDrawable()).getCreatedFromResId();
	}

	/** A pull-down whose reply fails leaves no stale rows shown over the emptied list. */
	@Test
	public void failedRefreshShowsNoStaleRows() {
		AttentionActivity follows = TestApp.start(AttentionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AttentionActivity.class).putExtra("id", "u1").putExtra("style", "attention"));
		ListView list = follows.findViewById(R.id.lv_pd);
		// u1 starts with three followed users.
		Wait.until(() -> list.getChildCount() == 3);
		StubBackend.replyOnce("/gc/app/user_infos/follow/getMyAttentions", 500, "x");
		TestApp.pull(follows.findViewById(R.id.refresh_view_pd), true);
		Wait.until(() -> follows.getString(R.string.service_err).equals(ShadowToast.getTextOfLatestToast()));
		// After the failed refresh, none of the three earlier rows remains on screen.
		assertEquals(0, list.getChildCount());
	}
}
