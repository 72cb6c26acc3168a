/*
 * Tests the profile editors reached from the personal center. UpdateUserActivity opens one editor
 * per row, and each editor returns its entry as an activity result that UpdateUserActivity then
 * sends to the server. The edit helper plays that round trip by hand with receiveResult, which
 * Robolectric does not do by itself, and then reads the stored value from the stub backend's users
 * table. The second test drives each editor's validation and expects a toast with the editor left
 * open.
 */
package com.brisanor.xygc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;
import com.brisanor.xygc.utils.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.backend();
		TestApp.signIn("13800000001");
	}

	/** Each editor's entry is stored on the server; the header shows the new nickname; the new password logs in, the old one no more. */
	@Test
	public void editorsChangeTheStoredProfile() throws Exception {
		PersonCenterActivity person = TestApp.start(PersonCenterActivity.class);
		((ListView) person.findViewById(R.id.lv_setting_menu)).performItemClick(null, 0, 0);
		Intent toUser = TestApp.nextStarted(person);
		UpdateUserActivity user = TestApp.start(UpdateUserActivity.class, toUser);
		edit(user, R.id.ll_uu_nickname, R.id.btn_nickname_sure, "nickName", "大明", R.id.et_update_nickname, "大明");
		assertEquals("大明", ((TextView) user.findViewById(R.id.tv_uu_nickname)).getText().toString());
		edit(user, R.id.ll_uu_address, R.id.btn_address_sure, "address", "上海市", R.id.et_update_address, "上海市");
		edit(user, R.id.ll_uu_class, R.id.btn_class_sure, "className", "初三二班", R.id.et_update_class, "初三二班");
		edit(user, R.id.ll_uu_school, R.id.btn_school_sure, "school", "第二中学", R.id.et_update_school, "第二中学");
		// The password is stored as its MD5 hash, so the expected value is hashed too; the fields
		// are old, new and repeated password.
		edit(user, R.id.ll_uu_password, R.id.btn_pw_sure, "password", MD5Util.MD5Encode("654321"),
				R.id.et_update_oldpw, "123456", R.id.et_update_newpw, "654321", R.id.et_update_repw, "654321");
		user.findViewById(R.id.iv_uu_back).performClick();
		// UpdateUserActivity's own result is handed back to the personal center the same way, so
		// its header can show the new nickname.
		shadowOf(person).receiveResult(toUser, shadowOf(user).getResultCode(), shadowOf(user).getResultIntent());
		assertEquals("大明", ((TextView) person.findViewById(R.id.tv_user_name)).getText().toString());
		// Logs in directly against the server: the new password must succeed and the old one must
		// now fail.
		assertEquals("SUCCESS", login("654321"));
		assertNotEquals("SUCCESS", login("123456"));
	}

	/** The editors refuse empty input with their toasts and stay open; the password editor also refuses a mismatch and a wrong old password. */
	@Test
	public void editorsRefuseEmptyInput() {
		// Each case is an editor class, its confirm button and the toast expected for an empty
		// form.
		Object[][] cases = {{UpdateNickNameActivity.class, R.id.btn_nickname_sure, "昵称不能为空!"},
				{UpdateAddressActivity.class, R.id.btn_address_sure, "请输入内容"}, {UpdateClassActivity.class, R.id.btn_class_sure, "请输入内容"},
				{UpdateSchoolActivity.class, R.id.btn_school_sure, "请输入内容"}, {UpdatePasswordActivity.class, R.id.btn_pw_sure, "请输入旧密码"}};
		for (Object[] c : cases) {
			Activity editor = TestApp.start(((Class<?>) c[0]).asSubclass(Activity.class));
			// Resets before the click so the assertion cannot see a toast left by an earlier
			// editor.
			ShadowToast.reset();
			editor.findViewById((Integer) c[1]).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(editor.isFinishing());
		}
		UpdatePasswordActivity pw = TestApp.start(UpdatePasswordActivity.class);
		// Each rule fills old, new and repeated password and names the toast: empty new password,
		// mismatched repeat, wrong old password.
		String[][] rules = {{"123456", "", "", "请输入新的密码"}, {"123456", "654321", "654320", "两次密码不匹配"}, {"111111", "654321", "654321", "旧密码错误"}};
		for (String[] r : rules) {
			// The same editor is reused, so each case overwrites all three fields.
			type(pw, R.id.et_update_oldpw, r[0], R.id.et_update_newpw, r[1], R.id.et_update_repw, r[2]);
			pw.findViewById(R.id.btn_pw_sure).performClick();
			assertEquals(r[3], ShadowToast.getTextOfLatestToast());
			assertFalse(pw.isFinishing());
		}
	}

	/** Opens an editor from its row, fills and confirms it, hands its result back, and checks that the server stored the value. */
	private static void edit(UpdateUserActivity user, int row, int button, String key, String stored, Object... fields) throws Exception {
		user.findViewById(row).performClick();
		Intent toEditor = TestApp.nextStarted(user);
		// Starts the class the intent names, with that intent, so the editor sees whatever extras
		// the row put in.
		Activity editor = Robolectric.buildActivity(Class.forName(toEditor.getComponent().getClassName()).asSubclass(Activity.class), toEditor)
				.setup().get();
		type(editor, fields);
		editor.findViewById(button).performClick();
		// A valid entry must finish the editor; only then is its result handed back below.
		assertTrue(editor.isFinishing());
		ShadowToast.reset();
		// Hands the editor's result code and data to UpdateUserActivity as if the editor had
		// returned.
		shadowOf(user).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		Wait.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Row 0 of the users table is the signed-in account.
		assertEquals(stored, StubBackend.table("users").getJSONObject(0).getString(key));
	}

	private static void type(Activity activity, Object... fields) {
		// fields alternate view id and text; an odd count fails on the missing text.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) activity.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
	}

	private static String login(String pwd) throws Exception {
		// Sends the phone and the hashed password as a form body; only result_code is read back.
		return TestApp.postJson("http://www.server.example:8080/gc/app/user_infos/info/login",
				"phone=13800000001&password=" + MD5Util.MD5Encode(pwd)).getString("result_code");
	}
}
