/*
 * Exercises keyword search: the search box on TraditionalOperaActivity starts SearchActivity with
 * the typed word, and SearchActivity's own box and button rerun the search in place. Results
 * arrive asynchronously, so each test waits on the adapter or the laid-out rows before asserting.
 * Paging, a keyword with no match, failed replies injected with StubBackend.replyOnce, and row
 * recycling through the adapter's getView are each covered. A change to how the screen clears or
 * appends its list, or binds a row's picture, shows up here.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** The 学艺 tab's search box refuses an empty keyword, then opens the search, which lists matching titles and searches again with a new keyword. */
	@Test
	public void searchesFromTabAndAgain() {
		TraditionalOperaActivity tab = TestApp.start(TraditionalOperaActivity.class);
		tab.findViewById(R.id.iv_check_to).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		// With an empty box the button must only toast; no activity is started, so nextStarted
		// returns null.
		assertNull(TestApp.nextStarted(tab));
		((EditText) tab.findViewById(R.id.dt_to)).setText("京剧");
		tab.findViewById(R.id.iv_check_to).performClick();
		// The tab's intent is used to start the real screen, so the keyword can only reach
		// SearchActivity through that intent's extras.
		SearchActivity search = TestApp.start(SearchActivity.class, TestApp.nextStarted(tab));
		EditText box = search.findViewById(R.id.dt_to);
		assertEquals("京剧", box.getText().toString());
		ListView list = search.findViewById(R.id.lv_pd);
		Wait.until(() -> list.getAdapter() != null);
		// Four titles in the server's order make up the whole result for this keyword, which the
		// paging test relies on.
		assertEquals(List.of("周末京剧体验课报名", "京剧唱腔入门", "京剧的四大行当", "京剧的行头"), TestApp.titles(list));
		box.setText("书法");
		search.findViewById(R.id.iv_check_to).performClick();
		// A new keyword replaces the rows rather than appending to them: two rows, not six.
		Wait.until(() -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("书法交流会报名", "书法入门：执笔与运笔"), TestApp.titles(list));
	}

	/** Paging past the last result: the empty page toasts "nomore" and the rows stay. */
	@Test
	public void pagingPastTheEndSaysNoMore() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("condition", "京剧");
		SearchActivity search = TestApp.start(SearchActivity.class, intent);
		ListView list = search.findViewById(R.id.lv_pd);
		Wait.until(() -> list.getAdapter() != null);
		// false asks for the next page; it is expected empty, so the toast appears and the four
		// rows already shown must stay.
		TestApp.pull(search.findViewById(R.id.refresh_view_pd), false);
		String nomore = search.getString(R.string.nomore);
		Wait.until(() -> nomore.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, list.getAdapter().getCount());
	}

	/** A keyword with no match empties the list with "nomore"; the next keyword shows only its own rows. */
	@Test
	public void keywordWithoutMatchEmptiesTheList() {
		// Adds one article whose title is the only match for the keyword below, so the search
		// opens with exactly one row.
		MyApp.resource.createObject("article_tab/", JSONObject.parseObject("{\"title_col\":\"篆刻的刀法\",\"teacherId\":\"t1\"}"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("condition", "篆刻");
		SearchActivity search = TestApp.start(SearchActivity.class, intent);
		ListView list = search.findViewById(R.id.lv_pd);
		EditText box = search.findViewById(R.id.dt_to);
		Wait.until(() -> list.getChildCount() == 1);
		box.setText("没有这个词");
		search.findViewById(R.id.iv_check_to).performClick();
		Wait.until(() -> search.getString(R.string.nomore).equals(ShadowToast.getTextOfLatestToast()));
		// A keyword with no match clears the list instead of leaving the previous row.
		assertEquals(0, list.getChildCount());
		box.setText("书法");
		search.findViewById(R.id.iv_check_to).performClick();
		Wait.until(() -> list.getChildCount() == 2);
		assertEquals(List.of("书法交流会报名", "书法入门：执笔与运笔"), TestApp.titles(list));
	}

	/** A refresh or a new keyword whose reply fails leaves none of the old rows shown. */
	@Test
	public void failedNewSearchShowsNoOldRows() {
		SearchActivity search = open("京剧");
		ListView list = search.findViewById(R.id.lv_pd);
		PullToRefreshLayout layout = search.findViewById(R.id.refresh_view_pd);
		String failed = search.getString(R.string.service_err);
		String path = "/gc/app/platform_articles/info/doSearch";
		Wait.until(() -> list.getChildCount() == 4);
		// Only the next call to the search path fails with status 500; the later pull at 183 gets
		// a normal reply again.
		StubBackend.replyOnce(path, 500, "x");
		TestApp.pull(layout, true);
		Wait.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// A failed refresh must leave the list empty, not still showing the four earlier rows.
		assertEquals(0, list.getChildCount());
		// Clears the toast so the next wait cannot be satisfied by the first failure's toast.
		ShadowToast.reset();
		TestApp.pull(layout, true);
		// A normal refresh restores the four rows, so the second failure starts from a full list.
		Wait.until(() -> list.getChildCount() == 4);
		StubBackend.replyOnce(path, 500, "x");
		search.findViewById(R.id.iv_check_to).performClick();
		Wait.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getChildCount());
	}

	/** A recycled row bound to an article without a picture shows the default picture, not the row's last one. */
	@Test
	public void recycledRowWithoutPictureShowsDefault() {
		// An article with no picture that also matches the keyword, making five rows; position 0
		// is the row without a picture.
		MyApp.resource.createObject("article_tab/", JSONObject.parseObject("{\"title_col\":\"京剧脸谱\",\"teacherId\":\"t1\"}"));
		ListView list = open("京剧").findViewById(R.id.lv_pd);
		Wait.until(() -> list.getChildCount() == 5);
		// Binds position 1 into a fresh view; its picture loads asynchronously and replaces the
		// placeholder.
		View row = list.getAdapter().getView(1, null, list);
		ImageView picture = row.findViewById(R.id.iv_lv_item);
		Wait.until(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.weijiazai);
		// Rebinding the same view to position 0 must put the placeholder back; otherwise the
		// picture loaded for position 1 would stay.
		list.getAdapter().getView(0, row, list);
		assertEquals(R.mipmap.weijiazai, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Starts SearchActivity the way the tab does, with the keyword in the condition extra.
	 */
	private static SearchActivity open(String keyword) {
		return TestApp.start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("condition", keyword));
	}
}
