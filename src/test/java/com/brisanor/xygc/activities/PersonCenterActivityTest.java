/*
 * Robolectric tests of PersonCenterActivity, the signed-in user's page. They cover the header name
 * and avatar, the six menu rows and the screens they open, clearing the cache, and logging out.
 * confirm checks the message of the latest AlertDialog, presses its positive button and idles the
 * main looper. This way the confirmed action has run before the test checks its effects.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.utils.Code;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** The header shows the signed-in user's name and, once loaded, the backend's 64 px avatar in place of the loading image. */
	@Test
	public void headerShowsUser() {
		PersonCenterActivity person = TestApp.start(PersonCenterActivity.class);
		assertEquals("小明", ((TextView) person.findViewById(R.id.tv_user_name)).getText().toString());
		ImageView photo = person.findViewById(R.id.iv_user_photo);
		// The avatar loads asynchronously; a bitmap 64 px wide is the backend's image, which tells
		// it apart from the loading image.
		Wait.until(() -> {
			Drawable d = photo.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
		});
	}

	/** The six rows from the asset, each opening its screen with its extras. */
	@Test
	public void menuRowsOpenTheirScreens() {
		PersonCenterActivity person = TestApp.start(PersonCenterActivity.class);
		ListView menu = person.findViewById(R.id.lv_setting_menu);
		String[] titles = new String[menu.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			// Each title comes from a fresh row view asked of the adapter, so rows that are not
			// laid out are still read.
			titles[i] = ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.tv_menu)).getText().toString();
		}
		assertArrayEquals(new String[] {"用户信息", "粉丝", "关注", "我发表的", "我的收藏", "我的报名"}, titles);
		// A null view is enough for the click. Row 0 starts UpdateUserActivity for a result with
		// code REQ_UPDATEUSER.
		menu.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult user = shadowOf(person).getNextStartedActivityForResult();
		assertEquals(UpdateUserActivity.class.getName(), user.intent.getComponent().getClassName());
		assertEquals(Code.REQ_UPDATEUSER, user.requestCode);
		// Robolectric also records a for-result start in the plain started-activity queue, so it
		// is popped here to keep the loop from reading it as row 1's intent.
		TestApp.nextStarted(person);
		// Rows 1 to 5 in order, as class, extra key and value. Fans and follows share
		// AttentionActivity with different styles, and the two CollectionActivity rows differ by
		// type.
		String[][] expected = {{"AttentionActivity", "style", "fans"}, {"AttentionActivity", "style", "attention"},
				{"MyPublishActivity", "id", "u1"}, {"CollectionActivity", "type", "1"}, {"CollectionActivity", "type", "2"}};
		for (int i = 1; i < 6; i++) {
			menu.performItemClick(null, i, i);
			Intent next = TestApp.nextStarted(person);
			assertEquals("com.brisanor.xygc.activities." + expected[i - 1][0], next.getComponent().getClassName());
			assertEquals(expected[i - 1][2], next.getStringExtra(expected[i - 1][1]));
		}
	}

	/** After the confirm, the files under the cache dir are gone and "清理完成" shows. */
	@Test
	public void cleanCacheDeletesFiles() throws Exception {
		PersonCenterActivity person = TestApp.start(PersonCenterActivity.class);
		// A file made under the cache dir, which the clean must remove.
		File cached = new File(person.getCacheDir(), "img.tmp");
		assertTrue(cached.createNewFile());
		person.findViewById(R.id.rl_clean_cache).performClick();
		confirm("确定要清理缓存吗?");
		assertFalse(cached.exists());
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
	}

	/** After the confirm, the saved login is cleared, MainActivity closes and LoginActivity shows. */
	@Test
	public void logoutClearsLoginAndClosesMain() {
		SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
		// A saved login is written before MainActivity starts, so logging out has something to
		// clear.
		config.edit().putBoolean("islogin", true).putString("account", "13800000001").putString("pwd", "123456").commit();
		MainActivity main = TestApp.start(MainActivity.class);
		PersonCenterActivity person = TestApp.start(PersonCenterActivity.class);
		person.findViewById(R.id.rl_exit_login).performClick();
		confirm("确定要退出当前帐号吗?");
		assertFalse(config.getBoolean("islogin", true));
		// Logging out writes empty strings instead of removing the keys, which is why the default
		// null is not returned.
		assertEquals("", config.getString("account", null));
		assertEquals("", config.getString("pwd", null));
		// MainActivity, started on its own, is finished too, so no home screen is left under the
		// login.
		assertTrue(main.isFinishing());
		assertTrue(person.isFinishing());
		assertEquals(LoginActivity.class.getName(), TestApp.nextStarted(person).getComponent().getClassName());
	}

	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
