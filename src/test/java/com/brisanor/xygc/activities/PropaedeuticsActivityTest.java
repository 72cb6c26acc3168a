package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.entities.Article;
import com.brisanor.xygc.utils.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PropaedeuticsActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** Job 47: the knowledge articles; a refresh reloads them from the server; a row opens one. */
	@Test
	public void listsKnowledgeRefreshesAndOpensArticle() {
		PropaedeuticsActivity basics = TestApp.start(PropaedeuticsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PropaedeuticsActivity.class).putExtra("channel", "paint"));
		ListView lv = basics.findViewById(R.id.lv_pd);
		Wait.until(() -> lv.getChildCount() == 3);
		MyApp.resource.deleteObject("article_tab", "ta4");
		TestApp.pull(basics.findViewById(R.id.refresh_view_pd), true);
		Wait.until(() -> lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2);
		shadowOf(lv).performItemClick(1);
		Intent next = TestApp.nextStarted(basics);
		assertEquals(ArticleInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ta6", ((Article) next.getSerializableExtra("article")).getId());
	}
}
