/*
 * Drives the knowledge-article screen as a signed-in user: each test opens it through open() with
 * a channel extra, waits for the list to fill, then acts on it. The first test deletes an article
 * on the server before a pull-down, so the shorter list proves the refresh fetched again. The
 * second waits for the screen's worker threads before checking the adapter, so it can tell whether
 * a page was added from a worker or from the main thread. The third cuts the network before
 * opening.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.entities.Article;
import com.brisanor.xygc.utils.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PropaedeuticsActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** The knowledge articles; a refresh reloads them from the server; a row opens one. */
	@Test
	public void listsKnowledgeRefreshesAndOpensArticle() {
		PropaedeuticsActivity basics = open();
		ListView lv = basics.findViewById(R.id.lv_pd);
		// The test expects three rows for this channel; waiting on laid-out children rather than
		// the adapter count means the rows were actually bound.
		Wait.until(() -> lv.getChildCount() == 3);
		MyApp.resource.deleteObject("article_tab", "ta4");
		TestApp.pull(basics.findViewById(R.id.refresh_view_pd), true);
		// Both counts must drop to two, so the adapter holds the refetched data and the list has
		// re-laid it out; with ta4 gone, position 1 is ta6, which the click below must open.
		Wait.until(() -> lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2);
		shadowOf(lv).performItemClick(1);
		Intent next = TestApp.nextStarted(basics);
		assertEquals(ArticleInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ta6", ((Article) next.getSerializableExtra("article")).getId());
	}

	/** A refresh's page reaches the adapter's list on the main thread only. */
	@Test
	public void refreshedPageIsAddedOnTheMainThread() throws Exception {
		PropaedeuticsActivity basics = open();
		ListView lv = basics.findViewById(R.id.lv_pd);
		Wait.until(() -> lv.getChildCount() == 3);
		TestApp.pull(basics.findViewById(R.id.refresh_view_pd), true);
		while (!TestApp.workersDone(PropaedeuticsActivity.class)) {
			Thread.sleep(20);
		}
		// The workers are finished but the adapter is still empty, so the refreshed page has not
		// been added from a worker thread; the wait below then sees it arrive on the main thread.
		assertEquals(0, lv.getAdapter().getCount());
		Wait.until(() -> lv.getChildCount() == 3);
	}

	/** Opened offline: no loading dialog left up. */
	@Test
	public void offlineOpenClosesLoadingDialog() {
		// A null network puts the test offline; open() must still end with the loading dialog
		// dismissed.
		TestApp.network(null);
		open();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static PropaedeuticsActivity open() {
		return TestApp.start(PropaedeuticsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PropaedeuticsActivity.class).putExtra("channel", "paint"));
	}
}
