/*
 * Tests the list of users who liked a post, which is paged ten at a time. The first test adds nine
 * likes on p1 through the backend's own endpoints, then pages forward, refreshes and opens a
 * profile. The second test makes one refresh reply fail. Both open the screen with the post from
 * DynamicDetailsActivityTest.feedPost as the "dynamic" extra.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.model.Ranklist;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class LikeListActivityTest {
	/**
	 * This is the base that the setup's register and like calls are appended to.
	 */
	private static final String API = "http://www.server.example:8080/gc/app/";

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/**
	 * Eleven likers show ten, then all eleven after pull-up; a refresh shows page
	 * 1 again, and a tap on its first row opens the latest liker's profile.
	 */
	@Test
	public void pagesLikersAndOpensTappedUserAfterRefresh() throws Exception {
		String last = null;
		for (int i = 1; i <= 9; i++) {
			// The first three likers are existing users; from i = 4 on, a user registered with
			// nickName 同学i supplies its id from the register reply, so last ends as the id of 同学9.
			last = i <= 3 ? new String[] {"u1", "u4", "u5"}[i - 1] : TestApp.postJson(API + "user_infos/info/register",
					"phone=1390000000" + i + "&password=x&nickName=" + TestApp.enc("同学" + i))
					.getJSONObject("result").getJSONArray("data").getJSONObject(0).getString("id");
			// Likes are posted in loop order, so the like from 同学9 is the latest.
			TestApp.post(API + "user_articles/likes/doLike", "doLikesUserId=" + last + "&userArticleInfoId=p1");
		}
		LikeListActivity likes = TestApp.start(LikeListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				LikeListActivity.class).putExtra("dynamic", DynamicDetailsActivityTest.feedPost("p1")));
		ListView list = likes.findViewById(R.id.lv_pd);
		PullToRefreshLayout layout = likes.findViewById(R.id.refresh_view_pd);
		// With the likes p1 already had, the post has eleven likers, and the first page shows ten
		// of them.
		Wait.until(() -> list.getChildCount() == 10);
		TestApp.pull(layout, false);
		Wait.until(() -> list.getChildCount() == 11);
		// Pull-down reloads page 1 in place of the list, so the count falls back to ten.
		TestApp.pull(layout, true);
		Wait.until(() -> list.getChildCount() == 10);
		// The list is newest first, so 同学9 heads page 1.
		assertEquals("同学9", TestApp.text(list, 0, R.id.tv_attention_name));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(likes).getNextStartedActivity();
		assertEquals(OtherActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(last, ((Ranklist) next.getSerializableExtra("ranklist")).getUserId());
	}

	/** A pull-down whose reply fails leaves no stale rows shown over the emptied list. */
	@Test
	public void failedRefreshShowsNoStaleRows() throws Exception {
		LikeListActivity likes = TestApp.start(LikeListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				LikeListActivity.class).putExtra("dynamic", DynamicDetailsActivityTest.feedPost("p1")));
		ListView list = likes.findViewById(R.id.lv_pd);
		Wait.until(() -> list.getChildCount() > 0);
		// Only the next request under the likes path fails, with status 500.
		StubBackend.replyOnce("/gc/app/user_articles/likes/", 500, "x");
		TestApp.pull(likes.findViewById(R.id.refresh_view_pd), true);
		Wait.until(() -> likes.getString(R.string.service_err).equals(ShadowToast.getTextOfLatestToast()));
		// No rows may remain on screen over the emptied list.
		assertEquals(0, list.getChildCount());
	}
}
