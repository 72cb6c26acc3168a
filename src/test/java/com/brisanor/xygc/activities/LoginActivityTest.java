/*
 * Robolectric tests of LoginActivity's button flows against the stub backend: a good login,
 * rejected input, registering a new account and resetting a password. Each test types into the
 * screen's EditTexts and clicks a button. It then waits with Wait.until for the reply to set
 * MyApplication.newUser, show a toast or dialog, or finish a screen. The register and reset tests
 * start the next screen from the intent LoginActivity fired and act there. They then log in on the
 * same LoginActivity, so a change one screen makes on the backend is read back by another.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestApp.backend();
		MyApplication.newUser = null;
	}

	/** The right account and password save the user and open MainActivity. */
	@Test
	public void logsInAndOpensMain() {
		LoginActivity login = TestApp.start(LoginActivity.class);
		((EditText) login.findViewById(R.id.det_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.det_pw)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login reply does not come at once, so the test waits for newUser to become u1 before
		// it checks that MainActivity was started.
		Wait.until(() -> MyApplication.newUser != null && "u1".equals(MyApplication.newUser.getId()));
		assertEquals(MainActivity.class.getName(), TestApp.nextStarted(login).getComponent().getClassName());
	}

	/** An empty field, a short password, then a wrong password; none opens MainActivity. */
	@Test
	public void refusesEmptyShortAndWrongPassword() {
		LoginActivity login = TestApp.start(LoginActivity.class);
		// The empty-field and short-password cases are checked right after the click with no wait,
		// so their toasts come at once. The wrong password needs the backend's reply and so a wait
		// for the dialog.
		logIn(login, "", "123456");
		assertEquals(login.getString(R.string.logininfo_null), ShadowToast.getTextOfLatestToast());
		// A five-digit password is refused with pwd_err.
		logIn(login, "13800000001", "12345");
		assertEquals(login.getString(R.string.pwd_err), ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000001", "654321");
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(login.getString(R.string.loginErr), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// None of the three attempts may store a user or start an activity.
		assertNull(MyApplication.newUser);
		assertNull(TestApp.nextStarted(login));
	}

	/** tv_register opens RegisterActivity; the new account then logs in. */
	@Test
	public void registersAnAccountThatLogsIn() {
		LoginActivity login = TestApp.start(LoginActivity.class);
		login.findViewById(R.id.tv_register).performClick();
		// RegisterActivity is built from the very intent LoginActivity fired, so it sees the
		// extras that were really sent.
		RegisterActivity register = TestApp.start(RegisterActivity.class, TestApp.nextStarted(login));
		type(register, R.id.et_rg_account, "13900000009");
		type(register, R.id.et_rg_pw, "abc123");
		type(register, R.id.et_rg_nickname, "小华");
		register.findViewById(R.id.btn_register).performClick();
		// The register screen finishing marks the registration as done. The login that follows
		// runs on the original LoginActivity.
		Wait.until(register::isFinishing);
		logIn(login, "13900000009", "abc123");
		Wait.until(() -> MyApplication.newUser != null);
		// The nickname typed at registration comes back on the user, which shows the login read
		// the newly stored account.
		assertEquals("小华", MyApplication.newUser.getNickName());
	}

	/** tv_forget_pw opens ReSettingPwdActivity; then the old password is refused and the new one logs in. */
	@Test
	public void resetPasswordIsTheOneThatLogsIn() {
		LoginActivity login = TestApp.start(LoginActivity.class);
		login.findViewById(R.id.tv_forget_pw).performClick();
		ReSettingPwdActivity reset = TestApp.start(ReSettingPwdActivity.class, TestApp.nextStarted(login));
		type(reset, R.id.et_rp_account, "13800000002");
		type(reset, R.id.et_rp_pw, "654321");
		reset.findViewById(R.id.btn_reset_pw).performClick();
		Wait.until(reset::isFinishing);
		// The old password now brings an error dialog. Waiting for it keeps the two attempts in
		// order, since the second one overwrites the same fields.
		logIn(login, "13800000002", "123456");
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		logIn(login, "13800000002", "654321");
		Wait.until(() -> MyApplication.newUser != null);
		// Account 13800000002 is user u2, now reached with the reset password.
		assertEquals("u2", MyApplication.newUser.getId());
	}

	/**
	 * The view found by id is cast to EditText, so an id that names another kind of view throws
	 * ClassCastException.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Overwrites both fields on every call and clicks login. It does not wait for any reply, so
	 * callers wait themselves.
	 */
	private static void logIn(LoginActivity login, String account, String pwd) {
		type(login, R.id.det_account, account);
		type(login, R.id.det_pw, pwd);
		login.findViewById(R.id.btn_login).performClick();
	}
}
