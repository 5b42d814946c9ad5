/*
 * Exercises the call screen that a chat game invite opens, from both sides. The signed-in user
 * either invites the second user from the chat's game menu, or the second user invites through the
 * server and the main screen brings up the call screen. The second user signs in to chat so that
 * awaitCmd can read the invite and accept commands relayed to them. Sent invites are answered by
 * the peer's server calls and received ones by the screen's buttons. Accepted ones end in the
 * match screen checked by awaitMatch, and backToMain then clears the stack for the next game of
 * the loop.
 */
package com.welledex;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welledex.activity.chat.ChatActivity;
import com.welledex.activity.gamecall.GameCallActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.feiqu.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The call screen of a chat invite, sent or received, with the other player as a second user. */
public class GameCallTest extends GameTestCase {
	/**
	 * Chat menu buttons in the same order as GAMES, TYPES and NAMES, so one index picks the
	 * button, the game code and the name shown.
	 */
	static final int[] CHAT_GAMES = {R.id.tv_game_yzdd, R.id.tv_game_zhsc, R.id.tv_game_wajdc};
	static final String[] NAMES = {"一站到底", "中华诗词", "我爱记单词"};

	@Test
	public void sentInviteWaitsAndThePeersAcceptanceOpensTheMatch() {
		Peer other = peer("好友");
		other.chatLogin();
		MainActivity main = launchSignedIn(Peer.register("我"));
		for (int game = 0; game < 3; game++) {
			GameCallActivity call = inviteFromChat(main, other, game);
			assertEquals(NAMES[game], text(call, R.id.tv_game_name));
			assertEquals("等待对方回应您的邀请，120秒自动取消", text(call, R.id.tv_tip));
			// The peer receives the invite as a command; isHallInvite 0 marks a chat invite, and
			// gameType must be the code at the same index.
			JsonObject invite = other.awaitCmd("cmd_invite");
			assertEquals("0", invite.get("isHallInvite").getAsString());
			assertEquals(GAMES[game], invite.get("gameType").getAsString());
			JsonObject accepted = other.ok("Api/Invite/AcceptInvite", "inviteId", invite.get("inviteId").getAsString());
			// true because the signed-in user is the inviter; the peer's accept reply holds the
			// pkId that the match must share.
			awaitMatch(game, true, "chat", other, accepted.getAsJsonObject("acceptInviteExtra"));
			// Returning to main lets the next iteration open the chat afresh.
			backToMain();
		}
	}

	@Test
	public void sentInviteIsCancelled() {
		Peer other = peer("好友");
		other.chatLogin();
		GameCallActivity call = inviteFromChat(launchSignedIn(Peer.register("我")), other, 1);
		String inviteId = other.awaitCmd("cmd_invite").get("inviteId").getAsString();
		call.findViewById(R.id.bt_cancel).performClick();
		await(ChatActivity.class);
		// After the cancel button the user is back in the chat, and the peer's late accept gets
		// the cancelled message instead of a match.
		assertTrue(toasted("已取消邀请"));
		assertEquals("对方已取消邀请", other.call("Api/Invite/AcceptInvite", "inviteId", inviteId).get("message").getAsString());
	}

	@Test
	public void receivedInviteIsAcceptedIntoTheMatch() {
		Peer other = peer("来客"), me = Peer.register("我");
		other.chatLogin();
		launchSignedIn(me);
		for (int game = 0; game < 3; game++) {
			invitedFromChat(other, me, game);
			GameCallActivity call = await(GameCallActivity.class);
			assertEquals("请及时处理对方的邀请，120秒自动拒绝", text(call, R.id.tv_tip));
			assertEquals(other.nickname, text(call, R.id.tv_other_nickname));
			call.findViewById(R.id.bt_accept).performClick();
			// The signed-in user accepted, so it is not the inviter; the peer's accept command
			// must carry the same pkId.
			awaitMatch(game, false, "chat", other, other.awaitCmd("cmd_accept_invite"));
			backToMain();
		}
	}

	@Test
	public void receivedInviteIsRefused() {
		Peer other = peer("来客"), me = Peer.register("我");
		other.chatLogin();
		launchSignedIn(me);
		String inviteId = invitedFromChat(other, me, 2);
		await(GameCallActivity.class).findViewById(R.id.bt_refuse).performClick();
		await(MainActivity.class);
		assertTrue(toasted("已拒绝邀请"));
		// Once the invite is refused, the peer can no longer cancel it; the server reports it as
		// no longer valid.
		assertEquals("邀请已失效", other.call("Api/Invite/CancelInvite", "inviteId", inviteId).get("message").getAsString());
	}

	/** Opens the chat with that user (as a tap on the contact does) and invites them to the game there. */
	static GameCallActivity inviteFromChat(MainActivity main, Peer peer, int game) {
		main.startActivity(new Intent(main, ChatActivity.class).putExtra("userId", peer.userId));
		ChatActivity chat = await(ChatActivity.class);
		// The game buttons may not exist yet when the chat screen first shows, so the test waits
		// for the view before clicking it.
		until("the chat's game menu", () -> chat.findViewById(CHAT_GAMES[game]) != null);
		chat.findViewById(CHAT_GAMES[game]).performClick();
		// Index 0 picks the first question type in the list dialog that the game button brings up.
		chooseItem(0);
		return await(GameCallActivity.class);
	}

	/** The other user invites me from a chat (the main screen then opens the call screen); returns the inviteId. */
	static String invitedFromChat(Peer other, Peer me, int game) {
		// questionTypeName is sent empty; the reply's inviteExtra holds the inviteId that later
		// accept or cancel calls use.
		return other.ok("Api/Invite/GameInvite", "gameType", GAMES[game], "isHallInvite", "0", "otherUserId", me.userId,
				"questionTypeCode", TYPES[game], "questionTypeName", "")
				.getAsJsonObject("inviteExtra").get("inviteId").getAsString();
	}

	static String text(GameCallActivity call, int id) {
		return ((TextView) call.findViewById(id)).getText().toString();
	}

}
