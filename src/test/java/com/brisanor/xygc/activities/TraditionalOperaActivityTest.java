package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TraditionalOperaActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** Job 26: the 学艺 carousel and list, five a page; pull-up adds the rest, pull-down reloads both; a shortcut opens its category. */
	@Test
	public void showsCarouselAndPagedList() {
		TraditionalOperaActivity tab = TestApp.start(TraditionalOperaActivity.class);
		ListView list = tab.findViewById(R.id.lv_to);
		LinearLayout dots = tab.findViewById(R.id.ll_dot);
		ViewPager pager = tab.findViewById(R.id.vp_to);
		Wait.until(() -> list.getAdapter() != null && dots.getChildCount() == 3);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("周末京剧体验课报名", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_home_vp_item)).getText().toString());
		assertEquals(List.of("周末京剧体验课报名", "京剧的四大行当", "脸谱的颜色有什么含义", "书法入门：执笔与运笔", "水墨画的留白"), TestApp.titles(list));
		PullToRefreshLayout layout = tab.findViewById(R.id.refresh_view_to);
		TestApp.pull(layout, false);
		Wait.until(() -> list.getAdapter().getCount() == 8);
		assertEquals("剪纸课堂：学剪双喜", TestApp.titles(list).get(7));
		TestApp.pull(layout, true);
		Wait.until(() -> list.getAdapter().getCount() == 5 && dots.getChildCount() == 3);

		tab.findViewById(R.id.iv_to_zhishi).performClick();
		Intent sort = TestApp.nextStarted(tab);
		assertEquals(HomeSortActivity.class.getName(), sort.getComponent().getClassName());
		assertEquals("学习园地", sort.getStringExtra("homeSort"));
		assertEquals("学艺", sort.getStringExtra("categoryName"));
	}

	/** Issue 9 (12): of the carousel dots only the first starts with the "current" image. */
	@Test
	public void onlyFirstDotStartsCurrent() {
		TraditionalOperaActivity tab = Robolectric.buildActivity(TraditionalOperaActivity.class).create().get();
		LinearLayout dots = tab.findViewById(R.id.ll_dot);
		Wait.until(() -> dots.getChildCount() == 3);
		List<Integer> images = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			images.add(shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		assertEquals(List.of(R.mipmap.fenyefu, R.mipmap.fenyefu01, R.mipmap.fenyefu01), images);
	}
}
