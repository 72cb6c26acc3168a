/*
 * Robolectric test of OtherActivity, another user's profile, seen from account 13800000002 (user
 * u2). It checks the header counts, the follow button, the three list pages and the navigation
 * between profiles. open builds the profile intent with a Ranklist extra. page finds the ListView
 * of a pager page by the class and "style" extra of the activity hosting it, because each page is
 * a separate screen's view. text reads a TextView's text for the checks.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.model.Ranklist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000002");
	}

	/**
	 * 小明's profile shows his name, counts and that he is followed; the button unfollows; the
	 * pages list his fans, follows and posts; a row opens another profile, whose back closes it and
	 * whose return home closes the profiles.
	 */
	@Test
	public void showsProfileFollowsAndPages() {
		OtherActivity other = open("u1", "小明");
		assertEquals("小明", text(other, R.id.tv_user_name));
		// The counts and follow state arrive after the name, so the test waits for both the
		// publish count and the "已关注" label.
		Wait.until(() -> "发布3".equals(text(other, R.id.rb_other_publish)) && "已关注".equals(text(other, R.id.btn_add_concern)));
		assertEquals("粉丝2", text(other, R.id.rb_other_fans));
		assertEquals("关注3", text(other, R.id.rb_other_concern));
		// u2 follows u1, so this click unfollows. The fan count drops from 2 to 1, and the stored
		// follow from u2 to u1 is gone.
		other.findViewById(R.id.btn_add_concern).performClick();
		Wait.until(() -> "关注".equals(text(other, R.id.btn_add_concern)));
		assertEquals("粉丝1", text(other, R.id.rb_other_fans));
		assertFalse(TestApp.stored("follows", "followId", "u2", "beFollowersId", "u1"));

		// The publish tab moves the pager to page 2.
		other.findViewById(R.id.rb_other_publish).performClick();
		ViewPager pager = other.findViewById(R.id.other_vp);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(3, page(pager, 2).getAdapter().getCount());
		ListView follows = page(pager, 1);
		assertEquals("李老师", TestApp.text(follows, 0, R.id.tv_attention_name));
		// Row 0 of the follows page opens the profile of u5. The start is recorded on the page's
		// own activity, so the intent is read from there.
		follows.performItemClick(follows.getChildAt(0), 0, 0);
		Intent next = TestApp.nextStarted((Activity) follows.getContext());
		assertEquals("u5", ((Ranklist) next.getSerializableExtra("ranklist")).getUserId());
		OtherActivity teacher = TestApp.start(OtherActivity.class, next);
		// Back finishes only the profile it is pressed on, leaving the first one open.
		teacher.findViewById(R.id.iv_other_back).performClick();
		assertTrue(teacher.isFinishing());
		assertFalse(other.isFinishing());
		OtherActivity again = open("u5", "李老师");
		// Return home finishes every open profile, including the first.
		again.findViewById(R.id.iv_return_home).performClick();
		assertTrue(again.isFinishing() && other.isFinishing());
	}

	/**
	 * Only userId and nickName are set, so the screen must load the counts and follow state
	 * itself.
	 */
	private static OtherActivity open(String userId, String nickName) {
		Ranklist user = new Ranklist();
		user.setUserId(userId);
		user.setNickName(nickName);
		Bundle extras = new Bundle();
		extras.putSerializable("ranklist", user);
		return TestApp.start(OtherActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherActivity.class).putExtras(extras));
	}

	/** The list of page 0 (fans), 1 (follows) or 2 (posts), once it shows rows. */
	private static ListView page(ViewPager pager, int index) {
		// Page i is hosted by an activity whose style extra is kinds[i]. The posts page is a
		// MyPublishActivity with no style, hence null.
		String[] kinds = {"fans", "attention1", null};
		ListView[] found = new ListView[1];
		Wait.until(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView list = pager.getChildAt(i).findViewById(R.id.lv_pd);
				Activity screen = (Activity) list.getContext();
				// A list matches when it has rows and is a MyPublishActivity exactly when the
				// posts page is wanted; otherwise its style must also match. So asking for index 1
				// skips the fans list even if it appears first among the children.
				if (list.getChildCount() > 0 && (index == 2) == (screen instanceof MyPublishActivity)
						&& (index == 2 || kinds[index].equals(screen.getIntent().getStringExtra("style")))) {
					found[0] = list;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
