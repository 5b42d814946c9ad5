/*
 * Tests the messages tab and the chat screen against the server and other users driven as Peer
 * objects. The helpers open the messages tab through MainScreenTest.tap, read the texts of a list
 * row, open a chat by its row, and send a message by typing and tapping send. The tests check
 * conversation order, unread counts and alias names, the attributes a sent message carries, the
 * row shown for a finished match, and the chat menu's friend and game invites.
 */
package com.welledex;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welledex.activity.chat.ChatActivity;
import com.welledex.activity.gamecall.GameCallActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.feiqu.R;

import host.Screen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.welledex.MainScreenTest.befriend;
import static com.welledex.MainScreenTest.tap;
import static com.welledex.MainScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The messages tab and the chat. */
public class ChatTest extends AppTestCase {

	/** The texts of the list's row at that position (rows on screen). */
	static List<String> row(ListView list, int position) {
		// getChildAt counts only rows on screen, so the position is shifted by the first visible
		// one; position 5 with first visible 3 reads child 2.
		return texts(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	static ListView conversations(MainActivity main) {
		// Taps the messages menu item; the view of what tap returns holds the conversation list.
		return tap(main, R.id.ll_menu_message).getView().findViewById(R.id.lv_conversation);
	}

	/** Opens the chat of the conversation at that position of the messages tab. */
	static ChatActivity openChat(ListView conversations, int position) {
		// The position serves as both the child index and the id, so this relies on the list being
		// scrolled to the top.
		conversations.performItemClick(conversations.getChildAt(position), position, position);
		return await(ChatActivity.class);
	}

	static void send(ChatActivity chat, String text) {
		((TextView) chat.findViewById(R.id.et_message)).setText(text);
		chat.findViewById(R.id.bt_send).performClick();
	}

	@Test
	public void messagesTabListsConversationsNewestFirstWithUnreadAndOpensTheChat() {
		Peer me = Peer.register("收信人");
		Peer a = Peer.register("小甲"), b = Peer.register("小乙");
		befriend(b, me);
		// An alias is set only for b, so b's row shows the alias while a's row shows its nickname.
		me.ok("Api/UserInfo/SetCommentNickname", "userId", b.userId, "commentNickname", "乙哥");
		MainActivity main = launchSignedIn(me);
		a.chatLogin();
		b.chatLogin();
		a.sendText(me.userId, "第一句");
		a.sendText(me.userId, "第二句");
		TextView unread = main.findViewById(R.id.tv_un_read_num);
		// Waiting for 2 unread before b sends keeps a's conversation older than b's.
		until("2 unread", () -> "2".equals(unread.getText().toString()));
		b.sendText(me.userId, "第三句");
		until("3 unread", () -> "3".equals(unread.getText().toString()));

		ListView list = conversations(main);
		until("two conversations", () -> list.getChildCount() == 2);
		// Newest first: b's single message puts its row on top, with the last text and its own
		// unread count of 1, while the tab total is 3.
		assertEquals(Arrays.asList("乙哥", "第三句", "1"), row(list, 0));
		assertEquals(Arrays.asList("小甲", "第二句", "2"), row(list, 1));

		ChatActivity chat = openChat(list, 1);
		assertEquals("小甲", ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString());
		ListView messages = chat.findViewById(R.id.lv_message);
		until("both messages", () -> messages.getChildCount() == 2);
		// Row 1 is the newer of a's two messages.
		assertEquals(Arrays.asList("小甲", "第二句"), row(messages, 1));

		chat.findViewById(R.id.iv_chat_back).performClick();
		await(MainActivity.class);
		// Opening a's chat marks its 2 messages read, leaving b's 1 as the total, and a's row
		// still shows its last message.
		until("a's messages read", () -> "1".equals(unread.getText().toString()) && row(list, 1).equals(Arrays.asList("小甲", "第二句")));
	}

	@Test
	public void chatSendsTextWithTheSendersAttributesAndShowsTheReply() {
		Peer me = Peer.register("发信人");
		Peer friend = Peer.register("回信人");
		friend.chatLogin();
		friend.sendText(me.userId, "在吗");
		MainActivity main = launchSignedIn(me);
		ListView list = conversations(main);
		until("the conversation", () -> list.getChildCount() == 1);
		ChatActivity chat = openChat(list, 0);

		send(chat, "在的");
		// Polls the friend's inbox up to 10 times and keeps the last message of the first batch
		// that has any.
		JsonObject got = null;
		for (int i = 0; i < 10 && got == null; i++) {
			for (JsonObject m : friend.poll()) {
				got = m;
			}
		}
		assertNotNull("the friend got the message", got);
		assertEquals("在的", got.get("body").getAsString());
		JsonObject attributes = got.getAsJsonObject("attributes");
		assertEquals(me.userId, attributes.get("userId").getAsString());
		assertEquals("发信人", attributes.get("nickname").getAsString());
		assertEquals(me.userInfo().getHead(), attributes.get("head").getAsString());
		// Besides the sender's id, nickname and head, the message asks for a forced notification.
		assertTrue(attributes.get("em_force_notification").getAsBoolean());

		friend.sendText(me.userId, "好的");
		ListView messages = chat.findViewById(R.id.lv_message);
		// The earlier message, the one just sent and the reply make three rows.
		until("three messages", () -> messages.getChildCount() == 3);
		assertEquals(Arrays.asList("发信人", "在的"), row(messages, 1));
		assertEquals(Arrays.asList("回信人", "好的"), row(messages, 2));
	}

	/** The two play a chat match through the API, each answering "Z"; the server then posts its result. */
	static void playChatMatch(Peer inviter, Peer invitee) {
		// The invite and accept replies carry the ids the later calls need: first inviteId, then
		// pkId.
		String inviteId = inviter.ok("Api/Invite/GameInvite", "gameType", "yzdd", "isHallInvite", "0", "otherUserId",
				invitee.userId, "questionTypeCode", "lishi", "questionTypeName", "历史")
				.getAsJsonObject("inviteExtra").get("inviteId").getAsString();
		String pkId = invitee.ok("Api/Invite/AcceptInvite", "inviteId", inviteId)
				.getAsJsonObject("acceptInviteExtra").get("pkId").getAsString();
		// Each side sends one heartbeat for the match before any answer.
		inviter.ok("Api/Choice/ChoiceHeartbeat", "pkId", pkId);
		invitee.ok("Api/Choice/ChoiceHeartbeat", "pkId", pkId);
		// Answers alternate: questions 1 and 3 go to the inviter and 2 and 4 to the invitee, with
		// ids pkId-1 to pkId-4.
		for (int n = 1; n <= 4; n++) {
			(n % 2 == 1 ? inviter : invitee).ok("Api/Choice/ChoiceAnswer", "answerId", pkId + "-" + n, "choice", "Z");
		}
	}

	@Test
	public void gameOverMessageShowsAsItsOwnRow() {
		Peer me = Peer.register("出题人");
		Peer friend = Peer.register("对手");
		// The match is played before the chat, so its result message is the first row and the
		// friend's text the second.
		playChatMatch(me, friend);
		friend.chatLogin();
		friend.sendText(me.userId, "再来一局");
		MainActivity main = launchSignedIn(me);
		ListView list = conversations(main);
		until("the conversation", () -> list.getChildCount() == 1);
		ListView messages = openChat(list, 0).findViewById(R.id.lv_message);
		until("two rows", () -> messages.getChildCount() == 2);
		View over = messages.getChildAt(0);
		// Both players gave the same answers, so the result row shows the tie text and the
		// inviter's score of 0.
		assertEquals("平局", ((TextView) over.findViewById(R.id.tv_game_over_result)).getText().toString());
		assertEquals("出题人：0分", ((TextView) over.findViewById(R.id.tv_game_over_inviter)).getText().toString());
		assertEquals(Arrays.asList("对手", "再来一局"), row(messages, 1));
	}

	@Test
	public void chatMenuAddsTheUserAsFriendAndInvitesToAGame() {
		Peer me = Peer.register("主动方");
		Peer stranger = Peer.register("陌生人");
		stranger.chatLogin();
		stranger.sendText(me.userId, "你好");
		MainActivity main = launchSignedIn(me);
		ListView list = conversations(main);
		until("the conversation", () -> list.getChildCount() == 1);
		ChatActivity chat = openChat(list, 0);

		chat.findViewById(R.id.tv_friend_invite).performClick();
		// The invite is also checked on the server: it is first in the stranger's invite list, and
		// its sender is me.
		until("invite sent", () -> toasted("好友邀请已发送"));
		JsonObject invite = stranger.ok("Api/Friend/FriendInviteList").getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals(me.userId, invite.get("userId").getAsString());

		chat.findViewById(R.id.tv_game_zhsc).performClick();
		// Lets the app run briefly so the dialog exists before it is read.
		Screen.run(50);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The first item of the game-type dialog is chosen; the call screen then shows that game's
		// name.
		ListView types = ((android.support.v7.app.AlertDialog) dialog).getListView();
		types.performItemClick(types.getChildAt(0), 0, 0);
		GameCallActivity call = await(GameCallActivity.class);
		assertEquals("中华诗词", ((TextView) call.findViewById(R.id.tv_game_name)).getText().toString());
		// The stranger receives a cmd_invite command carrying the game type and isHallInvite 0.
		JsonObject cmd = stranger.awaitCmd("cmd_invite");
		assertEquals("zhsc", cmd.get("gameType").getAsString());
		assertEquals("0", cmd.get("isHallInvite").getAsString());
		// The call screen is still open after the command arrives.
		assertFalse(call.isFinishing());
	}
}
