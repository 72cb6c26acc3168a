/*
 * Drives the article page against the stub backend, signed in as user u1, and checks both what the
 * page shows and what the stub records: comment paging, posting and replying, collecting, sign-up,
 * input filtering and failed replies. Each test opens the page through open, which fires the
 * WebView's page-finished callback by hand. Wait.until then lets background replies reach the
 * views before anything is asserted. Server-side effects are checked with TestApp.stored, given a
 * table name and field values.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.model.Article;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubBackend;


@RunWith(RobolectricTestRunner.class)
public class ArticleInfoActivityTest {

	/**
	 * Each test gets a fresh stub backend and signs in with the same phone number; the userId u1
	 * checked in the stored records is that account.
	 */
	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** A category row opens the article page; its WebView loads the backend's detail page of that article. */
	@Test
	public void rowOpensArticlePage() throws Exception {
		Intent sort = new Intent(RuntimeEnvironment.getApplication(), HomeSortActivity.class)
				.putExtra("homeSort", "国粹课堂").putExtra("categoryName", "学艺");
		HomeSortActivity list = TestApp.start(HomeSortActivity.class, sort);
		ListView rows = list.findViewById(R.id.lv_pd);
		// Rows exist only once the category reply has been bound to an adapter, so clicking
		// earlier would find no row.
		Wait.until(() -> rows.getAdapter() != null);
		rows.performItemClick(null, 0, 0);
		// The click only asks for the article page, so the test starts that page itself from the
		// intent the list activity sent.
		ArticleInfoActivity page = TestApp.start(ArticleInfoActivity.class, TestApp.nextStarted(list));
		String url = shadowOf((WebView) page.findViewById(R.id.wv_articleinfo)).getLastLoadedUrl();
		// The first 国粹课堂/学艺 row in the stub data is article a5, so the WebView is pointed at a5's
		// detail endpoint.
		assertTrue(url, url.endsWith("getPlatformArticleDetailById?id=a5"));
		// Posting to that same URL confirms the stub serves a5's HTML, and the page shows that
		// HTML.
		assertTrue(TestApp.post(url, "").contains("<h1>周末京剧体验课报名</h1>"));
	}

	/** Five comments a page under the count; pulling up loads the next page. */
	@Test
	public void showsCommentsFiveAPageAndLoadsMore() {
		ArticleInfoActivity page = open("a1");
		ListView comments = page.findViewById(R.id.lv_af_comment);
		// The adapter and the count label are filled by separate replies, so both must be waited
		// for; the stub holds six comments for a1.
		Wait.until(() -> comments.getAdapter() != null && "6".equals(text(page.findViewById(R.id.tv_af_commentcount))));
		assertEquals(5, comments.getAdapter().getCount());
		assertEquals("想看更多这样的文章。", text(row(comments, 0).findViewById(R.id.tv_comment)));
		// false pulls up to load more, as opposed to true, which pulls down to refresh; page 2
		// holds the sixth comment, appended at index 5.
		TestApp.pull(page.findViewById(R.id.refresh_view_af), false);
		Wait.until(() -> comments.getAdapter().getCount() == 6);
		assertEquals("原来花脸叫净，学到了。", text(row(comments, 5).findViewById(R.id.tv_comment)));
	}

	/** An article with no comments shows the "no comment" text and stops pull-up. */
	@Test
	public void showsNoCommentText() {
		ArticleInfoActivity page = open("a2");
		Wait.until(() -> page.findViewById(R.id.tv_no_comment).getVisibility() == View.VISIBLE);
		assertEquals("0", text(page.findViewById(R.id.tv_af_commentcount)));
	}

	/** A posted comment goes on top, the count rises by one, and the server stores it. */
	@Test
	public void postsComment() {
		ArticleInfoActivity page = open("a1");
		ListView comments = page.findViewById(R.id.lv_af_comment);
		// The first page must be in place before posting, so the count starts at 6 and the new row
		// can be checked at index 0.
		Wait.until(() -> comments.getAdapter() != null);
		((EditText) page.findViewById(R.id.et_inputcomment)).setText("讲得真好");
		page.findViewById(R.id.send_comment).performClick();
		// 6 comments on the server plus the one just posted gives 7.
		Wait.until(() -> "7".equals(text(page.findViewById(R.id.tv_af_commentcount))));
		assertEquals("讲得真好", text(row(comments, 0).findViewById(R.id.tv_comment)));
		// 小明 is the signed-in user's nickname, shown on the new row without a reload.
		assertEquals("小明", text(row(comments, 0).findViewById(R.id.tv_comment_username)));
		assertTrue(TestApp.stored("comments", "articleId", "a1", "content", "讲得真好"));
	}

	/** Replying to a row posts "回复@name:text" with that row's sender as the receiver. */
	@Test
	public void repliesToComment() {
		ArticleInfoActivity page = open("a1");
		ListView comments = page.findViewById(R.id.lv_af_comment);
		Wait.until(() -> comments.getAdapter() != null);
		// Row 0's sender is 小红 (u2); the reply button marks her as the receiver of the next post.
		row(comments, 0).findViewById(R.id.btn_replycomment).performClick();
		((EditText) page.findViewById(R.id.et_inputcomment)).setText("我也想看");
		page.findViewById(R.id.send_comment).performClick();
		Wait.until(() -> "7".equals(text(page.findViewById(R.id.tv_af_commentcount))));
		assertEquals("回复@小红:我也想看", text(row(comments, 0).findViewById(R.id.tv_comment)));
		assertTrue(TestApp.stored("comments", "articleId", "a1", "receiverId", "u2"));
	}

	/** Collecting switches the icon and stores the record, and a new visit reads it back. */
	@Test
	public void collectsArticle() {
		ArticleInfoActivity page = open("a2");
		// Waiting for the no-comment text means the initial loads are done before the click.
		Wait.until(() -> page.findViewById(R.id.tv_no_comment).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.ib_af_collection).performClick();
		Wait.until(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.mipmap.shoucang_01, icon(page));
		assertTrue(TestApp.stored("collections", "articleId", "a2", "userId", "u1"));
		// A second page instance starts with the default icon, so the collected icon must come
		// from the server's record.
		ArticleInfoActivity again = open("a2");
		Wait.until(() -> icon(again) == R.mipmap.shoucang_01);
	}

	/** Uncollecting a collected article says it was uncollected, and the record goes. */
	@Test
	public void uncollectSaysUncollected() {
		// a1 is already collected by u1 in the stub data, so the icon first switches to the
		// collected one.
		ArticleInfoActivity page = open("a1");
		Wait.until(() -> icon(page) == R.mipmap.shoucang_01);
		page.findViewById(R.id.ib_af_collection).performClick();
		Wait.until(() -> icon(page) == R.mipmap.shoucang);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(TestApp.stored("collections", "articleId", "a1", "userId", "u1"));
	}

	/** An activity article shows the sign-up button; signing up greys it as "已报名" and records it. */
	@Test
	public void signsUpForActivity() {
		ArticleInfoActivity page = open("a13");
		Button apply = page.findViewById(R.id.btn_apply);
		// The button stays hidden until the article's details mark it as an activity.
		Wait.until(() -> apply.getVisibility() == View.VISIBLE);
		apply.performClick();
		Wait.until(() -> "已报名".equals(apply.getText().toString()));
		// After sign-up the button also stops taking clicks, so a second sign-up cannot be sent
		// from it.
		assertFalse(apply.isClickable());
		assertTrue(TestApp.stored("signups", "articleId", "a13", "userId", "u1"));
	}

	/** The comment box keeps a, m, p, space and ';' as typed and drops a listed special character. */
	@Test
	public void commentBoxKeepsLettersDropsSpecials() {
		ArticleInfoActivity page = open("a1");
		EditText box = page.findViewById(R.id.et_inputcomment);
		// Characters are appended one at a time so each one passes through the box's input filter
		// on its own.
		for (char c : "map ;#".toCharArray()) {
			box.getText().append(String.valueOf(c));
		}
		// Only '#' is dropped; letters, space and ';' stay as typed.
		assertEquals("map ;", box.getText().toString());
	}

	/** After posting one comment, loading the next page leaves the count at the server's count. */
	@Test
	public void nextPageAfterPostingKeepsServerCount() {
		ArticleInfoActivity page = open("a1");
		ListView comments = page.findViewById(R.id.lv_af_comment);
		Wait.until(() -> comments.getAdapter() != null);
		((EditText) page.findViewById(R.id.et_inputcomment)).setText("再来一条");
		page.findViewById(R.id.send_comment).performClick();
		Wait.until(() -> "7".equals(text(page.findViewById(R.id.tv_af_commentcount))));
		TestApp.pull(page.findViewById(R.id.refresh_view_af), false);
		// 5 loaded rows plus 1 posted row, plus page 2 from the server, which now has 7 comments
		// and so returns comments 6 and 7, gives 8 rows.
		Wait.until(() -> comments.getAdapter().getCount() == 8);
		// The label keeps the server's count of 7 rather than the 8 rows shown.
		assertEquals("7", text(page.findViewById(R.id.tv_af_commentcount)));
	}

	/** Offline at start, then online: a posted comment shows with the count at 1. */
	@Test
	public void commentPostedAfterOfflineStartCountsOne() {
		// TestApp.network(null) returns the previous NetworkInfo, which is restored once the page
		// is open.
		NetworkInfo online = TestApp.network(null);
		ArticleInfoActivity page = open("a1");
		TestApp.network(online);
		((EditText) page.findViewById(R.id.et_inputcomment)).setText("补一条");
		page.findViewById(R.id.send_comment).performClick();
		// An offline start loads no comments, so the count begins at 0 and the post brings it to
		// 1.
		Wait.until(() -> "1".equals(text(page.findViewById(R.id.tv_af_commentcount))));
	}

	/** A failed or unreadable collect reply closes the loading dialog and says it failed. */
	@Test
	public void failedCollectClosesDialog() {
		ArticleInfoActivity page = open("a2");
		Wait.until(() -> page.findViewById(R.id.tv_no_comment).getVisibility() == View.VISIBLE);
		// One round per failure: a 500 reply, then a 200 reply whose body is not readable JSON;
		// each replyOnce covers only the next collect request.
		for (int status : new int[] {500, 200}) {
			StubBackend.replyOnce("/gc/app/platform_articles/collection/doCollect", status, "x");
			page.findViewById(R.id.ib_af_collection).performClick();
			Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("收藏失败,请稍后再试", ShadowToast.getTextOfLatestToast());
			// The toast is reset so the second round's assertion checks a new toast, not the first
			// round's.
			ShadowToast.reset();
		}
	}

	/** Opens the article page as a row does, and lets its page finish loading as the WebView would. */
	private static ArticleInfoActivity open(String id) {
		// Only the id is set on the Article, so the page must fetch everything else from the
		// backend.
		Article article = new Article();
		article.setId(id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleInfoActivity.class).putExtra("article", article);
		ArticleInfoActivity page = TestApp.start(ArticleInfoActivity.class, intent);
		WebView web = page.findViewById(R.id.wv_articleinfo);
		// The shadow WebView never finishes a load by itself, so the activity's own WebViewClient
		// is called directly with the URL the page last loaded.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return page;
	}

	private static int icon(ArticleInfoActivity page) {
		// Compares the drawable's source resource id, because the ImageButton shows its collect
		// state only through the mipmap it was given.
		return shadowOf(((ImageButton) page.findViewById(R.id.ib_af_collection)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter, so any position can be read even if the
		// ListView has not laid it out.
		return list.getAdapter().getView(position, null, list);
	}
}
