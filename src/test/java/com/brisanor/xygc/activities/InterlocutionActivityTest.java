/*
 * Tests the question-and-answer thread between a user and a teacher, checked against rows in the
 * stub backend's problemmessage_tab. open() starts the activity with one extra: teacherId when a
 * student opens a thread with a teacher, and userId when the signed-in account opens a user's
 * thread. Opening a thread also changes the backend row, the config preferences and a broadcast,
 * so the first test checks all three before it sends.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.utils.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class InterlocutionActivityTest {

	@Before
	public void setUp() {
		TestApp.backend();
	}

	/** A student's thread with a teacher; the answer is marked read, the hint cleared, a question sent. */
	@Test
	public void showsThreadMarksAnswersReadAndSends() throws Exception {
		TestApp.signIn("13800000001");
		SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
		// The hint is set beforehand so the test can see the thread clear it.
		config.edit().putString("isHint", "1").commit();
		InterlocutionActivity thread = open("teacherId", "t2");
		ListView lv = thread.findViewById(R.id.lv_interlocution);
		Wait.until(() -> lv.getChildCount() == 2);
		assertEquals("我的问题", ((TextView) thread.findViewById(R.id.tv_interlocution_title)).getText().toString());
		assertEquals("不难，多听多练就好。", TestApp.text(lv, 1, R.id.tv_interlocution));
		// Row 5 is this thread's answer, and opening the thread must set its isCheck_col to true.
		assertEquals(true, StubBackend.table("problemmessage_tab").getJSONObject(5).getBoolean("isCheck_col"));
		assertEquals("0", config.getString("isHint", ""));
		// The first broadcast carries the cleared hint "0" to HomeActivity's receiver action.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.brisanor.xygc.activities.HomeActivity.MyReceiver", sent.getAction());
		assertEquals("0", sent.getStringExtra("message"));

		((EditText) thread.findViewById(R.id.et_input_interlocution)).setText("怎么练气息？");
		thread.findViewById(R.id.btn_send_interlocution).performClick();
		// the sent message joins the list on the main thread, not on the send thread
		while (!TestApp.workersDone(InterlocutionActivity.class)) {
			Thread.sleep(20);
		}
		// Once the workers have ended but before the looper runs, the adapter must still hold only
		// the two old messages.
		assertEquals(2, lv.getAdapter().getCount());
		Wait.until(() -> lv.getChildCount() == 3);
		assertEquals("怎么练气息？", TestApp.text(lv, 2, R.id.tv_interlocution));
		// The sent text is stored as row 6 of the table.
		assertEquals("怎么练气息？", StubBackend.table("problemmessage_tab").getJSONObject(6).getString("content_col"));
	}

	/** An answer row shows the teacher's photo even when the asking user has none. */
	@Test
	public void answerRowLoadsTeacherPhotoWhenUserHasNone() throws Exception {
		// A user created from empty JSON has no photo, so only the teacher's photo can load.
		String userId = MyApp.resource.createObject("user_tab/", JSONObject.parseObject("{}")).getString("id");
		MyApp.resource.createObject("problemmessage_tab/", JSONObject.parseObject(
				"{\"userId\":\"" + userId + "\",\"teacherId\":\"t1\",\"type_col\":\"answer\",\"content_col\":\"好\"}"));
		// The other account is signed in to open this user's thread by userId.
		TestApp.signIn("13800000004");
		ListView lv = open("userId", userId).findViewById(R.id.lv_interlocution);
		Wait.until(() -> lv.getChildCount() == 1);
		ImageView photo = lv.getChildAt(0).findViewById(R.id.iv_interlocution_photo_1);
		// the loaded photo is a bitmap, where the default avatar comes from a resource
		Wait.until(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() == -1);
	}

	/** Offline, the thread closes the loading dialog and shows its empty notice. */
	@Test
	public void offlineShowsEmptyNotice() throws Exception {
		TestApp.signIn("13800000001");
		TestApp.network(null);
		InterlocutionActivity thread = open("teacherId", "t2");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With nothing loaded, the tv_nocontent notice must be visible.
		assertEquals(View.VISIBLE, thread.findViewById(R.id.tv_nocontent).getVisibility());
	}

	private static InterlocutionActivity open(String key, String id) {
		return TestApp.start(InterlocutionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InterlocutionActivity.class).putExtra(key, id));
	}
}
