/*
 * Checks that each entry on the home screen starts the right activity; opened() clicks a view and
 * returns the intent started next. The message entry depends on who is signed in at click time, so
 * the test signs in the other account on the same activity and clicks again to get the other
 * message list.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() {
		TestApp.backend();
	}

	/** The person icon, the messages icon (by role, with its dot) and the two categories open their screens. */
	@Test
	public void entriesOpenTheirScreens() throws Exception {
		TestApp.signIn("13800000001");
		// An isHint of "1" in the config preferences is what makes the message dot visible at
		// start.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("isHint", "1").commit();
		HomeActivity home = TestApp.start(HomeActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_home_msg_hint).getVisibility());
		assertEquals(PersonCenterActivity.class.getName(), opened(home, R.id.iv_home_person).getComponent().getClassName());
		assertEquals(TeacherMessageListActivity.class.getName(), opened(home, R.id.ll_home_message).getComponent().getClassName());
		// Both category entries pass their label as homeSort; for the first one only the extra is
		// checked.
		assertEquals("分类一", opened(home, R.id.tv_home_sort1).getStringExtra("homeSort"));
		Intent sort2 = opened(home, R.id.tv_home_sort2);
		assertEquals(HomeSortActivity.class.getName(), sort2.getComponent().getClassName());
		assertEquals("分类二", sort2.getStringExtra("homeSort"));
		// Signing in again without restarting HomeActivity shows that the role is read on each
		// click, not at start.
		TestApp.signIn("13800000004");
		assertEquals(UserMessageListActivity.class.getName(), opened(home, R.id.ll_home_message).getComponent().getClassName());
	}

	private static Intent opened(HomeActivity home, int id) {
		home.findViewById(id).performClick();
		return TestApp.nextStarted(home);
	}
}
