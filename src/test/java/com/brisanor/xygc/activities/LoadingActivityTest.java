/*
 * Robolectric tests that take LoadingActivity, the splash screen, down each of its paths: no
 * network, a saved login the backend accepts, one it refuses, and one whose request fails. Each
 * test prepares the state it needs, either with the network taken away or with a login saved
 * through saveLogin. It then starts the activity and calls nextAfterSplash, which steps the main
 * looper until the splash starts its next activity. setUp clears the static MyApplication.newUser,
 * so a user left by an earlier test cannot make a later check pass.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Before
	public void setUp() {
		TestApp.backend();
		MyApplication.newUser = null;
	}

	/** Offline, the "网络提示信息" dialog; "设置" opens the Wi-Fi settings, and back online the splash goes on to the login. */
	@Test
	public void offlineAsksForNetworkThenGoesOn() {
		// The info returned here is kept in online so the device can be put back online once the
		// settings screen returns.
		NetworkInfo online = TestApp.network(null);
		LoadingActivity loading = TestApp.start(LoadingActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络提示信息", shadowOf(dialog).getTitle().toString());
		// Clicking the positive button and then idling lets its handler run and start the settings
		// screen before nextStarted looks for it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = TestApp.nextStarted(loading);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
		// The connection is restored before the result is delivered, because the test expects the
		// splash to go on to the login as soon as that result arrives.
		TestApp.network(online);
		shadowOf(loading).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(LoginActivity.class.getName(), nextAfterSplash(loading).getComponent().getClassName());
	}

	/** A saved login logs in again and opens MainActivity. */
	@Test
	public void savedLoginOpensMain() {
		// With "123456" the saved login is accepted, as the check on user id "u1" below shows.
		saveLogin("123456");
		LoadingActivity loading = TestApp.start(LoadingActivity.class);
		assertEquals(MainActivity.class.getName(), nextAfterSplash(loading).getComponent().getClassName());
		assertEquals("u1", MyApplication.newUser.getId());
	}

	/** A saved login that the server refuses opens LoginActivity. */
	@Test
	public void refusedSavedLoginOpensLogin() {
		saveLogin("654321");
		LoadingActivity loading = TestApp.start(LoadingActivity.class);
		assertEquals(LoginActivity.class.getName(), nextAfterSplash(loading).getComponent().getClassName());
		// newUser is still the null that setUp left, so the refused reply stored no user.
		assertNull(MyApplication.newUser);
	}

	/** A saved login whose request fails goes on to LoginActivity instead of keeping the splash. */
	@Test
	public void failedSavedLoginOpensLogin() {
		saveLogin("123456");
		// Only the next login request gets status 500 with body "x". The saved password is right,
		// so the failure comes from the request alone.
		StubBackend.replyOnce("/gc/app/user_infos/info/login", 500, "x");
		LoadingActivity loading = TestApp.start(LoadingActivity.class);
		assertEquals(LoginActivity.class.getName(), nextAfterSplash(loading).getComponent().getClassName());
	}

	/**
	 * Writes the three keys the splash reads for an automatic login: islogin, account and pwd.
	 * commit() writes synchronously, so they are in place before the activity starts.
	 */
	private static void saveLogin(String pwd) {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("islogin", true).putString("account", "13800000001").putString("pwd", pwd).commit();
	}

	/** The activity that the splash starts after its 1 s delay. */
	private static Intent nextAfterSplash(LoadingActivity loading) {
		// A one-element array lets the lambda hand the found intent out, since a lambda may only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		Wait.until(() -> {
			// Each poll moves the looper clock on by 200 ms, so the 1 s delay is passed after
			// about five polls. Until then nextStarted returns null and the wait goes on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return (next[0] = TestApp.nextStarted(loading)) != null;
		});
		return next[0];
	}
}
