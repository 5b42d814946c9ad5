/*
 * Drives the main screen's self and find tabs the way a user would, through the host's looper.
 * Each test registers a fresh Peer, launches the app signed in as it, taps rows and waits with
 * await or until for what they lead to. The first test walks the settings, edit, own detail and
 * photo rows, coming back to MainActivity after each one; the second logs out and launches the app
 * again; the third taps the find tab's state row.
 */
package com.welledex;

import android.view.View;

import com.hyphenate.chat.EMClient;
import com.welledex.activity.login.LoginActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.activity.photo.PhotoActivity;
import com.welledex.activity.set.SetActivity;
import com.welledex.activity.userdetail.UserDetailActivity;
import com.welledex.activity.useredit.UserEditActivity;
import com.welledex.feiqu.R;

import host.Screen;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The self tab and the screens it opens, logging out, the find tab. */
public class SelfTabTest extends ProfileTestCase {

	/** Taps a row of the main screen's current tab and waits for the screen it opens. */
	private static <T extends android.app.Activity> T open(MainActivity main, int row, Class<T> screen) {
		// The row must belong to the tab now shown, so selfTab or a tab tap has to come first; an
		// id that is not in the layout gives null here and the click throws.
		main.findViewById(row).performClick();
		return await(screen);
	}

	@Test
	public void selfTabShowsMeAndOpensMyScreens() {
		Peer me = Peer.register("小红");
		MainActivity main = launchSignedIn(me);
		selfTab(main);
		// The sign line is compared only after the nickname has appeared.
		until("my nickname on the self tab", () -> "小红".equals(text(main, R.id.tv_nickname)));
		assertEquals("个性签名", text(main, R.id.tv_sign));

		open(main, R.id.ll_set, SetActivity.class).findViewById(R.id.iv_back).performClick();
		// Awaiting MainActivity after each back tap means the next row is tapped only once the
		// main screen is on top again.
		await(MainActivity.class);
		open(main, R.id.tv_edit, UserEditActivity.class).findViewById(R.id.iv_back).performClick();
		await(MainActivity.class);
		UserDetailActivity detail = open(main, R.id.ll_my_detail, UserDetailActivity.class);
		until("my own detail", () -> "昵称：小红".equals(text(detail, R.id.tv_account_no)));
		assertEquals(View.GONE, detail.findViewById(R.id.bt_operate).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.iv_more).getVisibility());
		detail.findViewById(R.id.iv_back).performClick();
		await(MainActivity.class);
		open(main, R.id.ll_my_photo, PhotoActivity.class);
	}

	@Test
	public void logOutShowsLoginNowAndAtTheNextLaunch() {
		MainActivity main = launchSignedIn(Peer.register("小刚"));
		selfTab(main);
		open(main, R.id.ll_set, SetActivity.class).findViewById(R.id.bt_exit).performClick();
		await(LoginActivity.class);
		// Logging out must both finish the main screen and clear the chat client's current user.
		assertTrue("main screen closed", main.isFinishing());
		assertNull("signed out of chat", EMClient.getInstance().getCurrentUser());

		Screen.closeAll();
		Screen.launch();
		await(LoginActivity.class);
	}

	@Test
	public void findStateRowIsNotOpenYet() {
		MainActivity main = launchSignedIn(Peer.register("小丽"));
		main.findViewById(R.id.ll_menu_find).performClick();
		until("the find tab", () -> main.findViewById(R.id.ll_find_state) != null
				&& main.findViewById(R.id.ll_find_state).isShown());
		main.findViewById(R.id.ll_find_state).performClick();
		until("the not-open toast", () -> toasted("暂未开放"));
	}
}
