/*
 * Robolectric tests of PaintingAndCalligraphyActivity, the 书画 channel: a carousel of hot articles,
 * a pull-to-refresh article list, a new-content hint and three buttons. They also cover the races
 * between refresh, load-more and the carousel timer. hold swaps the static MyApp.resource for a
 * TableClient whose doFilterSearch blocks on a latch chosen by filter, so a test can hold back
 * page 2 or the hot articles while the screen moves on. tearDown restores the real client and
 * releases both latches, so no worker stays blocked after a test. hotPage finds the carousel page
 * of the first hot article by its title, so no check depends on child order.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.entities.Article;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.utils.TableClient;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class PaintingAndCalligraphyActivityTest {

	/**
	 * Title of the first hot article, the one on carousel page 0.
	 */
	private static final String HOT_0 = "文房四宝是哪四宝";
	private PaintingAndCalligraphyActivity screen;
	/**
	 * The client in place before any test swaps it. The held client forwards to it, and tearDown
	 * puts it back.
	 */
	private final TableClient real = MyApp.resource;
	/**
	 * page2 holds back the second list page and rest holds every other request. tearDown releases
	 * both.
	 */
	private final CountDownLatch page2 = new CountDownLatch(1), rest = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	@After
	public void tearDown() {
		MyApp.resource = real;
		page2.countDown();
		rest.countDown();
	}

	/** Carousel and list of the channel, the new-content hint, and the three buttons. */
	@Test
	public void showsCarouselListHintAndButtons() {
		screen = TestApp.start(PaintingAndCalligraphyActivity.class);
		ListView lv = screen.findViewById(R.id.lv_pac);
		// Five rows make the channel's first page.
		Wait.until(() -> lv.getChildCount() == 5 && hotPage() != null);
		assertEquals("如何临摹《兰亭序》", TestApp.text(lv, 0, R.id.tv_lv_item_titel));
		SharedPreferences config = screen.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The load stores the hint flag and the newest date under the shuhua keys, then broadcasts
		// "4". This follows the tab-plus-one scheme MainActivityTest uses for tab 3.
		assertEquals("1", config.getString("shuhuahint", ""));
		assertEquals("2016-05-10 08:00:00", config.getString("shuhuadate", ""));
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.brisanor.xygc.activities.MainActivity.MyReceiver", sent.getAction());
		assertEquals("4", sent.getStringExtra("message"));

		// Both buttons pass channel "paint", and the search button passes the typed text as
		// condition.
		assertStarted(R.id.iv_pac_zhishi, PropaedeuticsActivity.class, "channel", "paint");
		assertStarted(R.id.iv_pac_luntan, ExpertforumActivity.class, "channel", "paint");
		((EditText) screen.findViewById(R.id.dt_pac)).setText("宣纸");
		assertStarted(R.id.iv_check_pac, SearchActivity.class, "condition", "宣纸");
	}

	/** After a refresh puts the carousel back at page 0, page 0's image opens page 0's article. */
	@Test
	public void hotClickAfterRefreshOpensArticleOfItsPage() {
		screen = TestApp.start(PaintingAndCalligraphyActivity.class);
		ViewPager vp = screen.findViewById(R.id.vp_pac);
		// the carousel's first step (1 s after start) shows page 1
		Wait.until(() -> hotPage() != null && vp.getCurrentItem() == 1);
		// The adapter is kept so the wait can tell when the refresh has installed a new one.
		PagerAdapter before = vp.getAdapter();
		TestApp.pull(screen.findViewById(R.id.refresh_view_pac), true);
		Wait.until(() -> vp.getAdapter() != before && hotPage() != null);
		// After the refresh the carousel is back on page 0, so its image must open ta4 and not the
		// article of the page the timer had reached.
		hotPage().findViewById(R.id.iv_home_vp_item).performClick();
		assertEquals("ta4", ((Article) TestApp.nextStarted(screen).getSerializableExtra("article")).getId());
	}

	/** A load-more still running when the list is refreshed adds nothing to it; the old carousel still opens its article. */
	@Test
	public void refreshDuringLoadMoreDropsTheOldPage() throws Exception {
		screen = TestApp.start(PaintingAndCalligraphyActivity.class);
		ListView lv = screen.findViewById(R.id.lv_pac);
		Wait.until(() -> lv.getChildCount() == 5 && hotPage() != null);
		// From here on, page-2 requests wait on page2 and all others on rest, so neither the
		// load-more nor the refresh can finish.
		hold(filter -> filter.contains("/2/") ? page2 : rest);
		PullToRefreshLayout layout = screen.findViewById(R.id.refresh_view_pac);
		// A pull-up starts loading page 2, and a pull-down then starts a refresh while that load
		// is still held.
		TestApp.pull(layout, false);
		TestApp.pull(layout, true);
		// The old carousel, still on screen while its replacement is held, must still open ta4.
		hotPage().findViewById(R.id.iv_home_vp_item).performClick();
		assertEquals("ta4", ((Article) TestApp.nextStarted(screen).getSerializableExtra("article")).getId());
		// Releasing page 2 lets the stale load-more finish before the refresh does.
		page2.countDown();
		// Sleeps until no more than two of the activity's inner-class threads remain, meaning the
		// page-2 worker has ended. idle then runs whatever it posted.
		while (Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith(PaintingAndCalligraphyActivity.class.getName() + "$")).count() > 2) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The list the refresh emptied must not have gained the stale page.
		assertEquals(0, lv.getAdapter().getCount());
		rest.countDown();
		// With rest released, the refresh completes and its five first-page rows fill the list
		// again.
		Wait.until(() -> TestApp.workersDone(PaintingAndCalligraphyActivity.class) && lv.getChildCount() == 5);
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals("如何临摹《兰亭序》", TestApp.text(lv, 0, R.id.tv_lv_item_titel));
	}

	/** A timer step while there is no hot article yet leaves the carousel's first step, once they come, on page 1. */
	@Test
	public void timerStepBeforeHotArticlesKeepsFirstPage() throws Exception {
		// Hot-article requests wait on rest, while list requests pass at once because page2 is
		// released right away.
		hold(filter -> filter.startsWith("hot/") ? rest : page2);
		page2.countDown();
		ActivityController<PaintingAndCalligraphyActivity> controller = Robolectric.buildActivity(PaintingAndCalligraphyActivity.class).setup();
		screen = controller.get();
		// The sleep uses wall-clock time so the carousel's 1 s step passes while there are still
		// no hot articles; idle then runs what that step posted.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		rest.countDown();
		Wait.until(() -> hotPage() != null);
		// A pause, stop, restart and resume cycle runs once the hot articles are shown. The first
		// move of the pager must then land on page 1, so the early step left no shifted position.
		controller.pause().stop().restart().resume();
		ViewPager vp = screen.findViewById(R.id.vp_pac);
		Wait.until(() -> vp.getCurrentItem() != 0);
		assertEquals(1, vp.getCurrentItem());
	}

	/** Holds each table request until the latch that its filter picks is counted down. */
	private void hold(Function<String, CountDownLatch> latch) {
		// Only doFilterSearch is overridden: it blocks on the latch the filter selects, rethrows
		// an interruption as IllegalStateException, then forwards to the real client.
		MyApp.resource = new TableClient(null) {
			@Override
			public JSONObject doFilterSearch(String table, String filter) {
				try {
					latch.apply(filter).await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return real.doFilterSearch(table, filter);
			}
		};
	}

	/** The laid-out carousel page of the first hot article. */
	private View hotPage() {
		// Returns null until a page with that title has been laid out, which the waits rely on.
		ViewPager vp = screen.findViewById(R.id.vp_pac);
		for (int i = 0; i < vp.getChildCount(); i++) {
			if (HOT_0.equals(((TextView) vp.getChildAt(i).findViewById(R.id.tv_home_vp_item)).getText().toString())) {
				return vp.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Clicks the button and checks the class and one string extra of the intent it started.
	 */
	private void assertStarted(int button, Class<?> type, String extra, String value) {
		screen.findViewById(button).performClick();
		Intent next = TestApp.nextStarted(screen);
		assertEquals(type.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getStringExtra(extra));
	}
}
