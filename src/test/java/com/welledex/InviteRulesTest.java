/*
 * Checks the timeouts and dead-invite cases of game invites, moving the main looper's virtual
 * clock forward with clockOn. In the chat test a sent invite is given 115 s plus 1 s of running,
 * then 5 s more, so the 120 s mark is crossed only in the second step; a received invite is then
 * left for 121 s. Each ending is confirmed by a toast and by the server rejecting the peer's later
 * accept or cancel. The last test withdraws an invite on the server while its screen or dialog is
 * open, and expects the accept to fail and the screen to stay.
 */
package com.welledex;

import android.os.Looper;

import com.welledex.activity.chat.ChatActivity;
import com.welledex.activity.choice.BaseChoiceHallActivity;
import com.welledex.activity.gamecall.GameCallActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.feiqu.R;

import host.Screen;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the invites: 120 s without an answer ends them (a cancel, or a refusal), and a dead invite cannot be accepted. */
public class InviteRulesTest extends GameTestCase {

	@Test
	public void chatInviteUnansweredFor120SecondsEndsOnBothSides() {
		Peer other = peer("好友"), me = Peer.register("我");
		other.chatLogin();
		MainActivity main = launchSignedIn(me);
		GameCallTest.inviteFromChat(main, other, 0);
		String sent = other.awaitCmd("cmd_invite").get("inviteId").getAsString();
		clockOn(Duration.ofSeconds(115));
		Screen.run(1000);
		// After 116 s the call screen must still be up, with no cancel toast.
		assertTrue("still waiting before 120 s", Screen.current() instanceof GameCallActivity && !toasted("已取消邀请"));
		// Another 5 s brings the total past 120 s, and the call screen must give way to the chat.
		clockOn(Duration.ofSeconds(5));
		await(ChatActivity.class);
		assertTrue(toasted("已取消邀请"));
		assertEquals("对方已取消邀请", other.call("Api/Invite/AcceptInvite", "inviteId", sent).get("message").getAsString());

		String received = GameCallTest.invitedFromChat(other, me, 0);
		await(GameCallActivity.class);
		// A received invite left unanswered for 121 s is refused automatically, and the peer can
		// no longer cancel it.
		clockOn(Duration.ofSeconds(121));
		await(ChatActivity.class);
		assertTrue(toasted("已拒绝邀请"));
		assertEquals("邀请已失效", other.call("Api/Invite/CancelInvite", "inviteId", received).get("message").getAsString());
	}

	@Test
	public void hallInviteUnansweredFor120SecondsIsCancelled() {
		Peer other = peer("对手");
		other.chatLogin();
		MainActivity main = launchSignedIn(Peer.register("我"));
		enterHall(other, 1);
		BaseChoiceHallActivity hall = openHall(main, 1);
		inviteButton(hall, other).performClick();
		chooseItem(0);
		String inviteId = other.awaitCmd("cmd_invite").get("inviteId").getAsString();
		until("the wait dialog", () -> hall.gameWaitAcceptDialog != null && hall.gameWaitAcceptDialog.isShowing());
		clockOn(Duration.ofSeconds(121));
		until("the cancel toast", () -> toasted("已取消邀请"));
		// The wait dialog must close when the invite times out.
		assertTrue(!hall.gameWaitAcceptDialog.isShowing());
		assertEquals("对方已取消邀请", other.call("Api/Invite/AcceptInvite", "inviteId", inviteId).get("message").getAsString());
	}

	@Test
	public void withdrawnInviteCannotBeAccepted() {
		Peer other = peer("反悔"), me = Peer.register("我");
		other.chatLogin();
		MainActivity main = launchSignedIn(me);
		String inviteId = GameCallTest.invitedFromChat(other, me, 2);
		GameCallActivity call = await(GameCallActivity.class);
		// The peer withdraws while the call screen is still open, so the accept that follows hits
		// a dead invite.
		other.ok("Api/Invite/CancelInvite", "inviteId", inviteId);
		call.findViewById(R.id.bt_accept).performClick();
		until("the refusal toast", () -> toasted("对方已取消邀请"));
		// A failed accept leaves the user on the same call screen.
		assertSame(call, Screen.current());
		backToMain();

		BaseChoiceHallActivity hall = openHall(main, 2);
		enterHall(other, 2);
		inviteId = other.ok("Api/Invite/GameInvite", "gameType", GAMES[2], "isHallInvite", "1", "otherUserId", me.userId,
				"questionTypeCode", TYPES[2], "questionTypeName", "").getAsJsonObject("inviteExtra").get("inviteId").getAsString();
		until("the accept dialog", () -> hall.gameAcceptInviteDialog != null && hall.gameAcceptInviteDialog.isShowing());
		other.ok("Api/Invite/CancelInvite", "inviteId", inviteId);
		// Toasts shown before the tap are skipped, because the same message already appeared
		// earlier in this test.
		int toasts = Screen.toasts().size();
		tap(hall.gameAcceptInviteDialog, R.id.bt_accept);
		until("the refusal toast", () -> Screen.toasts().subList(toasts, Screen.toasts().size()).contains("对方已取消邀请"));
		assertSame(hall, Screen.current());
	}

	/** The device's clock moves on (the screen stays untouched meanwhile). */
	static void clockOn(Duration duration) {
		// idleFor runs the main looper tasks that fall due within the duration, then Screen.step
		// is called once afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		Screen.step();
	}
}
