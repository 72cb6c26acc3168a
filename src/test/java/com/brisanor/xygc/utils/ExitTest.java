package com.brisanor.xygc.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.KeyEvent;

import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.activities.PaintingAndCalligraphyActivity;
import com.brisanor.xygc.activities.TraditionalOperaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** On the 学艺 and 书画 screens the first back press arms, the second leaves. */
	@Test
	public void tabScreensLeaveOnSecondBack() {
		new Instrumentation().setInTouchMode(true);
		for (Class<? extends Activity> type : Arrays.asList(TraditionalOperaActivity.class, PaintingAndCalligraphyActivity.class)) {
			Activity screen = TestApp.start(type);
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(type.getSimpleName(), screen.isFinishing());
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(type.getSimpleName(), screen.isFinishing());
		}
	}
}
