/*
 * Covers the two message lists reached from the home screen. A student account opens
 * TeacherMessageListActivity and a teacher account opens UserMessageListActivity; openFromHome
 * asserts which one before starting it from the home intent. Rows open the question thread with
 * the other party's id. The recycle helper starts either list with a ProblemMessage list in the pm
 * extra, binds a row that has a new-message hint and a loaded photo, then rebinds that same view
 * to row 0, which must clear both.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.entities.ProblemMessage;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The home messages icon lists a student's teachers or a teacher's askers; a row opens the thread. */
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
		// Two rows for this student; row 1 is teacher t1, whose id the click must pass on.
		Wait.until(() -> lv.getChildCount() == 2);
		assertEquals("李京生", TestApp.text(lv, 0, R.id.tv_tm_name));
		shadowOf(lv).performItemClick(1);
		assertEquals("t1", TestApp.nextStarted(list).getStringExtra("teacherId"));
	}

	@Test
	public void teacherOpensUserThreadsFromHome() throws Exception {
		Activity list = openFromHome("13800000004", UserMessageListActivity.class);
		// The asker list sits inside the pull-to-refresh layout, so it is reached through
		// getPullableView.
		ListView lv = (ListView) ((PullToRefreshLayout) list.findViewById(R.id.refresh_view_fans)).getPullableView();
		Wait.until(() -> lv.getChildCount() == 2);
		assertEquals("小红", TestApp.text(lv, 0, R.id.tv_um_name));
		shadowOf(lv).performItemClick(0);
		Intent next = TestApp.nextStarted(list);
		assertEquals(InterlocutionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("u2", next.getStringExtra("userId"));
	}

	/** Offline, both lists close the loading dialog and show their empty notice. */
	@Test
	public void offlineListsShowEmptyNotice() throws Exception {
		TestApp.signIn("13800000001");
		TestApp.network(null);
		Activity teachers = TestApp.start(TeacherMessageListActivity.class);
		// An offline start must not leave the loading dialog showing, and the empty notice must be
		// visible.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, teachers.findViewById(R.id.tv_noattention).getVisibility());
		Activity users = TestApp.start(UserMessageListActivity.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, users.findViewById(R.id.tv_nofans).getVisibility());
	}

	/** A row recycled from one with a photo and a new message shows neither for a newest asker or teacher that has none. */
	@Test
	public void recycledRowShowsOnlyItsOwnHintAndPhoto() throws Exception {
		// A new user with teacherId t9 and no photo; its generated id is needed for the second
		// message below.
		String id = MyApp.resource.createObject("user_tab/", JSONObject.parseObject("{\"teacherId\":\"t9\"}")).getString("id");
		// A question from u1 to t9 puts this teacher without a photo first in the student's list.
		MyApp.resource.createObject("problemmessage_tab/", JSONObject.parseObject("{\"userId\":\"u1\",\"teacherId\":\"t9\",\"content_col\":\"问\"}"));
		// A question from the new user to t1 puts an asker without a photo first in t1's list of
		// askers.
		MyApp.resource.createObject("problemmessage_tab/", JSONObject.parseObject("{\"userId\":\"" + id + "\",\"teacherId\":\"t1\",\"content_col\":\"问\"}"));
		TestApp.signIn("13800000001");
		// t1 was row 1 in the student's list; with t9 now on top it is row 2, the row the pm for
		// u1 and t1 marks.
		recycle(TeacherMessageListActivity.class, "u1", 2, R.id.iv_teachermessage_come, R.id.iv_tm);
		TestApp.signIn("13800000004");
		// u2 was row 0 in the askers list; with the new asker on top it is row 1.
		recycle(UserMessageListActivity.class, "u2", 1, R.id.iv_usermessage_come, R.id.iv_um);
	}

	/** Opens the list with a new message of user and t1, as a caller would, and recycles row from (marked, photo loaded) into row 0. */
	private static void recycle(Class<? extends Activity> screen, String user, int from, int hint, int photo) {
		ProblemMessage pm = new ProblemMessage();
		pm.setUserId(user);
		pm.setTeacherId("t1");
		// Wrapped in an ArrayList so putExtra takes it as Serializable; a value typed as List has
		// no such static type.
		Activity list = TestApp.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("pm", new ArrayList<>(List.of(pm))));
		PullToRefreshLayout prl = list.findViewById(R.id.refresh_view_fans);
		// Only the user list has a refresh_view_fans layout; when it is null, the teacher list's
		// lv_attention is used.
		ListView lv = prl == null ? list.findViewById(R.id.lv_attention) : (ListView) prl.getPullableView();
		Wait.until(() -> lv.getAdapter() != null);
		// A null convertView makes the adapter inflate a fresh row, which the rebind below then
		// reuses.
		View row = lv.getAdapter().getView(from, null, lv);
		ImageView iv = row.findViewById(photo);
		assertEquals(View.VISIBLE, row.findViewById(hint).getVisibility());
		// A resource id of -1 means the drawable was not built from a resource, so the loaded
		// photo has replaced the placeholder.
		Wait.until(() -> shadowOf(iv.getDrawable()).getCreatedFromResId() == -1);
		lv.getAdapter().getView(0, row, lv);
		assertEquals(View.GONE, row.findViewById(hint).getVisibility());
		// Rebinding to row 0 must hide the hint and put the default avatar back.
		assertEquals(R.mipmap.shezhi_touxiang, shadowOf(iv.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Signs in, taps the home messages item, and checks the screen its intent names before
	 * starting that screen with the same intent.
	 */
	private static Activity openFromHome(String phone, Class<? extends Activity> expected) throws Exception {
		TestApp.signIn(phone);
		HomeActivity home = TestApp.start(HomeActivity.class);
		home.findViewById(R.id.ll_home_message).performClick();
		Intent intent = TestApp.nextStarted(home);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return TestApp.start(expected, intent);
	}
}
