package com.brisanor.xygc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.activities.ArticleInfoActivity;
import com.brisanor.xygc.model.Article;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SharedUtilTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** ib_af_share, then 微信 in the popup: the share dialog shows the article's title, text and link, and the server records the share. */
	@Test
	public void sharesArticle() {
		Article article = new Article();
		article.setId("a1");
		article.setTitle("京剧的四大行当");
		article.setSummary("生旦净丑，各有各的讲究。");
		ArticleInfoActivity page = TestApp.start(ArticleInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ArticleInfoActivity.class).putExtra("article", article));
		page.findViewById(R.id.ib_af_share).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.iv_shared_weixin).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wechat", shadowOf(dialog).getTitle().toString());
		String shown = shadowOf(dialog).getMessage().toString();
		assertTrue(shown, shown.startsWith("京剧的四大行当\n生旦净丑，各有各的讲究。http://"));
		assertTrue(shown, shown.endsWith("getPlatformArticleDetailById?id=a1"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Wait.until(() -> StubBackend.table("shares").size() == 1);
		JSONObject share = StubBackend.table("shares").getJSONObject(0);
		assertEquals("u1", share.getString("userId"));
		assertEquals("a1", share.getString("articleId"));
		assertEquals("微信", share.getString("sharedType"));
	}
}
