/*
 * Opens another user's detail from the yzdd hall and checks what it offers for a friend, a
 * stranger and a former friend. Each test sets up its users through direct server calls on Peer
 * (invites, photo uploads, remark names). It then drives the detail screen's button, banner and
 * more menu, and checks the outcome on screen, in the local DbOpenHelper store and on the server.
 * The last test points the app's base URL at a closed port so that the detail request fails, then
 * puts it back.
 */
package com.welledex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.welledex.activity.chat.ChatActivity;
import com.welledex.activity.choice.yzdd.YzddHallActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.activity.picreader.PicReaderActivity;
import com.welledex.activity.userdetail.UserDetailActivity;
import com.welledex.feiqu.R;
import com.welledex.util.DbOpenHelper;
import com.youth.banner.Banner;

import host.Screen;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;

/** Another user's detail, reached from the yzdd hall: friend or not, remark name, delete friend. */
public class UserDetailTest extends ProfileTestCase {

	/** Makes the two users friends: one invites, the other accepts. */
	private static void befriend(Peer inviter, Peer invitee) {
		// The invitee accepts the first entry of its invite list, so this relies on the freshly
		// registered invitee holding just this one invite; an empty list makes get(0) throw.
		inviter.ok("Api/Friend/FriendInvite", "otherUserId", invitee.userId);
		JsonElement invite = invitee.ok("Api/Friend/FriendInviteList").getAsJsonArray("list").get(0);
		invitee.ok("Api/Friend/FriendAcceptInvite", "friendInviteId",
				invite.getAsJsonObject().get("friendInviteId").getAsString());
	}

	/** Signs me in and enters the yzdd hall where the other user waits; returns its list. */
	private ListView hallWith(Peer me, Peer other) {
		MainActivity main = launchSignedIn(me);
		other.ok("Api/Hall/GameHall", "gameType", "yzdd", "requestType", "enter");
		main.findViewById(R.id.iv_game_yzdd).performClick();
		YzddHallActivity hall = await(YzddHallActivity.class);
		ListView list = hall.findViewById(R.id.list_view);
		until("the other user in the hall", () -> row(list, other.nickname) != null);
		return list;
	}

	/** From the hall, taps the other's head. */
	private UserDetailActivity openDetail(Peer me, Peer other) {
		row(hallWith(me, other), other.nickname).findViewById(R.id.iv_head).performClick();
		UserDetailActivity detail = await(UserDetailActivity.class);
		// The account line keeps the real nickname even when a remark name replaces tv_nickname,
		// so this check works for friends with and without a remark.
		until("the detail loaded", () -> ("昵称：" + other.nickname).equals(text(detail, R.id.tv_account_no)));
		return detail;
	}

