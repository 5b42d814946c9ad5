package com.welledex;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.welledex.activity.choice.BaseChoiceHallActivity;
import com.welledex.activity.choice.wajdc.WajdcHallActivity;
import com.welledex.activity.choice.wajdc.WajdcPkActivity;
import com.welledex.activity.choice.yzdd.YzddHallActivity;
import com.welledex.activity.choice.yzdd.YzddPkActivity;
import com.welledex.activity.choice.zhsc.ZhscHallActivity;
import com.welledex.activity.choice.zhsc.ZhscPkActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.api.request.GameHallApiRequest;
import com.welledex.bean.AcceptInviteExtra;
import com.welledex.feiqu.R;

import host.Screen;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** What the game tests share: the three games, their halls and match screens, and the taps they take. */
public abstract class GameTestCase extends AppTestCase {
	static final String[] GAMES = {"yzdd", "zhsc", "wajdc"};
	/** A question type of each game (the server's codes). */
	static final String[] TYPES = {"lishi", "tangshi", "cet4"};
	static final int[] ENTRIES = {R.id.iv_game_yzdd, R.id.iv_game_zhsc, R.id.iv_game_wajdc};
	static final Class<?>[] HALLS = {YzddHallActivity.class, ZhscHallActivity.class, WajdcHallActivity.class};
	static final Class<?>[] MATCHES = {YzddPkActivity.class, ZhscPkActivity.class, WajdcPkActivity.class};

	/** A user with a nickname no other test uses. */
	static Peer peer(String name) {
		return Peer.register(name + Long.toString(System.nanoTime() % 100000, 36));
	}

	static void enterHall(Peer peer, int game) {
		peer.ok("Api/Hall/GameHall", "gameType", GAMES[game], "requestType", "enter");
	}

	/** On the home tab, taps the game and waits for its hall. */
	static BaseChoiceHallActivity openHall(MainActivity main, int game) {
		main.findViewById(ENTRIES[game]).performClick();
		return (BaseChoiceHallActivity) await(HALLS[game].asSubclass(Activity.class));
	}

	/** The invite button on the hall's row of that user, once the list shows the user (scrolled to, as a user would). */
	static View inviteButton(BaseChoiceHallActivity hall, Peer peer) {
		ListView list = hall.findViewById(R.id.list_view);
		View[] found = new View[1];
		until(peer.nickname + " in the hall's list", () -> {
			for (int i = 0; i < list.getCount(); i++) {
				if (peer.userId.equals(((GameHallApiRequest.User) list.getItemAtPosition(i)).userId)) {
					list.setSelection(i);
					View row = list.getChildAt(i - list.getFirstVisiblePosition());
					found[0] = row == null || !texts(row).contains(peer.nickname) ? null : row.findViewById(R.id.tv_invite);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static boolean onScreen(String text) {
		return texts(Screen.current().getWindow().getDecorView()).contains(text);
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		Screen.texts(view, texts);
		return texts;
	}

	/** Chooses an item of the list dialog on screen (the question type). */
	static String chooseItem(int which) {
		until("a list dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		String chosen = items.getAdapter().getItem(which).toString();
		items.performItemClick(items.getChildAt(which), which, which);
		return chosen;
	}

	static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/** Waits for the game's match screen and checks what it was started with; returns its AcceptInviteExtra. */
	static AcceptInviteExtra awaitMatch(int game, boolean inviter, String from, Peer peer, JsonObject peerSide) {
		Activity match = await(MATCHES[game].asSubclass(Activity.class));
		AcceptInviteExtra extra = (AcceptInviteExtra) match.getIntent().getSerializableExtra("acceptInviteExtra");
		assertEquals(inviter, match.getIntent().getBooleanExtra("isInviteUser", !inviter));
		assertEquals(from, match.getIntent().getStringExtra("from"));
		assertEquals(peer.nickname, extra.other.nickname);
		if (peerSide != null) {
			assertEquals(peerSide.get("pkId").getAsString(), extra.pkId);
			assertEquals(inviter ? "0" : "1", peerSide.get("isInviteUser").getAsString());
		}
		return extra;
	}

	/** Leaves the screens above the main one (the match itself is another test's), until they are gone. */
	static void backToMain() {
		List<Activity> left = new ArrayList<>();
		until("the main screen", () -> {
			Activity top = Screen.current();
			if (!(top instanceof MainActivity)) {
				top.finish();
				left.add(top);
			}
			return top instanceof MainActivity && left.stream().allMatch(Activity::isDestroyed);
		});
	}
}
