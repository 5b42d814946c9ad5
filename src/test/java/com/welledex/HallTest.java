/*
 * Runs each of the three game halls, opened from the home tab, against the server, with extra
 * registered users who enter a hall through its API. The tests loop over the game indices kept in
 * GameTestCase: they open the hall, find a user in its list with inviteButton, and go back to main
 * before the next game. Invites sent from the hall are read on the peer's side through awaitCmd.
 * Invites received show up as the hall's accept dialog, and a quick match pairs only once the peer
 * has made its own fast-begin request. The pull helper fakes a finger drag to trigger the refresh
 * layout.
 */
package com.welledex;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welledex.activity.choice.BaseChoiceHallActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.feiqu.R;
import com.youth.banner.Banner;

import host.Screen;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab opens the three halls; in a hall, the list, invites and quick match, with a second user. */
public class HallTest extends GameTestCase {

	@Test
	public void homeBannerTurnsAndEachGameOpensItsHallAfterEnter() {
		Peer other = peer("厅友");
		MainActivity main = launchSignedIn(Peer.register("我"));
		// The Banner's first child is its ViewPager; four pages are expected, and the test waits
		// until the banner moves on to page 1 by itself.
		ViewPager pages = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
		assertEquals(4, pages.getAdapter().getCount());
		until("the banner turning a page", () -> pages.getCurrentItem() == 1);
		for (int game = 0; game < 3; game++) {
			// The peer enters before the hall opens, so the list returned by the user's own enter
			// already includes them.
			enterHall(other, game);
			BaseChoiceHallActivity hall = openHall(main, game);
			assertTrue("the list \"enter\" returned", hall.list.stream().anyMatch(u -> u.userId.equals(other.userId)));
			inviteButton(hall, other);
			assertTrue(onScreen("积分：0"));
			hall.findViewById(R.id.iv_back).performClick();
			await(MainActivity.class);
		}
		// The remaining home entry opens no hall and only shows a toast.
		main.findViewById(R.id.iv_game_cjlx).performClick();
		until("the cjlx toast", () -> toasted("敬请期待"));
	}

	@Test
	public void hallListRefreshesEveryThreeSecondsAndOnPull() {
		Peer first = peer("甲"), second = peer("乙"), third = peer("丙");
		MainActivity main = launchSignedIn(Peer.register("我"));
		for (int game = 0; game < 3; game++) {
			// first enters before the hall opens and is in the initial list; second enters
			// afterwards and must appear through the periodic refresh, without any pull.
			enterHall(first, game);
			BaseChoiceHallActivity hall = openHall(main, game);
			inviteButton(hall, first);
			enterHall(second, game);
			inviteButton(hall, second);
			TextView count = hall.findViewById(R.id.tv_online_num);
			// Only some hall layouts have an online count, so it is checked only when present; it
			// must match the size of the hall's list.
			if (count != null) {
				assertEquals("当前在线人数：" + hall.list.size(), count.getText().toString());
			}
			// third joins just before the pull, and the pull's refresh must bring them into the
			// list.
			enterHall(third, game);
			SmartRefreshLayout refresh = hall.findViewById(R.id.smart_refresh_layout);
			View content = refresh.findViewById(R.id.list_view);
			pull(refresh);
			// While refreshing, the list content is shifted down below the refresh header, which
			// is how the refresh is detected; it returns to 0 when the refresh ends.
			assertTrue("refreshing after the pull", content.getTranslationY() > 0);
			until("the pull's refresh to end", () -> content.getTranslationY() == 0);
			inviteButton(hall, third);
			hall.findViewById(R.id.iv_back).performClick();
			await(MainActivity.class);
		}
	}

