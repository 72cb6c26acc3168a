package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 43: the home messages icon lists a student's teachers or a teacher's askers; a row opens the thread. */
@RunWith(RobolectricTestRunner.class)
public class TeacherMessageListActivityTest {

	@Before
	public void setUp() {
		TestApp.backend();
	}

	@Test
	public void studentOpensTeacherThreadsFromHome() throws Exception {
		Activity list = openFromHome("13800000001", TeacherMessageListActivity.class);
		ListView lv = list.findViewById(R.id.lv_attention);
		Wait.until(() -> lv.getChildCount() == 2);
		assertEquals("李京生", TestApp.text(lv, 0, R.id.tv_tm_name));
		shadowOf(lv).performItemClick(1);
		assertEquals("t1", TestApp.nextStarted(list).getStringExtra("teacherId"));
	}

	@Test
	public void teacherOpensUserThreadsFromHome() throws Exception {
		Activity list = openFromHome("13800000004", UserMessageListActivity.class);
		ListView lv = (ListView) ((PullToRefreshLayout) list.findViewById(R.id.refresh_view_fans)).getPullableView();
		Wait.until(() -> lv.getChildCount() == 2);
		assertEquals("小红", TestApp.text(lv, 0, R.id.tv_um_name));
		shadowOf(lv).performItemClick(0);
		Intent next = TestApp.nextStarted(list);
		assertEquals(InterlocutionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("u2", next.getStringExtra("userId"));
	}

	private static Activity openFromHome(String phone, Class<? extends Activity> expected) throws Exception {
		TestApp.signIn(phone);
		HomeActivity home = TestApp.start(HomeActivity.class);
		home.findViewById(R.id.ll_home_message).performClick();
		Intent intent = TestApp.nextStarted(home);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return TestApp.start(expected, intent);
	}
}
