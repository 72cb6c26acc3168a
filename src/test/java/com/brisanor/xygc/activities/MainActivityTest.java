/*
 * Robolectric tests of MainActivity, the four-tab home screen. They cover tab selection by tap or
 * swipe, the per-tab new-content dots driven by broadcasts, and the version check with its APK
 * download. They also cover the double back-press exit and the stopping of tab timers on close.
 * MENUS, ICONS and TEXTS hold each tab's view ids in pager order, and ICON_RES holds the icon
 * resources for each state. This lets assertSelected check all four tabs against a single index.
 * The tabs load their content asynchronously, so the tests poll with Wait.until or idle the main
 * looper.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.service.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Position i in all three id arrays is pager page i, so they must stay in the same order.
	 */
	private static final int[] MENUS = {R.id.ll_menu_home, R.id.ll_menu_xiqu, R.id.ll_menu_yiyao, R.id.ll_menu_shuhua};
	private static final int[] ICONS = {R.id.iv_menu_home, R.id.iv_menu_xiqu, R.id.iv_menu_yiyao, R.id.iv_menu_shuhua};
	private static final int[] TEXTS = {R.id.tv_home, R.id.tv_xiqu, R.id.tv_yiyao, R.id.tv_shuhua};
	/**
	 * Row 0 holds the unselected icons and row 1 the selected ones; assertSelected picks the row
	 * with its on value.
	 */
	private static final int[][] ICON_RES = {{R.mipmap.souye01, R.mipmap.xueyi01, R.mipmap.jioaliu01, R.mipmap.faxian01},
			{R.mipmap.souye02, R.mipmap.xueyi02, R.mipmap.jiaoliu02, R.mipmap.faxian02}};

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** A tap on a menu entry or a swipe of the pager selects that tab, its icon and its colour. */
	@Test
	public void tapOrSwipeSelectsTab() {
		MainActivity main = TestApp.start(MainActivity.class);
		ViewPager vp = main.findViewById(R.id.vp);
		// One pager page for each menu entry.
		assertEquals(4, vp.getAdapter().getCount());
		assertSelected(main, 0);
		// The order jumps around, so a handler that only moves one step, or always picks the same
		// tab, fails.
		for (int tab : new int[] {2, 1, 3, 0}) {
			main.findViewById(MENUS[tab]).performClick();
			assertEquals(tab, vp.getCurrentItem());
			assertSelected(main, tab);
		}
		// Setting the pager directly stands in for a swipe. It checks that the page-change path
		// updates the icons too, not only the menu click.
		vp.setCurrentItem(3);
		assertSelected(main, 3);
	}

	/** Each tab's "new content" broadcast shows its dot; selecting the tab hides it. */
	@Test
	public void newContentDotShowsUntilTabSelected() {
		MainActivity main = TestApp.start(MainActivity.class);
		SharedPreferences config = main.getSharedPreferences("config", Context.MODE_PRIVATE);
		// the tabs' own first loads broadcast too (发现's once its page is laid out); let them land first
		main.findViewById(R.id.ll_menu_shuhua).performClick();
		// Each poll idles 50 ms so the tabs' posted work can run. Every first load writes its date
		// key to config, and the wait ends when all three are set.
		Wait.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return !config.getString("xiqudate", "").isEmpty() && !config.getString("yiyaodate", "").isEmpty()
					&& !config.getString("shuhuadate", "").isEmpty();
		});
		// A final idle delivers the broadcasts those loads sent, so the loop starts after them and
		// not in the middle of them.
		shadowOf(Looper.getMainLooper()).idle();
		// Index 0 is a placeholder, since the home tab has no dot and the loop starts at 1.
		int[] dots = {0, R.id.iv_xiqu_hint, R.id.iv_yiyao_hint, R.id.iv_shuhua_hint};
		for (int tab = 1; tab < 4; tab++) {
			View dot = main.findViewById(dots[tab]);
			main.findViewById(MENUS[tab]).performClick();
			assertEquals(View.GONE, dot.getVisibility());
			main.findViewById(MENUS[0]).performClick();
			// The message is the tab index plus one, so tab 1 sends "2" and tab 3 sends "4". The
			// home tab is selected first so that the dot belongs to a tab that is not in view.
			main.sendBroadcast(new Intent("com.brisanor.xygc.activities.MainActivity.MyReceiver").putExtra("message", String.valueOf(tab + 1)));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, dot.getVisibility());
			main.findViewById(MENUS[tab]).performClick();
			assertEquals(View.GONE, dot.getVisibility());
		}
	}

	/** A newer verCode brings the update dialog; "立即更新" starts UpdateService, which downloads the APK. */
	@Test
	public void newerVersionDownloadsApk() throws Exception {
		// A verCode of 2 on the backend is newer than the app's, so the update dialog appears.
		StubBackend.setVerCode(2);
		MainActivity main = TestApp.start(MainActivity.class);
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新提醒！", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The button starts a service, not an activity, so the intent is taken from the
		// started-service queue.
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// Robolectric records the service start but does not run it, so the test builds the
		// service from that intent and calls onStartCommand with flags 0 and startId 1.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		Intent[] install = new Intent[1];
		// Each poll takes the next started activity, and any that is not ACTION_VIEW is consumed
		// and skipped until the install intent appears.
		Wait.until(() -> (install[0] = TestApp.nextStarted(main)) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
		// The install intent must point at xygc.apk in the service's external cache dir, and that
		// file must hold the stub's bytes.
		File apk = new File(service.getExternalCacheDir(), "xygc.apk");
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		assertEquals("PK stub apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	/** The seed's verCode equals the app's, so no dialog. */
	@Test
	public void sameVersionShowsNoDialog() {
		MainActivity main = TestApp.start(MainActivity.class);
		SharedPreferences config = main.getSharedPreferences("config", Context.MODE_PRIVATE);
		// the version request goes out after the tabs' first loads; give its reply time to land too
		Wait.until(() -> !config.getString("xiqudate", "").isEmpty() && !config.getString("yiyaodate", "").isEmpty());
		// A further 500 ms of wall time gives a late dialog the chance to appear and fail the null
		// check.
		long end = System.currentTimeMillis() + 500;
		Wait.until(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The first back press shows the toast and arms for 2 s; a second press within them leaves. */
	@Test
	public void backTwiceLeaves() {
		// a finger puts the window in touch mode, where no tab view holds the focus that would take the key
		new Instrumentation().setInTouchMode(true);
		MainActivity main = TestApp.start(MainActivity.class);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次离开校园国粹", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Idling 2.1 s lets the 2 s window run out. The next press then only shows the toast again
		// and re-arms, and the one after it leaves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** Closing the app stops the carousel timers of the 学艺 and 交流 tabs. */
	@Test
	public void closingStopsTabTimers() {
		// timers() counts timers across the whole process, so the checks compare against the count
		// from before the start rather than against zero.
		long before = TestApp.timers();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The two carousel tabs start one timer each, so the count rises by exactly two.
		Wait.until(() -> TestApp.timers() == before + 2);
		// Calling finish() first keeps isFinishing true through the pause, stop and destroy
		// callbacks, as when the user closes the app.
		main.get().finish();
		main.pause().stop().destroy();
		Wait.until(() -> TestApp.timers() == before);
	}

	/**
	 * For every tab, the icon must come from the selected or the unselected resource and the label
	 * must have the matching colour. Any other tab still marked as selected fails the check.
	 */
	private static void assertSelected(MainActivity main, int tab) {
		for (int i = 0; i < 4; i++) {
			int on = i == tab ? 1 : 0;
			assertEquals(ICON_RES[on][i], shadowOf(main.findViewById(ICONS[i]).getBackground()).getCreatedFromResId());
			assertEquals(main.getResources().getColor(on == 1 ? R.color.color_1081e1 : R.color.color_828080),
					((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor());
		}
	}
}
