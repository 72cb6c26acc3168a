package com.brisanor.xygc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.entities.User;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.utils.MD5Util;
import com.brisanor.xygc.utils.MyApp;
import com.brisanor.xygc.views.pulltorefresh.PullToRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubBackend;

/** Shared steps of the tests: a fresh backend, a signed-in user, and starting screens. */
public final class TestApp {
	private TestApp() {
	}

	/** Starts the stub backend once and puts its seed back. */
	public static void backend() {
		StubBackend.start();
		StubBackend.reset();
	}

	/**
	 * Signs in as the login screen does (seed passwords are 123456): the login reply's user goes
	 * to the "userInfo" pref, MyApplication.newUser and MyApp.user.
	 */
	public static String signIn(String phone) throws Exception {
		String reply = post("http://www.server.example:8080/gc/app/user_infos/info/login",
				"phone=" + phone + "&password=" + MD5Util.MD5Encode("123456"));
		String user = JSON.parseObject(reply).getJSONObject("result").getJSONArray("data").getJSONObject(0).toJSONString();
		MyApplication.userInfo_prefs.edit().putString("userInfo", user).commit();
		MyApplication.newUser = JSON.parseObject(user, NewUser.class);
		MyApp.user = JSON.parseObject(user, User.class);
		return MyApplication.newUser.getId();
	}

	/** A form POST to the backend, as loopj sends it; the reply's text. */
	public static String post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}

	public static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	/** The backend's reply, parsed. */
	public static JSONObject postJson(String url, String form) throws Exception {
		return JSON.parseObject(post(url, form));
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity the app started, from the activity or from the application context. */
	public static Intent nextStarted(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Whether the backend's table holds a row with these key/value pairs. */
	public static boolean stored(String table, String... pairs) {
		for (Object row : StubBackend.table(table)) {
			boolean all = true;
			for (int i = 0; i < pairs.length; i += 2) {
				all &= pairs[i + 1].equals(((JSONObject) row).getString(pairs[i]));
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/** The titles of an article list's rows, as its adapter shows them. */
	public static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_lv_item_titel)).getText().toString());
		}
		return out;
	}

	/** The text of a view in a shown row, or null while the row is not shown. */
	public static String text(ListView list, int row, int id) {
		View shown = list.getChildAt(row);
		return shown == null ? null : ((TextView) shown.findViewById(id)).getText().toString();
	}

	/** Scrolls to the last row, pulls up and waits, without running the main looper, until the screen's request thread has ended. */
	public static void pullUpAndLetWorkerEnd(PullToRefreshLayout layout, Class<? extends Activity> screen) throws Exception {
		ListView list = (ListView) layout.getPullableView();
		list.setSelection(list.getAdapter().getCount() - 1);
		pull(layout, false);
		while (!workersDone(screen)) {
			Thread.sleep(20);
		}
	}

	/** With ten rows shown, a pull-up's next page reaches the adapter's list on the main thread only, once. */
	public static void assertNextPageAddedOnMainThread(PullToRefreshLayout layout, Class<? extends Activity> screen) throws Exception {
		ListView list = (ListView) layout.getPullableView();
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		pullUpAndLetWorkerEnd(layout, screen);
		assertEquals(10, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, list.getAdapter().getCount());
	}

	/** Whether no request thread of the screen (an inner class of it) is alive. */
	public static boolean workersDone(Class<? extends Activity> screen) {
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(screen.getName() + "$"));
	}

	/**
	 * Lets the layout slide back from an earlier pull, then scrolls to the top and drags a finger
	 * down (refresh), or scrolls to the end and drags up (more).
	 */
	public static void pull(PullToRefreshLayout layout, boolean down) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		layout.getPullableView().scrollTo(0, down ? 0 : Integer.MAX_VALUE / 2);
		int[] ys = down ? new int[] {100, 110, 300, 300} : new int[] {300, 290, 100, 100};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
		}
	}

	/** Makes the given network the active one (null: offline) and returns the one that was. */
	public static NetworkInfo network(NetworkInfo active) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(active);
		return was;
	}

	/** Scheduled-executor threads now alive, such as the carousel timers of the 学艺 and 交流 tabs. */
	public static long timers() {
		return Thread.getAllStackTraces().values().stream()
				.filter(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().endsWith("ScheduledThreadPoolExecutor$DelayedWorkQueue"))).count();
	}
}
