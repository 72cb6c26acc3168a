/*
 * Checks the 交流 tab against the stub backend. Its list shows the 交流 article titles newest first
 * above a carousel with two dots, and no text or hint anywhere in its window mentions 学艺.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChineseMedicineActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** The 交流 tab lists the 交流 articles, newest first, under a carousel of its own; no text or hint names 学艺. */
	@Test
	public void listsExchangeArticles() {
		ChineseMedicineActivity tab = TestApp.start(ChineseMedicineActivity.class);
		ListView list = tab.findViewById(R.id.lv_to);
		LinearLayout dots = tab.findViewById(R.id.ll_dot);
		// The dot strip has one dot per carousel image, so two dots mean the tab's own two-image
		// carousel has loaded.
		Wait.until(() -> list.getAdapter() != null && dots.getChildCount() == 2);
		assertEquals(List.of("书法交流会报名", "我的第一幅山水画", "学唱《贵妃醉酒》的心得", "茶艺与礼仪"), TestApp.titles(list));
		assertFalse(texts(tab.getWindow().getDecorView()).contains("学艺"));
	}

	/**
	 * Walks the view tree depth first and joins each TextView's text and hint, which also covers
	 * EditText and Button; a null hint is appended as the text null.
	 */
	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append(((TextView) view).getHint());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}
}
