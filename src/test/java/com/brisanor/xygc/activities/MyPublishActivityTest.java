/*
 * Robolectric tests of MyPublishActivity, the list of a user's own posts. They cover reaching it
 * from the person centre, its rows and images, opening a post in DynamicDetailsActivity, a failing
 * pull-down refresh and the offline case. The screen is reached either through
 * PersonCenterActivity's menu or by starting it with an "id" extra of "u1", the signed-in user.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.model.Dynamic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MyPublishActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** 我发表的 lists the user's posts by date with their images; a row opens the post. */
	@Test
	public void listsOwnPostsAndOpensOne() {
		PersonCenterActivity center = TestApp.start(PersonCenterActivity.class);
		ListView menu = center.findViewById(R.id.lv_setting_menu);
		// Row 3 of the menu is 我发表的. performItemClick is given the row's view, its position and
		// its id.
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		MyPublishActivity publish = TestApp.start(MyPublishActivity.class, TestApp.nextStarted(center));
		ListView list = publish.findViewById(R.id.lv_pd);
		// Three rows are the three posts u1 has on the stub.
		Wait.until(() -> list.getChildCount() == 3);
		// Row 0's date is shown split into the day "14" and the month "5月".
		assertEquals("14", TestApp.text(list, 0, R.id.tv_publish_day));
		assertEquals("5月", TestApp.text(list, 0, R.id.tv_publish_month));
		assertEquals("剪纸作品完成啦，剪的是双喜。", TestApp.text(list, 1, R.id.tv_publish_content));
		// The second post's image grid holds three images.
		assertEquals(3, ((GridView) list.getChildAt(1).findViewById(R.id.publish__mgv)).getAdapter().getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = TestApp.nextStarted(publish);
		// The row passes its Dynamic as a serializable extra, and p5 is the second row's post.
		assertEquals("p5", ((Dynamic) open.getSerializableExtra("dynamic")).getArticleId());
		DynamicDetailsActivity details = TestApp.start(DynamicDetailsActivity.class, open);
		assertEquals("剪纸作品完成啦，剪的是双喜。", ((TextView) details.findViewById(R.id.tv_dd_content)).getText().toString());
	}

	/** A pull-down whose reply fails leaves no stale rows shown over the emptied list. */
	@Test
	public void failedRefreshShowsNoStaleRows() {
		MyPublishActivity publish = TestApp.start(MyPublishActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MyPublishActivity.class).putExtra("id", "u1"));
		ListView list = publish.findViewById(R.id.lv_pd);
		Wait.until(() -> list.getChildCount() == 3);
		// The first load has already filled the list. Only the next getMyArticles call fails with
		// status 500.
		StubBackend.replyOnce("/gc/app/user_articles/info/getMyArticles", 500, "x");
		// Pulling down empties the list for the refresh. The failed reply must then leave it empty
		// and show the service_err toast, not the old rows.
		TestApp.pull(publish.findViewById(R.id.refresh_view_pd), true);
		Wait.until(() -> publish.getString(R.string.service_err).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getChildCount());
	}

	/** Offline, the screen's own loading dialog is closed. */
	@Test
	public void offlineClosesLoadingDialog() {
		TestApp.network(null);
		// The latest dialog is the screen's own loading dialog, which an offline start must
		// dismiss.
		TestApp.start(MyPublishActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyPublishActivity.class).putExtra("id", "u1"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
