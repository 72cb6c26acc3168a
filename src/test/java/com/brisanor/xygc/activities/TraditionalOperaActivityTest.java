/*
 * Checks the TraditionalOperaActivity tab. It covers a three-page carousel with matching dots, a
 * list filled five articles a page, pull-up paging and pull-down reload, the category shortcut,
 * and the carousel timer's life cycle. Data and timers come from background work, so the tests
 * wait on the adapter, the dot count or the timer count before asserting. The page helper finds a
 * carousel page by its title among the pager's children rather than by child index.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.model.Article;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class TraditionalOperaActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** The 学艺 carousel and list, five a page; pull-up adds the rest, pull-down reloads both; a shortcut opens its category. */
	@Test
	public void showsCarouselAndPagedList() {
		TraditionalOperaActivity tab = TestApp.start(TraditionalOperaActivity.class);
		ListView list = tab.findViewById(R.id.lv_to);
		LinearLayout dots = tab.findViewById(R.id.ll_dot);
		ViewPager pager = tab.findViewById(R.id.vp_to);
		Wait.until(() -> list.getAdapter() != null && dots.getChildCount() == 3);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("周末京剧体验课报名", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_home_vp_item)).getText().toString());
		assertEquals(List.of("周末京剧体验课报名", "京剧的四大行当", "脸谱的颜色有什么含义", "书法入门：执笔与运笔", "水墨画的留白"), TestApp.titles(list));
		PullToRefreshLayout layout = tab.findViewById(R.id.refresh_view_to);
		TestApp.pull(layout, false);
		// Pull-up adds the next page: five plus three makes eight, so the last row is index 7.
		Wait.until(() -> list.getAdapter().getCount() == 8);
		assertEquals("剪纸课堂：学剪双喜", TestApp.titles(list).get(7));
		TestApp.pull(layout, true);
		// Pull-down goes back to the first page of five and rebuilds the three dots.
		Wait.until(() -> list.getAdapter().getCount() == 5 && dots.getChildCount() == 3);

		tab.findViewById(R.id.iv_to_zhishi).performClick();
		Intent sort = TestApp.nextStarted(tab);
		assertEquals(HomeSortActivity.class.getName(), sort.getComponent().getClassName());
		// The shortcut passes both a section name and a category name to HomeSortActivity.
		assertEquals("学习园地", sort.getStringExtra("homeSort"));
		assertEquals("学艺", sort.getStringExtra("categoryName"));
	}

	/** Of the carousel dots only the first starts with the "current" image. */
	@Test
	public void onlyFirstDotStartsCurrent() {
		// Built with create() only, so the dots are checked as created, before start or resume.
		TraditionalOperaActivity tab = Robolectric.buildActivity(TraditionalOperaActivity.class).create().get();
		LinearLayout dots = tab.findViewById(R.id.ll_dot);
		Wait.until(() -> dots.getChildCount() == 3);
		List<Integer> images = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			images.add(shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		// Only dot 0 uses fenyefu; the other two use fenyefu01.
		assertEquals(List.of(R.mipmap.fenyefu, R.mipmap.fenyefu01, R.mipmap.fenyefu01), images);
	}

	/** An empty first page shows no rows; after a refresh from the last carousel page, each page opens its own article. */
	@Test
	public void emptyFirstPageAndCarouselClicksAfterRefresh() {
		// One empty reply for the list's first page; the carousel is unaffected and still fills.
		StubBackend.replyOnce("/gc/app/platform_articles/info/getPlatformArticlesByCategoryName", 200, "{\"result_code\":\"SUCCESS\",\"result\":{\"data\":[]}}");
		TraditionalOperaActivity tab = TestApp.start(TraditionalOperaActivity.class);
		ListView list = tab.findViewById(R.id.lv_to);
		ViewPager pager = tab.findViewById(R.id.vp_to);
		Wait.until(() -> list.getAdapter() != null && page(pager, "周末京剧体验课报名") != null);
		assertEquals(0, list.getAdapter().getCount());
		// Jumps to the last carousel page without animation, so its view exists before the
		// refresh.
		pager.setCurrentItem(2, false);
		View last = page(pager, "脸谱的颜色有什么含义");
		// Keeps the old adapter to detect when the refresh installs a new one.
		PagerAdapter before = pager.getAdapter();
		TestApp.pull(tab.findViewById(R.id.refresh_view_to), true);
		// The old last page, clicked right after the pull, still opens its own article a2.
		last.findViewById(R.id.iv_home_vp_item).performClick();
		assertEquals("a2", ((Article) TestApp.nextStarted(tab).getSerializableExtra("article")).getId());
		// Once the new adapter is in, its first page must open a5, so each page's click is bound
		// to that page's article.
		Wait.until(() -> pager.getAdapter() != before && page(pager, "周末京剧体验课报名") != null);
		page(pager, "周末京剧体验课报名").findViewById(R.id.iv_home_vp_item).performClick();
		assertEquals("a5", ((Article) TestApp.nextStarted(tab).getSerializableExtra("article")).getId());
	}

	/** Stopping the tab stops its carousel timer; starting it again makes one. */
	@Test
	public void stopEndsCarouselTimer() {
		// The timer count is shared, so the test compares against the value before setup rather
		// than zero.
		long before = TestApp.timers();
		ActivityController<TraditionalOperaActivity> tab = Robolectric.buildActivity(TraditionalOperaActivity.class).setup();
		Wait.until(() -> TestApp.timers() == before + 1);
		// Pause and stop must cancel the timer, bringing the count back down.
		tab.pause().stop();
		Wait.until(() -> TestApp.timers() == before);
		// Restart and resume must make exactly one new timer, not add a second on top.
		tab.restart().resume();
		Wait.until(() -> TestApp.timers() == before + 1);
	}

	private static View page(ViewPager pager, String title) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (title.equals(((TextView) pager.getChildAt(i).findViewById(R.id.tv_home_vp_item)).getText().toString())) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}
}
