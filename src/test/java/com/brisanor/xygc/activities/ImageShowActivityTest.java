/*
 * Opens the image viewer the way a user reaches it. The details screen for post p5 is started with
 * the post from DynamicDetailsActivityTest.feedPost, its second image is tapped, and the intent
 * that details started is used to start the viewer. The page label counts from one and the pager
 * index from zero, so a tap on index 1 of three images must give "2/3" and current item 1.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageShowActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/**
	 * The post's second image opens the viewer on it, counting "2/3" from the
	 * start; a tap on the image closes the viewer.
	 */
	@Test
	public void opensAtTappedImageCountingFromOneAndClosesOnTap() throws Exception {
		DynamicDetailsActivity details = TestApp.start(DynamicDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				DynamicDetailsActivity.class).putExtra("dynamic", DynamicDetailsActivityTest.feedPost("p5")));
		GridView grid = details.findViewById(R.id.mgv_dd);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ImageShowActivity viewer = TestApp.start(ImageShowActivity.class, shadowOf(details).getNextStartedActivity());
		ViewPager pager = viewer.findViewById(R.id.img_show_vp);
		assertEquals("2/3", ((TextView) viewer.findViewById(R.id.tv_curr_page)).getText().toString());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		// A click on a page view of the pager must finish the viewer.
		pager.getChildAt(0).performClick();
		// The main looper is run so that work queued by the click is done before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(viewer.isFinishing());
	}
}
