/*
 * Robolectric tests of MyArticleActivity, the signed-in teacher's article list inside a
 * pull-to-refresh layout. They cover the first page and its row clicks, a second page loaded on
 * pull-up, and the loading dialog closing when offline. Rows come from the stub backend data for
 * account 13800000004, which lists six articles.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.entities.Article;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyArticleActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000004");
	}

	/** The signed-in teacher's articles, newest first; a row opens the article. */
	@Test
	public void listsTeachersArticlesAndOpensOne() {
		MyArticleActivity mine = TestApp.start(MyArticleActivity.class);
		// The list has no id of its own; it is the pullable view of the refresh layout.
		ListView lv = (ListView) ((PullToRefreshLayout) mine.findViewById(R.id.refresh_view_ma)).getPullableView();
		// The wait needs laid-out rows as well as an adapter, since TestApp.text reads the row
		// views.
		Wait.until(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals("如何临摹《兰亭序》", TestApp.text(lv, 0, R.id.tv_lv_item_titel));
		// Position 1 is the second row, whose article is ta2, handed on as a serializable extra.
		shadowOf(lv).performItemClick(1);
		Intent next = TestApp.nextStarted(mine);
		assertEquals(ArticleInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ta2", ((Article) next.getSerializableExtra("article")).getId());
	}

	/** Pull-up on more than ten articles: page 2 reaches the adapter's list on the main thread only, once. */
	@Test
	public void laterPageIsAppendedOnTheMainThread() throws Exception {
		// The six articles already seeded plus these five make eleven, more than ten, so a second
		// page exists to pull up.
		for (int i = 0; i < 5; i++) {
			MyApp.resource.createObject("article_tab/", JSONObject.parseObject("{\"teacherId\":\"t1\",\"title_col\":\"新文章" + i + "\"}"));
		}
		// The shared helper does the pull-up and checks that page 2 is added once, on the main
		// thread.
		TestApp.assertNextPageAddedOnMainThread(TestApp.start(MyArticleActivity.class).findViewById(R.id.refresh_view_ma), MyArticleActivity.class);
	}

	/** Offline, the loading dialog is closed. */
	@Test
	public void offlineClosesLoadingDialog() {
		TestApp.network(null);
		TestApp.start(MyArticleActivity.class);
		// The latest dialog is the activity's loading dialog, which must have been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
