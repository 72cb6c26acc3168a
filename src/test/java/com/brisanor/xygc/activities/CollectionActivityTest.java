/*
 * Exercises the sign-up and collection lists opened from the person centre: the rows shown,
 * opening an article from a row, pull-up paging, long-press delete and a refused refresh. fromMenu
 * sends every test through the person centre, so the intent extras come from the real menu. rows
 * reads each row through the adapter, while collected scans the stub's collections table directly.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.model.Article;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** The person centre's rows 5 and 4 list the sign-ups and the collections; a tap opens the article. */
	@Test
	public void listsSignupsAndCollections() {
		CollectionActivity signups = fromMenu(5);
		assertEquals("我的报名", ((TextView) signups.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(List.of("周末京剧体验课报名 报名时间:2016-05-11"), rows(signups));
		CollectionActivity collections = fromMenu(4);
		assertEquals("我的收藏", ((TextView) collections.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(List.of("水墨画的留白 收藏于:2016-05-11", "京剧的四大行当 收藏于:2016-05-10"), rows(collections));
		((ListView) collections.findViewById(R.id.lv_collection)).performItemClick(null, 1, 1);
		Intent opened = TestApp.nextStarted(collections);
		assertEquals(ArticleInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("a1", ((Article) opened.getSerializableExtra("article")).getId());
	}

	/**
	 * After page 2 loads the rows are not repeated, a tap on a page-2 row opens that
	 * article, and a long-press delete removes the row shown.
	 */
	@Test
	public void secondPageRowsOpenAndDeleteWhatIsShown() throws Exception {
		// Ten more collections are stored before the screen opens, so u1 has 12 in all and the
		// list needs two pages.
		for (String id : new String[] {"a2", "a3", "a5", "a6", "a7", "a8", "a9", "a10", "a11", "a12"}) {
			TestApp.post("http://www.app-server.example:8080/gc/app/platform_articles/collection/doCollect",
					"collectorId=u1&platformArticleInfoId=" + id);
		}
		CollectionActivity page = fromMenu(4);
		ListView list = page.findViewById(R.id.lv_collection);
		assertEquals(10, list.getAdapter().getCount());
		TestApp.pull(page.findViewById(R.id.refresh_view_pd), false);
		// Waits for any change in count, so a wrong total still reaches the exact assertion below
		// instead of timing out.
		Wait.until(() -> list.getAdapter().getCount() != 10);
		List<String> shown = rows(page);
		assertEquals(12, shown.size());
		// 12 distinct rows show that page 2 was appended without repeating page 1.
		assertEquals(12, new HashSet<>(shown).size());
		assertTrue(shown.get(11).startsWith("京剧的四大行当"));
		// Position 11, the oldest row, must open a1; this checks that page-2 rows map to their own
		// articles.
		list.performItemClick(null, 11, 11);
		assertEquals("a1", ((Article) TestApp.nextStarted(page).getSerializableExtra("article")).getId());

		// Position 10 is 水墨画的留白 (a4), the second oldest.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 10, 10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the list's local removal before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> after = rows(page);
		assertEquals(11, after.size());
		assertFalse(String.join("|", after).contains("水墨画的留白"));
		// The server delete finishes on its own, so it is waited for separately from the row
		// removal.
		Wait.until(() -> !collected("a4"));
		assertTrue(collected("a1"));
	}

	/** A refresh that the server refuses leaves none of the old rows shown. */
	@Test
	public void refusedRefreshShowsNoOldRows() {
		CollectionActivity page = fromMenu(4);
		ListView list = page.findViewById(R.id.lv_collection);
		Wait.until(() -> list.getChildCount() == 2);
		// A 200 reply with result_code FAIL is what the page treats as refused.
		StubBackend.replyOnce("/gc/app/platform_articles/collection/getMyCollections", 200, "{\"result_code\":\"FAIL\"}");
		TestApp.pull(page.findViewById(R.id.refresh_view_pd), true);
		// A refused refresh is reported with the nomore text, not service_err.
		Wait.until(() -> page.getString(R.string.nomore).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getChildCount());
	}

	/** Opens the person centre and taps its settings row, then starts the screen it asks for once the list has loaded. */
	private static CollectionActivity fromMenu(int position) {
		PersonCenterActivity centre = TestApp.start(PersonCenterActivity.class);
		((ListView) centre.findViewById(R.id.lv_setting_menu)).performItemClick(null, position, position);
		CollectionActivity page = TestApp.start(CollectionActivity.class, TestApp.nextStarted(centre));
		ListView list = page.findViewById(R.id.lv_collection);
		Wait.until(() -> list.getAdapter() != null);
		return page;
	}

	/** Each row's title and time as the list shows them. */
	private static List<String> rows(CollectionActivity page) {
		ListView list = page.findViewById(R.id.lv_collection);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh row is built for each position, so rows beyond the screen are read too.
			android.view.View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.tv_collection_title)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_collection_time)).getText());
		}
		return out;
	}

	private static boolean collected(String articleId) {
		for (Object o : StubBackend.table("collections")) {
			// Matches u1 and the article id on the same record.
			if ("u1".equals(((JSONObject) o).getString("userId")) && articleId.equals(((JSONObject) o).getString("articleId"))) {
				return true;
			}
		}
		return false;
	}
}
