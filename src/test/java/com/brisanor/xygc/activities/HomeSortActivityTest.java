/*
 * Tests the category article list: a title mapped from the entry name, a first reply that is
 * unreadable, refresh, and an offline start. open() starts the screen with the entry 国粹课堂 under
 * category 学艺, while the first test starts it with the intent the 学艺 tab itself started.
 * StubBackend.replyOnce changes a single reply, so the later refresh in the second test gets the
 * normal data.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeSortActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** The 学艺 tab's 国粹课堂 entry lists that category's articles under the mapped title 兴趣课堂. */
	@Test
	public void listsCategoryUnderMappedTitle() {
		TraditionalOperaActivity tab = TestApp.start(TraditionalOperaActivity.class);
		tab.findViewById(R.id.iv_to_luntan).performClick();
		// Starting from the tab's own intent checks the extras that the tab really sends.
		HomeSortActivity sort = TestApp.start(HomeSortActivity.class, TestApp.nextStarted(tab));
		// The title reads 兴趣课堂 although the entry is 国粹课堂, so the screen maps entry names to
		// display titles.
		assertEquals("兴趣课堂", ((TextView) sort.findViewById(R.id.tv_title)).getText().toString());
		ListView list = sort.findViewById(R.id.lv_pd);
		// The adapter appears only once the reply has arrived.
		Wait.until(() -> list.getAdapter() != null);
		assertEquals(List.of("周末京剧体验课报名", "古琴欣赏课", "中医药小常识：认识本草", "剪纸课堂：学剪双喜"), TestApp.titles(list));
	}

	/** A first reply that is not JSON closes the loading dialog with the error toast; a refresh empties the list at once. */
	@Test
	public void unreadableReplyEndsLoadingAndRefreshEmptiesList() {
		// Only the first load gets the non-JSON body, and it must end in the service_err toast
		// with the dialog closed.
		StubBackend.replyOnce("/gc/app/platform_articles/info/getPlatformArticlesByCategoryName", 200, "not json");
		HomeSortActivity sort = open();
		Wait.until(() -> sort.getString(R.string.service_err).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListView list = sort.findViewById(R.id.lv_pd);
		// The first refresh loads the category's four real rows.
		TestApp.pull(sort.findViewById(R.id.refresh_view_pd), true);
		Wait.until(() -> list.getChildCount() == 4);
		TestApp.pull(sort.findViewById(R.id.refresh_view_pd), true);
		// This is checked right after the second pull, before any reply arrives, so the list must
		// be emptied synchronously.
		assertEquals(0, list.getCount());
	}

	/** Opened offline: no loading dialog left up. */
	@Test
	public void offlineOpenClosesLoadingDialog() {
		TestApp.network(null);
		open();
		// The latest dialog is the loading dialog, and offline it must already be dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static HomeSortActivity open() {
		return TestApp.start(HomeSortActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeSortActivity.class)
				.putExtra("homeSort", "国粹课堂").putExtra("categoryName", "学艺"));
	}
}
