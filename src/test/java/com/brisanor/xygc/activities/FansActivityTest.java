/*
 * Tests the follower list of the signed-in account: its rows, opening a follower's questions,
 * paging, and avatar recycling. setUp signs in, starts the activity and waits until its two seeded
 * followers are laid out, so every test begins from that list. Tests that need more followers add
 * rows to user_tab and collection_tab, then start a second instance. Paging checks use TestApp
 * helpers that let the FansActivity worker end before the main looper runs.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {

	private FansActivity fans;
	private ListView lv;

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000004");
		fans = TestApp.start(FansActivity.class);
		// The list is reached as the pullable view inside the refresh layout.
		lv = (ListView) ((PullToRefreshLayout) fans.findViewById(R.id.refresh_view_fans)).getPullableView();
		Wait.until(() -> lv.getChildCount() == 2);
	}

	/** The teacher's followers, newest first; a row opens that user's questions. */
	@Test
	public void listsFollowersAndOpensTheirQuestions() {
		assertEquals("小红", TestApp.text(lv, 0, R.id.tv_fan_name));
		// Row 0 is the newest follower, and its user id must reach InterlocutionActivity as
		// "userId".
		shadowOf(lv).performItemClick(0);
		Intent next = TestApp.nextStarted(fans);
		assertEquals(InterlocutionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("u2", next.getStringExtra("userId"));
	}

	/** An empty later page leaves the "no fans" text hidden over the full list. */
	@Test
	public void emptyLaterPageKeepsNoFansTextHidden() throws Exception {
		// With only two followers, a pull-up fetches an empty later page.
		TestApp.pullUpAndLetWorkerEnd(fans.findViewById(R.id.refresh_view_fans), FansActivity.class);
		// Running the main looper delivers whatever the worker handed over; the two rows must
		// stay, and the no-fans text must stay GONE because the list is not empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(View.GONE, fans.findViewById(R.id.tv_nofans).getVisibility());
	}

	/** Pull-up on more than ten followers: page 2 reaches the adapter's list on the main thread only, once. */
	@Test
	public void laterPageIsAppendedOnTheMainThread() throws Exception {
		// Nine new followers plus the two seeded ones make eleven, more than a page of ten, so a
		// pull-up has a real second page.
		for (int i = 0; i < 9; i++) {
			String userId = MyApp.resource.createObject("user_tab/", JSONObject.parseObject("{}")).getString("id");
			// A collection_tab row of type Attention_TYPE with objId t1 is what makes the new user
			// a follower here.
			MyApp.resource.createObject("collection_tab/", JSONObject.parseObject(
					"{\"userId\":\"" + userId + "\",\"objId\":\"t1\",\"type_col\":\"Attention_TYPE\"}"));
		}
		TestApp.assertNextPageAddedOnMainThread(TestApp.start(FansActivity.class).findViewById(R.id.refresh_view_fans), FansActivity.class);
	}

	/** A row recycled for a fan with no photo shows the default avatar, not the last fan's. */
	@Test
	public void recycledRowOfFanWithoutPhotoShowsDefaultAvatar() {
		String userId = MyApp.resource.createObject("user_tab/", JSONObject.parseObject("{}")).getString("id");
		MyApp.resource.createObject("collection_tab/", JSONObject.parseObject("{\"userId\":\"" + userId + "\",\"objId\":\"t1\",\"type_col\":\"Attention_TYPE\"}"));
		ListView list = (ListView) ((PullToRefreshLayout) TestApp.start(FansActivity.class).findViewById(R.id.refresh_view_fans)).getPullableView();
		Wait.until(() -> list.getChildCount() == 3);
		// The view built for row 1 is rebound to row 0, the new follower with no photo, so any
		// avatar left over from row 1 would show through.
		View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		// The default avatar is recognised by the resource it was created from.
		assertEquals(R.mipmap.shezhi_touxiang, shadowOf(((ImageView) row.findViewById(R.id.iv_fan)).getDrawable()).getCreatedFromResId());
	}

	/** Offline, the loading dialog is closed. */
	@Test
	public void offlineClosesLoadingDialog() {
		TestApp.network(null);
		TestApp.start(FansActivity.class);
		// The latest dialog is the loading dialog, and it must not be left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