	@Test
	public void inviteWaitsCanBeCancelledAndThePeersAcceptanceOpensTheMatch() {
		Peer other = peer("对手");
		other.chatLogin();
		MainActivity main = launchSignedIn(Peer.register("我"));
		for (int game = 0; game < 3; game++) {
			enterHall(other, game);
			BaseChoiceHallActivity hall = openHall(main, game);
			inviteButton(hall, other).performClick();
			// chooseItem(1) picks the second question type and returns its label, which must come
			// back as the invite's questionTypeName.
			String type = chooseItem(1);
			JsonObject invite = other.awaitCmd("cmd_invite");
			assertEquals(GAMES[game], invite.get("gameType").getAsString());
			// isHallInvite 1 marks a hall invite, as opposed to the chat invites.
			assertEquals("1", invite.get("isHallInvite").getAsString());
			assertEquals(type, invite.get("questionTypeName").getAsString());
			until("the wait dialog", () -> hall.gameWaitAcceptDialog != null && hall.gameWaitAcceptDialog.isShowing());
			// The toast count taken before the cancel marks where to look, so a cancel toast from
			// an earlier game cannot satisfy this check.
			int toasts = Screen.toasts().size();
			tap(hall.gameWaitAcceptDialog, R.id.bt_cancel);
			until("the cancel toast", () -> Screen.toasts().subList(toasts, Screen.toasts().size()).contains("已取消邀请"));
			assertEquals("对方已取消邀请", other.call("Api/Invite/AcceptInvite", "inviteId", invite.get("inviteId").getAsString())
					.get("message").getAsString());

			// The peer enters again so that inviteButton finds them for the second invite.
			enterHall(other, game);
			inviteButton(hall, other).performClick();
			chooseItem(0);
			invite = other.awaitCmd("cmd_invite");
			until("the wait dialog", () -> hall.gameWaitAcceptDialog.isShowing());
			JsonObject accepted = other.ok("Api/Invite/AcceptInvite", "inviteId", invite.get("inviteId").getAsString());
			// The peer accepts through the API; the match must start from the hall, with the user
			// as inviter.
			awaitMatch(game, true, "hall", other, accepted.getAsJsonObject("acceptInviteExtra"));
			backToMain();
		}
	}

	@Test
	public void inviteFromAnotherUserInTheHallIsAcceptedIntoTheMatch() {
		Peer other = peer("邀请者"), me = Peer.register("我");
		other.chatLogin();
		MainActivity main = launchSignedIn(me);
		for (int game = 0; game < 3; game++) {
			BaseChoiceHallActivity hall = openHall(main, game);
			// The hall is already open when the peer enters and invites, so the invite reaches the
			// hall screen and shows its accept dialog.
			enterHall(other, game);
			other.ok("Api/Invite/GameInvite", "gameType", GAMES[game], "isHallInvite", "1", "otherUserId", me.userId,
					"questionTypeCode", TYPES[game], "questionTypeName", "");
			until("the accept dialog", () -> hall.gameAcceptInviteDialog != null && hall.gameAcceptInviteDialog.isShowing());
			assertTrue(texts(hall.gameAcceptInviteDialog.getWindow().getDecorView()).contains(other.nickname));
			tap(hall.gameAcceptInviteDialog, R.id.bt_accept);
			awaitMatch(game, false, "hall", other, other.awaitCmd("cmd_accept_invite"));
			backToMain();
		}
	}

	@Test
	public void quickMatchCancelsOnTheServerAndPairsBothPlayers() {
		Peer other = peer("快手");
		other.chatLogin();
		MainActivity main = launchSignedIn(Peer.register("我"));
		for (int game = 0; game < 3; game++) {
			BaseChoiceHallActivity hall = openHall(main, game);
			hall.findViewById(R.id.iv_fast_start).performClick();
			until("the quick match dialog", () -> hall.gameFastBeginDialog != null && hall.gameFastBeginDialog.isShowing());
			tap(hall.gameFastBeginDialog, R.id.bt_cancel);
			// The dialog field turning null shows that the hall has handled the cancel.
			until("the server to cancel", () -> hall.gameFastBeginDialog == null);
			// The peer's fast-begin reply says it is still waiting for an opponent, which shows
			// the user's cancelled request was not kept for pairing.
			assertEquals("正在为你匹配对手", other.ok("Api/Invite/GameFastBegin", "gameType", GAMES[game]).get("message").getAsString());
			// A second tap pairs with the waiting peer; the user is not the inviter, and the peer
			// receives the accept command.
			hall.findViewById(R.id.iv_fast_start).performClick();
			awaitMatch(game, false, "hall", other, other.awaitCmd("cmd_accept_invite"));
			backToMain();
		}
	}

	/** Drags a finger down the hall's list past the header and lets go, as a user's pull does. */
	static void pull(SmartRefreshLayout layout) {
		View window = layout.getRootView();
		int[] at = new int[2];
		layout.getLocationInWindow(at);
		// Starts 20 px below the layout's top and moves one touch slop plus one pixel, so the
		// gesture counts as a drag rather than a tap.
		float y = at[1] + 20, slop = android.view.ViewConfiguration.get(layout.getContext()).getScaledTouchSlop() + 1;
		// Then 180 dp further down (3 × 60 dp times density); at density 2 with a slop of 16, slop
		// is 17 and far is y + 17 + 360.
		float far = y + slop + 3 * 60 * layout.getResources().getDisplayMetrics().density;
		// All events share down time t and are 10 ms apart: down, the slop move, the long move,
		// then up at the far point.
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 50, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, at[0] + 50, y + slop, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, at[0] + 50, far, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, at[0] + 50, far, 0));
	}
}
