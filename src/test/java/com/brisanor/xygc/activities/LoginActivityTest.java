package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestApp.backend();
		MyApplication.newUser = null;
	}

	/** Job 3: the right account and password save the user and open MainActivity. */
	@Test
	public void logsInAndOpensMain() {
		LoginActivity login = TestApp.start(LoginActivity.class);
		((EditText) login.findViewById(R.id.det_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.det_pw)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Wait.until(() -> MyApplication.newUser != null && "u1".equals(MyApplication.newUser.getId()));
		assertEquals(MainActivity.class.getName(), TestApp.nextStarted(login).getComponent().getClassName());
	}
}