	private static View row(ListView list, String nickname) {
		// Only rows laid out as child views are scanned, not the whole adapter; with no matching
		// child the result is null, and the caller's until keeps polling.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.tv_nickname);
			if (nickname.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * The second dialog() waits for the newest showing dialog, which is the one the tapped item
	 * opened; callers cast it to the support or the platform AlertDialog depending on the item.
	 */
	private static Dialog more(UserDetailActivity detail, int item) {
		detail.findViewById(R.id.iv_more).performClick();
		dialog().findViewById(item).performClick();
		return dialog();
	}

	@Test
	public void friendShowsPhotosChatsTakesARemarkAndIsDeleted() {
		Peer me = Peer.register("阿明");
		Peer friend = Peer.register("阿强");
		befriend(friend, me);
		// Two uploads give the friend two photos, which is why the picture reader below counts 2
		// pages.
		Peer.multipart("Api/UserInfo/UploadPic", friend.token, "picFile", "type", "user_photo");
		Peer.multipart("Api/UserInfo/UploadPic", friend.token, "picFile", "type", "user_photo");
		UserDetailActivity detail = openDetail(me, friend);
		assertEquals("阿强", text(detail, R.id.tv_nickname));
		assertEquals("聊一聊", text(detail, R.id.bt_operate));

		Banner banner = detail.findViewById(R.id.banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		find(banner, ViewPager.class).getChildAt(0).performClick();
		PicReaderActivity reader = await(PicReaderActivity.class);
		assertEquals(2, ((ViewPager) reader.findViewById(R.id.vp_pic)).getAdapter().getCount());
		reader.findViewById(R.id.iv_back).performClick();
		await(UserDetailActivity.class);

		detail.findViewById(R.id.bt_operate).performClick();
		assertEquals(friend.userId, await(ChatActivity.class).getIntent().getStringExtra("userId"));
		Screen.current().onBackPressed();
		await(UserDetailActivity.class);

		// The remark is checked in three places: the name line, the local store, and the server's
		// UserDetail, which answers with the remark as the nickname for me.
		AlertDialog remark = (AlertDialog) more(detail, R.id.tv_dialog_comment_nickname);
		find(remark.getWindow().getDecorView(), EditText.class).setText("强哥");
		remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("the remark name shown", () -> "强哥".equals(text(detail, R.id.tv_nickname)));
		assertEquals("昵称：阿强", text(detail, R.id.tv_account_no));
		assertEquals("强哥", DbOpenHelper.getInstance(detail).getName(friend.userId));
		assertEquals("强哥", me.ok("Api/UserInfo/UserDetail", "userId", friend.userId).get("nickname").getAsString());

		android.app.AlertDialog confirm = (android.app.AlertDialog) more(detail, R.id.tv_dialog_delete_friend);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("the add friend button", () -> "添加好友".equals(text(detail, R.id.bt_operate)));
		assertEquals(0, me.ok("Api/Friend/FriendList").getAsJsonArray("list").size());
	}

	@Test
	public void strangerGetsAFriendInvite() {
		Peer me = Peer.register("小李");
		Peer stranger = Peer.register("小张");
		UserDetailActivity detail = openDetail(me, stranger);
		assertEquals("添加好友", text(detail, R.id.bt_operate));
		detail.findViewById(R.id.bt_operate).performClick();
		until("the invite sent", () -> toasted("好友邀请已发送"));
		JsonElement invite = stranger.ok("Api/Friend/FriendInviteList").getAsJsonArray("list").get(0);
		assertEquals(me.userId, invite.getAsJsonObject().get("userId").getAsString());
		assertEquals("wait", invite.getAsJsonObject().get("inviteStatus").getAsString());
	}

	@Test
	public void remarkNameShowsOverTheNicknameAndAnEmptyOneIsRefused() {
		Peer me = Peer.register("大刘");
		Peer other = Peer.register("刘备");
		me.ok("Api/UserInfo/SetCommentNickname", "userId", other.userId, "commentNickname", "主公");
		UserDetailActivity detail = openDetail(me, other);
		assertEquals("主公", text(detail, R.id.tv_nickname));
		assertEquals("主公", DbOpenHelper.getInstance(detail).getName(other.userId));

		AlertDialog remark = (AlertDialog) more(detail, R.id.tv_dialog_comment_nickname);
		// An empty remark is refused with a toast, and both the screen and the server keep the
		// earlier remark.
		find(remark.getWindow().getDecorView(), EditText.class).setText("");
		remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("the refusal", () -> toasted("请输入名称"));
		assertEquals("主公", text(detail, R.id.tv_nickname));
		assertEquals("主公", me.ok("Api/UserInfo/UserDetail", "userId", other.userId).get("nickname").getAsString());
	}

	@Test
	public void deletingAFormerFriendSaysWhyAndKeepsTheChat() {
		Peer me = Peer.register("小赵");
		Peer friend = Peer.register("小钱");
		befriend(me, friend);
		UserDetailActivity detail = openDetail(me, friend);
		// The friend deletes the friendship on the server after the detail has loaded, so the
		// screen still treats them as a friend when the delete is confirmed; the answer is a
		// toast, and the chat button stays.
		friend.ok("Api/Friend/DeleteFriend", "otherUserId", me.userId);
		((android.app.AlertDialog) more(detail, R.id.tv_dialog_delete_friend))
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("the reason", () -> toasted("对方不是你的好友"));
		assertEquals("聊一聊", text(detail, R.id.bt_operate));
	}

	@Test
	public void friendWhoseDetailDidNotLoadCanStillBeDeleted() throws IOException {
		Peer me = Peer.register("小孙");
		Peer friend = Peer.register("小周");
		befriend(friend, me);
		ListView hall = hallWith(me, friend);
		String gameServer = Constant.BASE_API_URL;
		// Binding port 0 picks a free port, and the try-with-resources closes it at once, so
		// requests to that address find nothing listening and the detail request fails.
		try (ServerSocket nobody = new ServerSocket(0)) {
			Constant.BASE_API_URL = "http://127.0.0.1:" + nobody.getLocalPort() + "/";
		}
		UserDetailActivity detail;
		try {
			row(hall, friend.nickname).findViewById(R.id.iv_head).performClick();
			detail = await(UserDetailActivity.class);
			until("the detail lost on the way", () -> toasted("请检查网络连接"));
		} finally {
			Constant.BASE_API_URL = gameServer;
		}
		((android.app.AlertDialog) more(detail, R.id.tv_dialog_delete_friend))
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("the friend deleted", () -> me.ok("Api/Friend/FriendList").getAsJsonArray("list").size() == 0);
		// One second of looper time lets the screen take in the deletion before the button is
		// tapped.
		Screen.run(1000);
		// The button now sends an invite, which shows the screen switched to the stranger state
		// even though its detail never loaded.
		detail.findViewById(R.id.bt_operate).performClick();
		until("the button now adds the friend", () -> toasted("好友邀请已发送"));
	}
}
