/*
 * Opens the teacher detail screen with a teacher read from the stub backend's user table, then
 * checks the header, the embedded page, and the follow and ask buttons. Following adds a row to
 * collection_tab and unfollowing removes it through the backend. The button label changes only
 * after a successful reply, so every check waits on it. Which buttons show depends on the
 * signed-in account, so signIn must come before open().
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.entities.TeacherInfo;
import com.brisanor.xygc.utils.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class TeacherInfoActivityTest {

	@Before
	public void setUp() {
		TestApp.backend();
	}

	/** The teacher's header and page; follow and unfollow are stored; ask opens the questions. */
	@Test
	public void showsTeacherFollowsUnfollowsAndAsks() throws Exception {
		TestApp.signIn("13800000003");
		TeacherInfoActivity page = open();
		assertEquals("王书文", ((TextView) page.findViewById(R.id.tv_teacherinfo_name)).getText().toString());
		// The web view must load the page for the teacher's id t1.
		assertEquals("http://www.campus-portal.example/teacher.do?id=t1",
				shadowOf((WebView) page.findViewById(R.id.wv_teacherinfo)).getLastLoadedUrl());
		Button follow = page.findViewById(R.id.btn_attention);
		follow.performClick();
		Wait.until(() -> "已关注".equals(follow.getText().toString()));
		assertEquals("已关注", ShadowToast.getTextOfLatestToast());
		// The follow is stored as a fourth collection row whose objId is the teacher's id.
		assertEquals("t1", StubBackend.table("collection_tab").getJSONObject(3).getString("objId"));
		// a failed unfollow keeps the follow
		StubBackend.replyOnce("/gc/app/collection_tab/id/", 500, "{\"errCode\":500}");
		follow.performClick();
		Wait.until(() -> page.getString(R.string.service_err).equals(ShadowToast.getTextOfLatestToast()));
		// After the failed request the label still says followed, so it changes only on a
		// successful reply.
		assertEquals("已关注", follow.getText().toString());
		follow.performClick();
		Wait.until(() -> "关注".equals(follow.getText().toString()));
		// Back to three rows: the successful unfollow removed the stored follow.
		assertEquals(3, StubBackend.table("collection_tab").size());
		page.findViewById(R.id.btn_ask).performClick();
		Intent next = TestApp.nextStarted(page);
		assertEquals(InterlocutionActivity.class.getName(), next.getComponent().getClassName());
		// The ask button passes the teacher's id to InterlocutionActivity.
		assertEquals("t1", next.getStringExtra("teacherId"));
	}

	/** A follower sees the stored follow on open; a teacher gets neither follow nor ask. */
	@Test
	public void readsFollowBackAndHidesButtonsFromTeachers() throws Exception {
		TestApp.signIn("13800000001");
		Button follow = open().findViewById(R.id.btn_attention);
		// This account already has a stored follow, so the label turns to followed without any
		// click once the screen reads it back.
		Wait.until(() -> "已关注".equals(follow.getText().toString()));
		TestApp.signIn("13800000005");
		TeacherInfoActivity page = open();
		// For a teacher account both buttons are hidden as INVISIBLE, not GONE; switching to GONE
		// fails these checks.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_attention).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_ask).getVisibility());
	}

	private static TeacherInfoActivity open() {
		// Takes the first teacher from the allTeacherThree filter and converts it through JSON
		// into TeacherInfo, the type passed in the teacher extra.
		TeacherInfo teacher = JSON.parseObject(MyApp.resource.doFilterSearch("user_tab", "allTeacherThree")
				.getJSONArray("data").getJSONObject(0).toJSONString(), TeacherInfo.class);
		return TestApp.start(TeacherInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TeacherInfoActivity.class).putExtra("teacher", teacher));
	}
}
