/*
 * Drives the contacts tab, the new-friends screen and the add-friend screen against the server,
 * with registered users whose friendships and pending invites are set up through Peer calls before
 * sign-in. The helpers contacts and openNewFriends are shared by the tests: openNewFriends
 * switches to the contacts tab first, because the new-friend entry it clicks sits on that tab.
 * Each test compares list rows, read through row and texts from the sibling tests, with what the
 * server holds. So an invite accepted on screen is checked again in the friend list the server
 * returns.
 */
package com.welledex;

import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.welledex.activity.addfriend.AddFriendActivity;
import com.welledex.activity.chat.ChatActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.activity.newfriend.NewFriendActivity;
import com.welledex.feiqu.R;

import org.junit.Test;

import java.util.Arrays;

import static com.welledex.ChatTest.row;
import static com.welledex.MainScreenTest.befriend;
import static com.welledex.MainScreenTest.tap;
import static com.welledex.MainScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Contacts, new friends, add friend. */
public class FriendsTest extends AppTestCase {

	static ListView contacts(MainActivity main) {
		// MainScreenTest.tap returns the fragment now shown, and the contact list is looked up
		// inside that fragment's view; the list can come back before its rows have arrived.
		return tap(main, R.id.ll_menu_friend).getView().findViewById(R.id.lv_contact);
	}

	static NewFriendActivity openNewFriends(MainActivity main) {
		contacts(main);
		// The entry is clicked only after contacts(main) has brought the friend tab on screen.
		main.findViewById(R.id.ll_new_friend).performClick();
		return await(NewFriendActivity.class);
	}

	@Test
	public void contactsListFriendsCountWaitingInvitesAndOpenTheChat() {
		Peer me = Peer.register("通讯录");
		Peer friend = Peer.register("老朋友");
		befriend(friend, me);
		// One accepted friendship plus two invites still waiting, so the list should hold one row
		// and the badge should read 2.
		Peer.register("等一").ok("Api/Friend/FriendInvite", "otherUserId", me.userId);
		Peer.register("等二").ok("Api/Friend/FriendInvite", "otherUserId", me.userId);
		MainActivity main = launchSignedIn(me);
		ListView list = contacts(main);
		TextView waiting = main.findViewById(R.id.tv_friend_invite_num);
		// Both conditions are polled together, so the test waits until the single friend row and a
		// badge reading 2 are on screen at the same time.
		until("the friend and 2 waiting", () -> list.getChildCount() == 1 && waiting.isShown() && "2".equals(waiting.getText().toString()));
		assertEquals(Arrays.asList("老朋友"), row(list, 0));

		// Clicking row 0 must open the chat with that friend, titled with the friend's nickname.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ChatActivity chat = await(ChatActivity.class);
		assertEquals("老朋友", ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString());
		// Back from the chat returns to the main screen, where the new-friend entry still opens
		// its screen.
		chat.findViewById(R.id.iv_chat_back).performClick();
		await(MainActivity.class);
		main.findViewById(R.id.ll_new_friend).performClick();
		await(NewFriendActivity.class);
	}

	@Test
	public void newFriendsAcceptsAWaitingInviteAndOpensAddFriend() {
		Peer me = Peer.register("新朋友");
		Peer accepted = Peer.register("已加"), waiting = Peer.register("在等");
		befriend(accepted, me);
		waiting.ok("Api/Friend/FriendInvite", "otherUserId", me.userId);
		MainActivity main = launchSignedIn(me);
		NewFriendActivity screen = openNewFriends(main);
		ListView list = screen.findViewById(R.id.list_view);
		until("two invites", () -> list.getChildCount() == 2);
		// The still-waiting invite is expected first with its accept button, and the
		// already-accepted one second with its added label.
		assertEquals(Arrays.asList("在等", "请求添加你为好友", "接受"), row(list, 0));
		assertEquals(Arrays.asList("已加", "请求添加你为好友", "已添加"), row(list, 1));

		// Accepting row 0 must give a success toast and turn that row to the added label; the
		// server's friend list must then contain the accepted user's id.
		list.getChildAt(0).findViewById(R.id.tv_accept).performClick();
		until("accepted", () -> toasted("成功") && row(list, 0).contains("已添加"));
		assertTrue(me.ok("Api/Friend/FriendList").toString().contains(waiting.userId));

		screen.findViewById(R.id.iv_back).performClick();
		await(MainActivity.class);
		ListView friends = contacts(main);
		// One friend from setup plus the one just accepted makes two rows, and the new-friend
		// badge must be hidden once nothing waits.
		until("two friends, none waiting", () -> friends.getChildCount() == 2 && !main.findViewById(R.id.tv_new_friend_num).isShown());
		main.findViewById(R.id.ll_new_friend).performClick();
		await(NewFriendActivity.class).findViewById(R.id.tv_add_friend).performClick();
		await(AddFriendActivity.class);
	}

	@Test
	public void addFriendSearchesByPhoneAndSendsAnInvite() {
		Peer me = Peer.register("找朋友");
		Peer target = Peer.register("被找的");
		MainActivity main = launchSignedIn(me);
		openNewFriends(main).findViewById(R.id.tv_add_friend).performClick();
		AddFriendActivity screen = await(AddFriendActivity.class);
		SearchView search = screen.findViewById(R.id.searchView);
		ListView list = screen.findViewById(R.id.list_view);

		// Submitting the target's phone number as the query searches by phone; exactly one row
		// must match.
		search.setQuery(target.phone, true);
		until("the user found", () -> list.getChildCount() == 1);
		assertEquals("被找的", texts(list.getChildAt(0)).get(0));
		list.getChildAt(0).findViewById(R.id.tv_invite).performClick();
		until("invite sent", () -> toasted("好友邀请已发送"));
		// On the target's side the invite is the first entry of their invite list and carries the
		// searcher's userId.
		assertEquals(me.userId, target.ok("Api/Friend/FriendInviteList").getAsJsonArray("list").get(0)
				.getAsJsonObject().get("userId").getAsString());

		// A fresh phone number that no user holds gives an empty list with the empty view shown.
		search.setQuery(Peer.newPhone(), true);
		until("nobody found", () -> list.getCount() == 0 && screen.findViewById(R.id.empty).isShown());
	}
}
