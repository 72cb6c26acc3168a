package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.entities.Article;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaintingAndCalligraphyActivityTest {

	private static final String HOT_0 = "文房四宝是哪四宝";
	private PaintingAndCalligraphyActivity screen;

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** Job 48: carousel and list of the channel, the new-content hint, and the three buttons. */
	@Test
	public void showsCarouselListHintAndButtons() {
		screen = TestApp.start(PaintingAndCalligraphyActivity.class);
		ListView lv = screen.findViewById(R.id.lv_pac);
		Wait.until(() -> lv.getChildCount() == 5 && hotPage() != null);
		assertEquals("如何临摹《兰亭序》", TestApp.text(lv, 0, R.id.tv_lv_item_titel));
		SharedPreferences config = screen.getSharedPreferences("config", Context.MODE_PRIVATE);
		assertEquals("1", config.getString("shuhuahint", ""));
		assertEquals("2016-05-10 08:00:00", config.getString("shuhuadate", ""));
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.brisanor.xygc.activities.MainActivity.MyReceiver", sent.getAction());
		assertEquals("4", sent.getStringExtra("message"));

		assertStarted(R.id.iv_pac_zhishi, PropaedeuticsActivity.class, "channel", "paint");
		assertStarted(R.id.iv_pac_luntan, ExpertforumActivity.class, "channel", "paint");
		((EditText) screen.findViewById(R.id.dt_pac)).setText("宣纸");
		assertStarted(R.id.iv_check_pac, SearchActivity.class, "condition", "宣纸");
	}

	/** Slip 9: after a refresh puts the carousel back at page 0, page 0's image opens page 0's article. */
	@Test
	public void hotClickAfterRefreshOpensArticleOfItsPage() {
		screen = TestApp.start(PaintingAndCalligraphyActivity.class);
		ViewPager vp = screen.findViewById(R.id.vp_pac);
		// the carousel's first step (1 s after start) shows page 1
		Wait.until(() -> hotPage() != null && vp.getCurrentItem() == 1);
		PagerAdapter before = vp.getAdapter();
		TestApp.pull(screen.findViewById(R.id.refresh_view_pac), true);
		Wait.until(() -> vp.getAdapter() != before && hotPage() != null);
		hotPage().findViewById(R.id.iv_home_vp_item).performClick();
		assertEquals("ta4", ((Article) TestApp.nextStarted(screen).getSerializableExtra("article")).getId());
	}

	/** The laid-out carousel page of the first hot article. */
	private View hotPage() {
		ViewPager vp = screen.findViewById(R.id.vp_pac);
		for (int i = 0; i < vp.getChildCount(); i++) {
			if (HOT_0.equals(((TextView) vp.getChildAt(i).findViewById(R.id.tv_home_vp_item)).getText().toString())) {
				return vp.getChildAt(i);
			}
		}
		return null;
	}

	private void assertStarted(int button, Class<?> type, String extra, String value) {
		screen.findViewById(button).performClick();
		Intent next = TestApp.nextStarted(screen);
		assertEquals(type.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getStringExtra(extra));
	}
}
