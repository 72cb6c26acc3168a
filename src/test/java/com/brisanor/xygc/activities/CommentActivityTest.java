/*
 * Tests the comment screen of feed post p1, started with the post built by
 * DynamicDetailsActivityTest.feedPost. It covers listing, posting a comment and a reply, a reply
 * the server refuses, and failed loads. open and send share the comments and list fields, so open
 * must run before send in each test.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
	private CommentActivity comments;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** The post's comments, newest first; a comment and a reply are posted on top and stored. */
	@Test
	public void postsCommentAndReply() throws Exception {
		open();
		// Comments are newest first, so 小红's comment is the oldest of the three, at row 2.
		assertEquals("小红", TestApp.text(list, 2, R.id.tv_comment_username));
		send("很有意境");
		Wait.until(() -> list.getChildCount() == 4);
		assertEquals("很有意境", TestApp.text(list, 0, R.id.tv_comment));
		// The new comment pushed 小红's row from 2 to 3, so row 3 is the one replied to.
		list.getChildAt(3).findViewById(R.id.btn_replycomment).performClick();
		send("谢谢");
		Wait.until(() -> list.getChildCount() == 5);
		assertEquals("回复@小红:谢谢", TestApp.text(list, 0, R.id.tv_comment));
		assertTrue(TestApp.stored("postComments", "articleId", "p1", "senderId", "u1", "content", "很有意境"));
		// The reply is stored with its prefix, and with 小红 (u2) as the receiver.
		assertTrue(TestApp.stored("postComments", "senderId", "u1", "receiverId", "u2", "content", "回复@小红:谢谢"));
	}

	/** A reply the server refuses (its sender is no longer an account there) toasts service_err. */
	@Test
	public void refusedReplyToastsServiceError() throws Exception {
		// The stored user is replaced before the screen starts, so every post is sent as u404, an
		// id the stub has no account for.
		MyApplication.userInfo_prefs.edit().putString("userInfo", "{\"id\":\"u404\",\"nickName\":\"旧账号\"}").commit();
		open();
		list.getChildAt(0).findViewById(R.id.btn_replycomment).performClick();
		send("谢谢");
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(comments.getString(R.string.service_err), ShadowToast.getTextOfLatestToast());
	}

	/** A failed first load closes the loading dialog with service_err; a failed refresh leaves no old rows shown. */
	@Test
	public void failedLoadsCloseDialogAndShowNoOldRows() throws Exception {
		String path = "/gc/app/user_articles/commentary/getAllCommentsByArticleId";
		// Only the first load fails; the next request to this path gets the normal reply.
		StubBackend.replyOnce(path, 500, "x");
		comments = TestApp.start(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("dynamic", DynamicDetailsActivityTest.feedPost("p1")));
		list = comments.findViewById(R.id.lv_pd);
		// The loading dialog must close even though the load failed.
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(comments.getString(R.string.service_err), ShadowToast.getTextOfLatestToast());
		PullToRefreshLayout layout = comments.findViewById(R.id.refresh_view_pd);
		TestApp.pull(layout, true);
		// A pull-down with the normal reply restores the three rows, so the second failure has
		// rows to clear.
		Wait.until(() -> list.getChildCount() == 3);
		StubBackend.replyOnce(path, 500, "x");
		// Resetting first makes the wait below see only the toast from the second failure.
		ShadowToast.reset();
		TestApp.pull(layout, true);
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(0, list.getChildCount());
	}

	private void open() throws Exception {
		comments = TestApp.start(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("dynamic", DynamicDetailsActivityTest.feedPost("p1")));
		list = comments.findViewById(R.id.lv_pd);
		// Waits for laid-out rows, because the tests use getChildAt.
		Wait.until(() -> list.getChildCount() == 3);
	}

	private void send(String text) {
		((EditText) comments.findViewById(R.id.et_inputcomment)).setText(text);
		comments.findViewById(R.id.send_comment).performClick();
	}
}
