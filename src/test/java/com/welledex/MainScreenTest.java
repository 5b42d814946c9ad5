/*
 * Covers the signed-in main screen: its five tabs, the unread and new-friend badges, the location
 * report and remark names, chat invite commands, account-state dialogs, double Back to exit, and
 * notifications while stopped. Users are registered and linked through server calls before launch,
 * and the other users send chat messages or invites through the server and the relay. The static
 * helpers shown, tap, befriend and texts are used by other tests as well. tap switches tabs and
 * returns the fragment that shown finds among those placed in the content frame.
 */
package com.welledex;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welledex.activity.gamecall.GameCallActivity;
import com.welledex.activity.login.LoginActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.activity.main.fragment.find.FindFragment;
import com.welledex.activity.main.fragment.home.HomeFragment;
import com.welledex.activity.main.fragment.self.SelfFragment;
import com.welledex.easeui.ui.EaseContactListFragment;
import com.welledex.easeui.ui.EaseConversationListFragment;
import com.welledex.feiqu.R;

import gameserver.ChatRelay;
import host.Screen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen. */
public class MainScreenTest extends AppTestCase {

	/** The fragment the main screen shows now (the only visible one). */
	static Fragment shown(MainActivity main) {
		Fragment visible = null;
		// Scans every fragment placed in fl_content; at most one may be unhidden, a second visible
		// one fails the test, and null comes back when none is visible.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.getId() == R.id.fl_content && !f.isHidden()) {
				assertTrue("two tabs shown", visible == null);
				visible = f;
			}
		}
		return visible;
	}

	static Fragment tap(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		// Runs 50 ms so the tab switch caused by the click takes effect before the shown fragment
		// is read.
		Screen.run(50);
		return shown(main);
	}

	@Test
	public void fiveTabsWithHomeChosen() {
		MainActivity main = launchSignedIn(Peer.register("阿明"));
		// Home is chosen at launch; the taps go through every tab and end back on home.
		assertTrue(shown(main) instanceof HomeFragment);
		assertTrue(tap(main, R.id.ll_menu_message) instanceof EaseConversationListFragment);
		assertTrue(tap(main, R.id.ll_menu_friend) instanceof EaseContactListFragment);
		assertTrue(tap(main, R.id.ll_menu_find) instanceof FindFragment);
		assertTrue(tap(main, R.id.ll_menu_self) instanceof SelfFragment);
		assertTrue(tap(main, R.id.ll_menu_home) instanceof HomeFragment);
	}

	@Test
	public void badgesCountUnreadMessagesAndWaitingInvites() {
		Peer me = Peer.register("阿红");
		Peer a = Peer.register("甲"), b = Peer.register("乙"), c = Peer.register("丙");
		a.ok("Api/Friend/FriendInvite", "otherUserId", me.userId);
		b.ok("Api/Friend/FriendInvite", "otherUserId", me.userId);
		c.ok("Api/Friend/FriendInvite", "otherUserId", me.userId);
		// Three invites arrive and the first entry of the user's invite list is accepted, which
		// leaves two waiting for the badge to show.
		String cInvite = me.ok("Api/Friend/FriendInviteList").getAsJsonArray("list").get(0).getAsJsonObject()
				.get("friendInviteId").getAsString();
		me.ok("Api/Friend/FriendAcceptInvite", "friendInviteId", cInvite);
		MainActivity main = launchSignedIn(me);
		TextView unread = main.findViewById(R.id.tv_un_read_num);
		TextView friends = main.findViewById(R.id.tv_new_friend_num);
		until("2 waiting invites", () -> friends.isShown() && "2".equals(friends.getText().toString()));
		// With no messages yet, the unread badge is hidden.
		assertFalse(unread.isShown());

		a.chatLogin();
		a.sendText(me.userId, "你好");
		a.sendText(me.userId, "在吗");
		// Two texts from a give an unread count of 2.
		until("2 unread", () -> unread.isShown() && "2".equals(unread.getText().toString()));
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the main screen is in front, incoming messages raise no notification.
		assertEquals("no notification while the app is on screen", 0, shadowOf(manager).size());
	}

	/** Makes the two users friends: a invites, b accepts. */
	static void befriend(Peer a, Peer b) {
		a.ok("Api/Friend/FriendInvite", "otherUserId", b.userId);
		// b accepts the first entry of its invite list, so the helper relies on a's invite being
		// that entry.
		b.ok("Api/Friend/FriendAcceptInvite", "friendInviteId",
				b.ok("Api/Friend/FriendInviteList").getAsJsonArray("list").get(0).getAsJsonObject().get("friendInviteId").getAsString());
	}

	@Test
	public void locationReportSendsThePositionAndStoresRemarkNames() {
		Peer me = Peer.register("阿光");
		Peer friend = Peer.register("真名");
		befriend(friend, me);
		me.ok("Api/UserInfo/SetCommentNickname", "userId", friend.userId, "commentNickname", "老王");
		// The location is supplied as a comma-separated system property and cleared in finally, so
		// later launches run without it.
		System.setProperty("amap.location", "116.39,39.9,110101,北京市东城区");
		MainActivity main;
		try {
			main = launchSignedIn(me);
			// The position counts as reported once the friend sees the city in the user's details
			// from the server.
			until("position reported", () -> "北京市".equals(friend.ok("Api/UserInfo/UserDetail", "userId", me.userId).get("cityName").getAsString()));
		} finally {
			System.clearProperty("amap.location");
		}
		ListView contacts = tap(main, R.id.ll_menu_friend).getView().findViewById(R.id.lv_contact);
		// The contacts row must show the remark name the user set, not the friend's registered
		// nickname.
		until("the remark name in contacts", () -> contacts.getCount() == 1 && texts(contacts).contains("老王"));
	}

	/** The texts a view shows. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		Screen.texts(view, texts);
		return texts;
	}

	@Test
	public void chatInviteFromFriendOpensCallScreen() {
		Peer me = Peer.register("阿青");
		Peer friend = Peer.register("邀请人");
		launchSignedIn(me);
		// a hall invite is the hall's business: the main screen stays
		me.ok("Api/Hall/GameHall", "gameType", "yzdd", "requestType", "enter");
		friend.ok("Api/Invite/GameInvite", "gameType", "yzdd", "isHallInvite", "1", "otherUserId", me.userId,
				"questionTypeCode", "lishi", "questionTypeName", "历史");
		// 2 s pass after the hall invite, and the main screen must stay instead of opening the
		// call screen.
		Screen.run(2000);
		assertTrue(Screen.current() instanceof MainActivity);
		// A chat invite (isHallInvite 0) for zhsc must open the call screen with the inviter's
		// nickname and that game's name.
		friend.ok("Api/Invite/GameInvite", "gameType", "zhsc", "isHallInvite", "0", "otherUserId", me.userId,
				"questionTypeCode", "tangshi", "questionTypeName", "唐诗");
		GameCallActivity call = await(GameCallActivity.class);
		assertEquals("邀请人", ((TextView) call.findViewById(R.id.tv_other_nickname)).getText().toString());
		assertEquals("中华诗词", ((TextView) call.findViewById(R.id.tv_game_name)).getText().toString());
	}

	/** A command without key_cmd comes in the same batch before the invite: the invite still opens the call screen. */
	@Test
	public void chatInviteAfterACommandWithoutKeyCmdOpensCallScreen() {
		Peer me = Peer.register("阿橙");
		Peer friend = Peer.register("邀请人");
		Peer other = Peer.register("旁人");
		other.chatLogin();
		// The invite is first sent to a third user so its command body can be captured and pushed
		// to the signed-in user.
		friend.ok("Api/Invite/GameInvite", "gameType", "wajdc", "isHallInvite", "0", "otherUserId", other.userId,
				"questionTypeCode", "cet4", "questionTypeName", "四级词汇");
		String invite = other.awaitCmd("cmd_invite").toString();
		launchSignedIn(me);
		// the relay hands over what waits for a user together, as one batch
		synchronized (ChatRelay.class) {
			// The first push has an empty action and no extras map; the second carries the
			// captured invite under key_cmd and key_data.
			ChatRelay.push(friend.userId, me.userId, "CMD", "", null);
			ChatRelay.push(friend.userId, me.userId, "CMD", "cmd_invite", Map.of("key_cmd", "cmd_invite", "key_data", invite));
		}
		GameCallActivity call = await(GameCallActivity.class);
		assertEquals("我爱记单词", ((TextView) call.findViewById(R.id.tv_game_name)).getText().toString());
	}

	/** The message of the account-exception dialog on screen, or null. */
	static String exceptionDialog() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing platform AlertDialog counts; anything else yields null, so until keeps
		// waiting.
		if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
			return null;
		}
		return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
	}

	@Test
	public void signInElsewhereShowsConflictThenLogin() {
		Peer me = Peer.register("阿紫");
		launchSignedIn(me);
		// Signing the same user in to chat from Peer creates the session conflict.
		me.chatLogin();
		until("conflict dialog", () -> "同一账号已在其他设备登录".equals(exceptionDialog()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(LoginActivity.class);
		// After the dialog, the chat client has no current user.
		assertEquals(null, com.hyphenate.chat.EMClient.getInstance().getCurrentUser());
	}

	@Test
	public void accountRemovedAndForbiddenShowTheirDialogThenLogin() {
		Peer me = Peer.register("阿蓝");
		// Each pair is an intent extra and the message its dialog must show.
		String[][] cases = {{"account_removed", "此账号已被移除"}, {"user_forbidden", "此账号已被禁用"}};
		for (String[] c : cases) {
			launchSignedIn(me);
			// MainActivity is started again with the case's extra set to true and must show the
			// matching dialog.
			Screen.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(c[0], true)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			until(c[0] + " dialog", () -> c[1].equals(exceptionDialog()));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			await(LoginActivity.class);
			// All screens are closed so that the next case launches from the start.
			Screen.closeAll();
		}
	}

	@Test
	public void doubleBackExitsWithinTwoSeconds() {
		MainActivity main = launchSignedIn(Peer.register("阿黑"));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only shows the toast; 2.2 s later the window has passed, so the next Back
		// counts as a first one again.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Screen.run(2200);
		assertTrue(toasted("再按一次退出"));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Screen.run(300);
		assertFalse("a Back 2 s later starts over", main.isFinishing());
		// This third Back comes 300 ms after the second, so it closes the main screen and signs
		// out of chat.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		until("main closed", main::isFinishing);
		assertEquals(null, com.hyphenate.chat.EMClient.getInstance().getCurrentUser());
	}

	@Test
	public void messageInBackgroundNotifies() {
		Peer me = Peer.register("阿白");
		Peer friend = Peer.register("来信");
		MainActivity main = launchSignedIn(me);
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// the user presses Home: the main screen stops
		android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		// Pause, then stop, in lifecycle order, so the main screen is stopped before the message
		// arrives.
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnStop(main);
		friend.chatLogin();
		friend.sendText(me.userId, "睡了吗");
		until("a notification", () -> shadowOf(manager).size() == 1);
		// The notification's extras hold the sender's nickname as the title and the message as the
		// text.
		android.os.Bundle shown = shadowOf(manager).getAllNotifications().get(0).extras;
		assertEquals("来信", shown.getString("android.title"));
		assertEquals("睡了吗", shown.getString("android.text"));
	}
}
