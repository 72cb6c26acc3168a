package com.brisanor.xygc.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class Base64ToolTest {

	/** UTF-8 text goes to standard Base64 and back unchanged. */
	@Test
	public void roundTripsUtf8Text() {
		String text = "校园国粹：京剧、书画 ABC";
		String encoded = Base64Tool.encode(text);
		assertEquals(java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)), encoded.replace("\n", ""));
		assertEquals(text, Base64Tool.decode(encoded));
	}
}
