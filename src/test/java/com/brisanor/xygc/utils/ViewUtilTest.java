package com.brisanor.xygc.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {

	/** A UTC evening time is the next day's morning at UTC+8. */
	@Test
	public void utcTimeIsShownAtUtcPlus8WithItsDate() {
		assertEquals("2016-05-02 04:30", ViewUtil.exchangeTimeZone("2016-05-01T20:30:00.000 +0000"));
	}
}
