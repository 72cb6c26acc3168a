/*
 * Drives the 发现 tab against the stub backend as u1. Its ViewPager shows the post feed on page 0
 * and the fan ranking on page 1, kept in step with two radio buttons. setUp starts the tab;
 * page(i) finds a page's list and waits for its rows, and most tests act on rows and then check
 * both the views and the stub's records. The last test builds its own activity controller to
 * detach, reattach and destroy the pages, and counts the receivers registered for dynamic_action.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.model.Ranklist;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubBackend;



/** The 发现 tab: its feed (LiveFragment) and ranking (StartBoulevardFragment) pages. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivityTest {
	private DiscoveryActivity discovery;

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
		// Every test except the last uses this instance; page() waits on its lists.
		discovery = TestApp.start(DiscoveryActivity.class);
	}

	/** The feed and the ranking pages; a radio button turns the page and a swipe checks its button. */
	@Test
	public void radioButtonsAndPagesStayInStep() {
		ViewPager pager = discovery.findViewById(R.id.find_vp);
		assertEquals("今天学会了画兰花，分享给大家。", TestApp.text(page(0), 0, R.id.live_user_content));
		assertEquals("王老师", TestApp.text(page(1), 0, R.id.start_tv_name));
		// Checking the ranking button must turn the pager to page 1.
		discovery.findViewById(R.id.find_rb_start_boulevard).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Turning the pager directly must check the feed button, so the link works both ways.
		pager.setCurrentItem(0);
		assertTrue(((RadioButton) discovery.findViewById(R.id.find_rb_live)).isChecked());
	}

	/** btn_fabu opens the editor, which refuses empty text; a sent post is stored and tops the reloaded feed. */
	@Test
	public void publishedPostTopsTheFeed() {
		ListView feed = page(0);
		discovery.findViewById(R.id.btn_fabu).performClick();
		PublishedActivity publish = TestApp.start(PublishedActivity.class, TestApp.nextStarted(discovery));
		// Sending with an empty box only toasts; nothing is posted.
		publish.findViewById(R.id.btn_pb_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.et_pb_content)).setText("我画的牡丹");
		publish.findViewById(R.id.btn_pb_send).performClick();
		// The sent post reaches the feed through a reload, so the test waits on the feed's first
		// row.
		Wait.until(() -> "我画的牡丹".equals(TestApp.text(feed, 0, R.id.live_user_content)));
		assertTrue(publish.isFinishing());
		assertTrue(TestApp.stored("posts", "userId", "u1", "content", "我画的牡丹"));
	}

	/** Ten posts a page, pull-up adds the rest, then "no more"; pull-down reloads page 1. */
	@Test
	public void feedPagesAndRefreshes() {
		ListView feed = page(0);
		// The feed ListView sits two levels below its PullToRefreshLayout.
		PullToRefreshLayout layout = (PullToRefreshLayout) feed.getParent().getParent();
		assertEquals(10, feed.getAdapter().getCount());
		TestApp.pull(layout, false);
		// The stub has 12 posts, so the second page adds 2 to the first 10.
		Wait.until(() -> feed.getChildCount() == 12);
		TestApp.pull(layout, false);
		// A third pull-up gets no rows and toasts nomore.
		Wait.until(() -> discovery.getString(R.string.nomore).equals(ShadowToast.getTextOfLatestToast()));
		TestApp.pull(layout, true);
		// A pull-down replaces the 12 rows with page 1 only.
		Wait.until(() -> feed.getChildCount() == 10);
		assertEquals("今天学会了画兰花，分享给大家。", TestApp.text(feed, 0, R.id.live_user_content));
	}

	/** Following from a row toggles on the server and on every row of that author; own posts have no button. */
	@Test
	public void followFromFeedUpdatesEveryRowOfTheAuthor() {
		ListView feed = page(0);
		// Row 0 is u1's own post, so its follow button is hidden.
		assertEquals(View.GONE, feed.getChildAt(0).findViewById(R.id.live_btn_collect).getVisibility());
		assertEquals("已关注", TestApp.text(feed, 6, R.id.live_btn_collect));
		assertTrue(TestApp.stored("follows", "followId", "u1", "beFollowersId", "u2"));
		// Rows 1 and 6 are both by u2, who is already followed; unfollowing from row 1 must also
		// relabel row 6.
		feed.getChildAt(1).findViewById(R.id.live_btn_collect).performClick();
		Wait.until(() -> "关注".equals(TestApp.text(feed, 6, R.id.live_btn_collect)));
		assertEquals("关注", TestApp.text(feed, 1, R.id.live_btn_collect));
		assertEquals("取消关注", ShadowToast.getTextOfLatestToast());
		assertFalse(TestApp.stored("follows", "followId", "u1", "beFollowersId", "u2"));
	}

	/** A like is stored and the row shows the server's count. */
	@Test
	public void likeFromFeedShowsServerCount() {
		ListView feed = page(0);
		assertEquals("2", TestApp.text(feed, 0, R.id.tv_like_num));
		feed.getChildAt(0).findViewById(R.id.rl_like).performClick();
		// The row shows the count returned by the server, 2 plus this like, rather than counting
		// locally.
		Wait.until(() -> "3".equals(TestApp.text(feed, 0, R.id.tv_like_num)));
		assertTrue(TestApp.stored("likes", "userId", "u1", "articleId", "p1"));
	}

	/** Ranked by fans; the follow image toggles the server's record and the count; a row opens the profile. */
	@Test
	public void rankingFollowsAndOpensProfile() {
		ListView rank = page(1);
		// u4 tops the ranking with 3 fans and is already followed by u1.
		assertEquals("3", TestApp.text(rank, 0, R.id.start_tv_fans_num));
		// Row 1 is u1's own entry, so its follow image is hidden.
		assertEquals(View.GONE, rank.getChildAt(1).findViewById(R.id.start_img_add_attention).getVisibility());
		assertTrue(TestApp.stored("follows", "followId", "u1", "beFollowersId", "u4"));
		rank.getChildAt(0).findViewById(R.id.start_img_add_attention).performClick();
		// Unfollowing drops u4's fan count from 3 to 2.
		Wait.until(() -> "2".equals(TestApp.text(rank, 0, R.id.start_tv_fans_num)));
		assertFalse(TestApp.stored("follows", "followId", "u1", "beFollowersId", "u4"));
		rank.performItemClick(rank.getChildAt(0), 0, 0);
		Intent next = TestApp.nextStarted(discovery);
		assertEquals(OtherActivity.class.getName(), next.getComponent().getClassName());
		// The profile screen gets the tapped row's Ranklist, carrying the ranked user's id.
		assertEquals("u4", ((Ranklist) next.getSerializableExtra("ranklist")).getUserId());
	}

	/** A pull-down on either page whose reply fails leaves no stale rows shown over the emptied list. */
	@Test
	public void failedRefreshShowsNoStaleRows() {
		for (int i = 0; i < 2; i++) {
			ListView list = page(i);
			// Each page fails on its own endpoint; replyOnce covers one request only.
			StubBackend.replyOnce(i == 0 ? "/gc/app/user_articles/info/getAllArticles" : "/gc/app/user_infos/info/getAllRankingLists", 500, "x");
			// Reset so the second round waits for a new toast, not the first round's.
			ShadowToast.reset();
			TestApp.pull((PullToRefreshLayout) list.getParent().getParent(), true);
			Wait.until(() -> discovery.getString(R.string.service_err).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, list.getChildCount());
		}
	}

	/** An empty first feed page closes the loading dialog. */
	@Test
	public void emptyFirstFeedPageClosesLoadingDialog() {
		// Waiting for the first feed means setUp's own request has been served, so the one-shot
		// empty reply goes to the second tab's request.
		page(0);
		StubBackend.replyOnce("/gc/app/user_articles/info/getAllArticles", 200, "{\"result_code\":\"SUCCESS\",\"result\":{\"data\":[]}}");
		TestApp.start(DiscoveryActivity.class);
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Pages pulled up, then detached and attached again, list their first page on their new views, the feed with one reload receiver; closing the tab lets go of both. */
	@Test
	public void reattachedPagesListAgainAndClosingReleasesThem() {
		// Built separately so the test can reach the fragment manager and destroy this activity.
		ActivityController<DiscoveryActivity> tab = Robolectric.buildActivity(DiscoveryActivity.class).setup();
		FragmentManager fm = tab.get().getSupportFragmentManager();
		// FragmentPagerAdapter tags its fragments with the pager's view id and the page position.
		Fragment live = fm.findFragmentByTag("android:switcher:" + R.id.find_vp + ":0");
		Fragment rank = fm.findFragmentByTag("android:switcher:" + R.id.find_vp + ":1");
		// The first page has 10 feed rows and 5 ranking rows.
		Wait.until(() -> rows(live) == 10 && rows(rank) == 5);
		TestApp.pull(live.getView().findViewById(R.id.refresh_view_pd), false);
		TestApp.pull(rank.getView().findViewById(R.id.refresh_view_pd), false);
		Wait.until(() -> rows(live) == 12 && tab.get().getString(R.string.nomore).equals(ShadowToast.getTextOfLatestToast()));
		// Baseline taken after both pages have loaded and paged.
		int receivers = receivers();
		fm.beginTransaction().detach(live).detach(rank).commit();
		// Executing at once makes the detach destroy both pages' views before they are attached
		// again.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(live).attach(rank).commit();
		fm.executePendingTransactions();
		// The reattached pages are back to their first page on new views, not the 12 feed rows
		// loaded before.
		Wait.until(() -> rows(live) == 10 && rows(rank) == 5);
		// Reattaching must not register a second receiver for the feed.
		assertEquals(receivers, receivers());
		tab.destroy();
		// Destroying the tab clears the static DiscoveryActivity.context.
		assertNull(DiscoveryActivity.context);
		// Only the feed's receiver is released, so the count drops by exactly one.
		assertEquals(receivers - 1, receivers());
	}

	private static int rows(Fragment page) {
		return ((ListView) page.getView().findViewById(R.id.lv_pd)).getChildCount();
	}

	private static int receivers() {
		// Counts the application's receivers whose filter matches the dynamic_action intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("dynamic_action")).size();
	}

	private ListView page(int index) {
		ViewPager pager = discovery.findViewById(R.id.find_vp);
		// Pager children are taken by index; with both pages created in setUp, child 0 is the feed
		// and child 1 the ranking.
		ListView list = pager.getChildAt(index).findViewById(R.id.lv_pd);
		Wait.until(() -> list.getChildCount() > 0);
		return list;
	}
}
