/*
 * Drives the post-details flow end to end against the stub backend: the discovery feed opens a
 * post, and that post's image grid, like count and comment count each start the next screen with
 * the same post. Every started intent goes through post(), which asserts the target screen and
 * returns the serialized "dynamic" extra. feedPost() fetches a post straight from the feed
 * service, so other tests can open screens with exactly the object the feed would hand on.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.model.Dynamic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/**
	 * A feed image and a feed row open the post; its images open the viewer at the tapped
	 * image, its like count the likers and its comment count the comments.
	 */
	@Test
	public void feedOpensPostWhoseLinksOpenViewerLikesAndComments() {
		DiscoveryActivity discovery = TestApp.start(DiscoveryActivity.class);
		// The feed list is the first page of the discovery pager, so the test reads it from the
		// pager's child 0.
		ListView feed = ((ViewPager) discovery.findViewById(R.id.find_vp)).getChildAt(0).findViewById(R.id.lv_pd);
		// Rows load in the background, and waiting for more than two children makes row index 2
		// safe to use.
		Wait.until(() -> feed.getChildCount() > 2);
		GridView images = feed.getChildAt(2).findViewById(R.id.live_mgv);
		// A tap on an image inside a row must open the post just as a tap on the row does, and
		// both must carry post p3.
		images.performItemClick(images.getChildAt(1), 1, 1);
		assertEquals("p3", post(TestApp.nextStarted(discovery), DynamicDetailsActivity.class).getArticleId());
		feed.performItemClick(feed.getChildAt(2), 2, 2);
		Intent open = TestApp.nextStarted(discovery);
		assertEquals("p3", post(open, DynamicDetailsActivity.class).getArticleId());

		// The details screen is started with the intent the feed produced, which checks that the
		// extra alone is enough to render the post.
		DynamicDetailsActivity details = TestApp.start(DynamicDetailsActivity.class, open);
		assertEquals("书法练习要持之以恒，每天写一页。", ((TextView) details.findViewById(R.id.tv_dd_content)).getText().toString());
		assertEquals("王老师", ((TextView) details.findViewById(R.id.tv_dd_name)).getText().toString());
		GridView grid = details.findViewById(R.id.mgv_dd);
		assertEquals(4, grid.getAdapter().getCount());
		// Grid position 2 must reach the viewer as curPosition 2, so the index stays zero-based
		// across the hand-off.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent viewer = shadowOf(details).getNextStartedActivity();
		assertEquals("p3", post(viewer, ImageShowActivity.class).getArticleId());
		assertEquals(2, viewer.getExtras().getInt("curPosition"));
		details.findViewById(R.id.tv_dd_like_num).performClick();
		assertEquals("p3", post(shadowOf(details).getNextStartedActivity(), LikeListActivity.class).getArticleId());
		details.findViewById(R.id.tv_dd_comment_num).performClick();
		assertEquals("p3", post(shadowOf(details).getNextStartedActivity(), CommentActivity.class).getArticleId());
	}

	/** A post as the feed hands it on: the getAllArticles row parsed into a Dynamic. */
	static Dynamic feedPost(String id) throws Exception {
		// A page size of 100 lets one page cover every seeded post; an id outside that page falls
		// through to the AssertionError below.
		JSONArray rows = TestApp.postJson("http://api.server.example:8080/gc/app/user_articles/info/getAllArticles",
				"loginUserId=u1&currentPage=1&pageSize=100").getJSONObject("result").getJSONArray("data");
		for (Dynamic post : rows.toJavaList(Dynamic.class)) {
			if (post.getArticleId().equals(id)) {
				return post;
			}
		}
		throw new AssertionError("no post " + id);
	}

	/**
	 * Checking the component class first tells a wrong screen apart from a wrong post.
	 */
	private static Dynamic post(Intent intent, Class<?> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return (Dynamic) intent.getSerializableExtra("dynamic");
	}
}
