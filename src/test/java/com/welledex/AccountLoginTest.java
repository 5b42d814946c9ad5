/*
 * Drives the login screen as a user would. One test checks the app's own checks for empty fields,
 * the show-password toggle and the clear button. The other logs a registered user in against the
 * server, first with a wrong password and then the right one, and checks that a relaunch with the
 * in-memory user wiped still reaches the main screen signed in. LoginScreen looks up the views
 * once for each screen that is opened, so it must be built after LoginActivity is on top.
 */
package com.welledex;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.welledex.activity.login.LoginActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.api.UserInfoBean;
import com.welledex.feiqu.R;
import com.welledex.util.BeanUtil;

import host.Screen;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Logging in on the login screen, and the user being remembered for the next launch. */
public class AccountLoginTest extends AppTestCase {

	/** The login screen's views, found as the screen shows them. */
	static class LoginScreen {
		final EditText et_phone, et_password;
		final View bt_login, bt_show_pwd, bt_clear;

		LoginScreen(Activity login) {
			et_phone = login.findViewById(R.id.et_phone);
			et_password = login.findViewById(R.id.et_password);
			bt_login = login.findViewById(R.id.bt_login);
			bt_show_pwd = login.findViewById(R.id.bt_show_pwd);
			bt_clear = login.findViewById(R.id.bt_clear);
		}
	}

	private LoginScreen openLogin() {
		Screen.launch();
		// The views are looked up after await returns, so they belong to the login activity
		// actually on screen.
		return new LoginScreen(await(LoginActivity.class));
	}

	@Test
	public void emptyFieldsAreToldAndPasswordShowsAndHides() {
		LoginScreen screen = openLogin();
		// With both fields empty, the test expects only the phone toast, so the phone is checked
		// first.
		screen.bt_login.performClick();
		until("the empty phone toast", () -> toasted("请输入手机号码"));

		screen.et_phone.setText("13800000000");
		screen.bt_login.performClick();
		until("the empty password toast", () -> toasted("请输入密码"));

		screen.et_password.setText("abc123");
		// The password starts hidden; each tap on the toggle flips both the button's selected
		// state and the transformation method, so two taps bring it back to hidden.
		assertTrue(screen.et_password.getTransformationMethod() instanceof PasswordTransformationMethod);
		screen.bt_show_pwd.performClick();
		assertTrue(screen.bt_show_pwd.isSelected());
		assertFalse(screen.et_password.getTransformationMethod() instanceof PasswordTransformationMethod);
		screen.bt_show_pwd.performClick();
		assertFalse(screen.bt_show_pwd.isSelected());
		assertTrue(screen.et_password.getTransformationMethod() instanceof PasswordTransformationMethod);

		// Only the phone field is checked after clearing; the password field's content is not
		// asserted.
		screen.bt_clear.performClick();
		assertEquals("", screen.et_phone.getText().toString());
	}

	@Test
	public void loginOpensMainAndTheNextLaunchGoesStraightToMain() {
		// Peer.register creates the account on the server, so the wrong-password toast below comes
		// from the server's reply, not from a check in the app.
		Peer me = Peer.register("登录者");
		LoginScreen screen = openLogin();
		screen.et_phone.setText(me.phone);
		screen.et_password.setText("wrong-password");
		screen.bt_login.performClick();
		until("the server's message", () -> toasted("密码错误"));
		// A failed login must leave the login screen on top.
		assertTrue(Screen.current() instanceof LoginActivity);

		screen.et_password.setText(me.password);
		screen.bt_login.performClick();
		await(MainActivity.class);
		// After login, the chat client and the app's in-memory user carry the same id.
		assertEquals(me.userId, EMClient.getInstance().getCurrentUser());
		assertEquals(me.userId, App.globalUserInfo.getUserId());

		// The app is closed and its process ends; the next launch knows the user only from what was saved.
		Screen.closeAll();
		// Copies an empty UserInfoBean over the global user, null fields included, so the
		// in-memory id is gone before the relaunch.
		BeanUtil.copyProperties(new UserInfoBean(), App.globalUserInfo);
		Screen.launch();
		await(MainActivity.class);
		assertEquals(me.userId, App.globalUserInfo.getUserId());
		assertEquals(me.userId, EMClient.getInstance().getCurrentUser());
	}
}
