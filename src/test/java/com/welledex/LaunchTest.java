/*
 * Launches the app from its entry point in three states: with no saved user, with a registered
 * user signed in through launchSignedIn, and with Back pressed on the splash screen.
 */
package com.welledex;

import com.welledex.activity.login.LoginActivity;
import com.welledex.activity.main.MainActivity;

import host.Screen;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launcher restores the saved user, waits, asks AppInfo, then login or chat sign-in and main. */
public class LaunchTest extends AppTestCase {

	@Test
	public void newInstallShowsLogin() {
		Screen.launch();
		await(LoginActivity.class);
	}

	@Test
	public void savedUserSignsInToChatAndOpensMain() {
		Peer me = Peer.register("小明");
		launchSignedIn(me);
		// After sign-in, the chat client's current user must be the registered userId.
		assertEquals(me.userId, com.hyphenate.chat.EMClient.getInstance().getCurrentUser());
		assertTrue(toasted("登录成功"));
	}

	@Test
	public void backOnTheSplashScreenLeavesTheApp() {
		Screen.launch().onBackPressed();
		// Nothing may open during the 3 s that run after Back.
		Screen.run(3000);
		assertNull("nothing opens after the splash screen is left", Screen.current());
	}
}
