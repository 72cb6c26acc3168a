/*
 * Hosts TeacherFragment and ArticleFragment one at a time in a bare FragmentActivity, each given a
 * Serializable list built from a stub-backend filter. It checks their rows, what a row click
 * starts, and their empty-list text. The host helper does the setup and stores the activity in the
 * host field, which the tests then use to read the started intent or find the empty-text view.
 * Calling it twice replaces the field, so each check uses the latest host.
 */
package com.brisanor.xygc.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.entities.Article;
import com.brisanor.xygc.entities.TeacherInfo;
import com.brisanor.xygc.utils.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The teacher and article list fragments, hosted in a plain activity with their arguments. */
@RunWith(RobolectricTestRunner.class)
public class TeacherFragmentTest {

	/**
	 * Set by host() and read after it; holds the most recent hosting activity.
	 */
	private FragmentActivity host;

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	@Test
	public void teacherRowOpensTeacher() {
		ListView lv = host(new TeacherFragment(), "teachers", TeacherInfo.class, "user_tab", "allTeacherOne", R.id.lv_st);
		assertEquals("李京生", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_tm_name)).getText().toString());
		shadowOf(lv).performItemClick(0);
		// Row 0 opens teacher t2; the teacher extra carries the clicked row's object.
		assertEquals("t2", ((TeacherInfo) TestApp.nextStarted(host).getSerializableExtra("teacher")).getTeacherId());
	}

	@Test
	public void articleRowOpensArticle() {
		ListView lv = host(new ArticleFragment(), "article", Article.class, "article_tab", "hot/opera", R.id.lv_sa);
		assertEquals("京剧的行头", TestApp.text(lv, 1, R.id.tv_lv_item_titel));
		shadowOf(lv).performItemClick(1);
		// Row 1 of the hot/opera filter opens article ta8.
		assertEquals("ta8", ((Article) TestApp.nextStarted(host).getSerializableExtra("article")).getId());
	}

	@Test
	public void emptyListsShowTheirEmptyText() {
		host(new TeacherFragment(), "teachers", TeacherInfo.class, "user_tab", "allTeacherTwo", R.id.lv_st);
		// allTeacherTwo returns no rows, so the wait in host() passes at zero children and the
		// empty text shows.
		assertEquals(View.VISIBLE, host.findViewById(R.id.tv_nost).getVisibility());
		host(new ArticleFragment(), "article", Article.class, "article_tab", "hot/none", R.id.lv_sa);
		assertEquals(View.VISIBLE, host.findViewById(R.id.tv_nosa).getVisibility());
	}

	/** Hosts the fragment with a table filter's rows as its argument; returns its laid-out list. */
	private ListView host(Fragment fragment, String key, Class<?> type, String table, String filter, int listId) {
		// The data array is parsed into the given entity type, so the argument list holds the type
		// the fragment reads.
		ArrayList<?> rows = new ArrayList<>(JSON.parseArray(MyApp.resource.doFilterSearch(table, filter).getString("data"), type));
		Bundle args = new Bundle();
		args.putSerializable(key, rows);
		fragment.setArguments(args);
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Adds the fragment into the content view and runs the transaction at once, so its views
		// exist before findViewById.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView lv = host.findViewById(listId);
		// Waits until every row is laid out; an empty list passes at once.
		Wait.until(() -> lv.getChildCount() == rows.size());
		return lv;
	}
}
