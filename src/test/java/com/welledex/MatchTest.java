/*
 * Drives the app's match screens while a second registered user, the peer, plays the opposing side
 * through HTTP calls and chat commands. Each test registers both users and gets the app into a
 * match, either by accepting the peer's invite or by inviting from the hall. The two sides then
 * alternate: the app answers by tapping option rows, while the peer answers through ChoiceAnswer
 * and gets the next question in the reply. The peer learns of the app's answers by polling for
 * cmd_choice_answer. Every wait goes through play, which also sends the peer's heartbeat, so pkId
 * must be set before the first play.
 */
package com.welledex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welledex.activity.choice.wajdc.WajdcPkActivity;
import com.welledex.activity.choice.yzdd.YzddPkActivity;
import com.welledex.activity.choice.zhsc.ZhscHallActivity;
import com.welledex.activity.choice.zhsc.ZhscPkActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.bean.AcceptInviteExtra;
import com.welledex.feiqu.R;
import com.welledex.util.JsonUtil;
import com.welledex.view.YzddResultDialog;

import host.Screen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A match seen from the app while a second user (the peer) plays the other side through the server.
 * Odd questions are the inviter's; the peer answers its own, learns of the app's answers from cmd_choice_answer
 * and keeps its heartbeat going.
 */
public class MatchTest extends AppTestCase {
	/**
	 * The user signed in on the app, replaced by each test before launch.
	 */
	private Peer me;
	/**
	 * The opposing player, whose API calls and chat polls act as the other phone.
	 */
	private Peer peer;
	/**
	 * Match id from the accept-invite reply; play sends it with every peer heartbeat.
	 */
	private String pkId;
	/**
	 * Time of the peer's last heartbeat; starting at 0 makes the first play send one straight
	 * away.
	 */
	private long lastBeat;
	/**
	 * When true, play stops sending the peer's heartbeats, which is how the wajdc test makes the
	 * app report the peer as gone.
	 */
	private boolean peerQuiet;
	/**
	 * The last MediaPlayer the app created, set by the create listener.
	 */
	private MediaPlayer music;

	/** Keeps the match's music player to look at. */
	@Before
	public void listenToTheMusic() {
		// Each new player overwrites the field, so it holds whichever player the match created
		// last.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
	}

	/** yzdd, the app invited: waits for the peer, the peer answers first, a tap out of turn is refused, the app wins. */
	@Test
	public void yzddInviteeAnswersEvenQuestionsAndWins() {
		// Here the peer is the inviter and the app's user accepts in its own hall, so odd
		// questions belong to the peer.
		me = Peer.register("答题者");
		peer = Peer.register("邀请者");
		peer.chatLogin();
		launchSignedIn(me);
		acceptPeersInvite("yzdd", "lishi", "历史", YzddPkActivity.class);
		// The peer learns of the acceptance from a chat command whose key_data carries the first
		// question.
		JsonObject q1 = peer.awaitCmd("cmd_accept_invite").getAsJsonObject("questionBean");
		// This is checked before any play, so no peer heartbeat has been sent yet and the app is
		// still waiting for its opponent.
		until("the wait for the opponent", () -> toasted("等待对手进入"));
		startAndShow(q1);
		assertTrue(toasted("对战开始，对手先答题"));
		assertTrue("music plays", music.isPlaying());
		// The music checkbox pauses the player and a second tap resumes it.
		Screen.current().findViewById(R.id.cb_music).performClick();
		assertFalse("music paused", music.isPlaying());
		Screen.current().findViewById(R.id.cb_music).performClick();
		assertTrue("music resumed", music.isPlaying());
		Activity match = Screen.current();
		// press sends both key-down and key-up, and only Back may raise the leave dialog.
		press(match, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertFalse("another key asks nothing", leaveDialogShown());
		press(match, KeyEvent.KEYCODE_BACK);
		assertTrue("Back asks first", leaveDialogShown());
		// The negative button then dismisses the dialog so the match goes on.
		assertFalse("and the match stays", match.isFinishing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// Question 1 is the peer's, so its timer runs while the app's stays at 00:00.
		play("the peer's countdown", () -> !text(R.id.tv_time_other).equals("00:00"));
		assertEquals("00:00", text(R.id.tv_time));
		row(right(q1)).performClick();
		until("refused out of turn", () -> toasted("对方正在答题，请稍后"));
		// The peer answers correctly, and the reply carries question 2.
		JsonObject q2 = peerAnswers(q1, right(q1));
		// A right answer is worth 10 points, and the peer's level reads 1.
		play("the peer's score", () -> text(R.id.tv_score_other).equals("积分：10"));
		assertTrue(mark(right(q1)).isSelected());
		assertEquals("等级：1", text(R.id.tv_level_other));

		// Question 2 is the app's turn, so its own timer starts.
		show(q2);
		play("my countdown", () -> !text(R.id.tv_time).equals("00:00"));
		row(right(q2)).performClick();
		play("my score", () -> text(R.id.tv_score).equals("积分：10"));
		// The peer hears of the app's answer through chat; the data holds the chosen letter and
		// the next question.
		JsonObject told = peer.awaitCmd("cmd_choice_answer");
		assertEquals(right(q2), told.get("userAnswer").getAsString());

		JsonObject q3 = told.getAsJsonObject("questionBean");
		show(q3);
		// A wrong answer shows on that row as enabled but not selected, while the right row is
		// selected and the peer's score stays 10.
		JsonObject q4 = peerAnswers(q3, wrong(q3));
		play("the peer's wrong mark", () -> mark(wrong(q3)).isEnabled() && !mark(wrong(q3)).isSelected());
		assertTrue(mark(right(q3)).isSelected());
		assertEquals("积分：10", text(R.id.tv_score_other));

		show(q4);
		row(right(q4)).performClick();
		// After question 4 the score is 20 to 10, so the text adds the win bonus.
		Dialog result = resultDialog();
		assertEquals("对战结果：赢", text(result, R.id.tv_pk_result));
		assertEquals("比分 20 : 10，答题积分 +20，胜利奖励 +10", text(result, R.id.tv_score_result));
		result.findViewById(R.id.bt_exit).performClick();
		await(MainActivity.class);
	}

	/** zhsc, the app invited from the hall: it answers first, the peer's last answer ends it, the app loses, continue goes to the hall. */
	@Test
	public void zhscInviterFromHallLosesAndContinuesToHall() {
		// Here the app's user invites from the zhsc hall, which the peer enters through the API
		// first.
		me = Peer.register("邀请者");
		peer = Peer.register("应邀者");
		peer.chatLogin();
		peer.ok("Api/Hall/GameHall", "gameType", "zhsc", "requestType", "enter");
		// The hall is reached through the main screen's zhsc tile.
		launchSignedIn(me).findViewById(R.id.iv_game_zhsc).performClick();
		await(ZhscHallActivity.class);
		// The invite is sent through the API with isHallInvite 1; the peer gets it as cmd_invite
		// in chat and accepts.
		me.ok("Api/Invite/GameInvite", "gameType", "zhsc", "isHallInvite", "1", "otherUserId", peer.userId,
				"questionTypeCode", "tangshi", "questionTypeName", "唐诗");
		String inviteId = peer.awaitCmd("cmd_invite").get("inviteId").getAsString();
		JsonObject extra = peer.ok("Api/Invite/AcceptInvite", "inviteId", inviteId).getAsJsonObject("acceptInviteExtra");
		pkId = extra.get("pkId").getAsString();
		// The app opens the match on its own once the invite is accepted, and as inviter it
		// answers first.
		await(ZhscPkActivity.class);
		JsonObject q1 = extra.getAsJsonObject("questionBean");
		startAndShow(q1);
		assertTrue(toasted("对战开始，请答题"));
		Screen.current().findViewById(R.id.cb_music).performClick();
		assertFalse("music paused", music.isPlaying());

		// A wrong answer adds nothing, so the app's score stays 0.
		row(wrong(q1)).performClick();
		play("my wrong mark", () -> mark(wrong(q1)).isEnabled() && !mark(wrong(q1)).isSelected());
		assertEquals("积分：0", text(R.id.tv_score));
		JsonObject q2 = peer.awaitCmd("cmd_choice_answer").getAsJsonObject("questionBean");
		show(q2);
		JsonObject q3 = peerAnswers(q2, right(q2));
		play("the peer's score", () -> text(R.id.tv_score_other).equals("积分：10"));

		show(q3);
		row(wrong(q3)).performClick();
		JsonObject q4 = peer.awaitCmd("cmd_choice_answer").getAsJsonObject("questionBean");
		show(q4);
		// The peer's right answer to question 4 ends the match at 0 to 20, a loss with no win
		// bonus in the text.
		peerAnswers(q4, right(q4));
		Dialog result = resultDialog();
		assertEquals("对战结果：输", text(result, R.id.tv_pk_result));
		assertEquals("比分 0 : 20，答题积分 +0", text(result, R.id.tv_score_result));
		// Continue leads back to the hall.
		result.findViewById(R.id.bt_continue_game).performClick();
		await(ZhscHallActivity.class);
	}

	/** wajdc, the app invited: the peer goes quiet, the app says so, its last question times out ("Z"), a draw. */
	@Test
	public void wajdcTimeoutAnswersZAndDraws() {
		me = Peer.register("应邀者");
		peer = Peer.register("邀请者");
		peer.chatLogin();
		launchSignedIn(me);
		acceptPeersInvite("wajdc", "cet4", "四级词汇", WajdcPkActivity.class);
		JsonObject q1 = peer.awaitCmd("cmd_accept_invite").getAsJsonObject("questionBean");
		startAndShow(q1);
		JsonObject q2 = peerAnswers(q1, right(q1));
		show(q2);
		row(right(q2)).performClick();
		JsonObject q3 = peer.awaitCmd("cmd_choice_answer").getAsJsonObject("questionBean");
		show(q3);
		JsonObject q4 = peerAnswers(q3, wrong(q3));
		// From here play sends no heartbeats, so the peer looks gone while question 4, the app's
		// turn, is shown.
		peerQuiet = true;
		show(q4);
		// The app never taps, so this waits up to 40 s instead of 15 for its answer timer to run
		// out.
		play("the timeout", 40000, () -> toasted("答题超时，自动判错"));
		assertTrue(toasted("对方已经掉线"));
		Dialog result = resultDialog();
		assertEquals("对战结果：平", text(result, R.id.tv_pk_result));
		// The app's timed-out question scores nothing, leaving a 10 to 10 draw.
		assertEquals("比分 10 : 10，答题积分 +10", text(result, R.id.tv_score_result));
		// The answer the app sends for the timed-out question is "Z".
		assertEquals("Z", peer.awaitCmd("cmd_choice_answer").get("userAnswer").getAsString());
		result.findViewById(R.id.bt_exit).performClick();
		await(MainActivity.class);
	}

	/** The app's heartbeat reaches the server only after the scheduled start: each game begins at once. */
	@Test
	public void lateHeartbeatStartsEachGameAtOnce() throws InterruptedException {
		// Each row holds the gameType, question type code and name, matched by index with the
		// match screen in screens.
		String[][] games = {{"yzdd", "lishi", "历史"}, {"zhsc", "tangshi", "唐诗"}, {"wajdc", "cet4", "四级词汇"}};
		Class<?>[] screens = {YzddPkActivity.class, ZhscPkActivity.class, WajdcPkActivity.class};
		for (int i = 0; i < games.length; i++) {
			// Fresh users and a fresh launch each round, since closeApp ends the previous run.
			me = Peer.register("迟到者");
			peer = Peer.register("邀请者");
			peer.chatLogin();
			launchSignedIn(me);
			acceptPeersInvite(games[i][0], games[i][1], games[i][2], screens[i].asSubclass(Activity.class));
			JsonObject q1 = peer.awaitCmd("cmd_accept_invite").getAsJsonObject("questionBean");
			until("the wait for the opponent", () -> toasted("等待对手进入"));
			peer.ok("Api/Choice/ChoiceHeartbeat", "pkId", pkId);
			// the app is held up past the server's 5 s start countdown
			Thread.sleep(5500);
			// Unlike startAndShow, this does not wait for the countdown first; the first question
			// title must show within play's 15 s.
			show(q1);
			closeApp();
		}
	}

	private static void press(Activity screen, int key) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	/**
	 * Returns false when there is no dialog, because null fails instanceof.
	 */
	private static boolean leaveDialogShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing()
				&& "你是否确定离开游戏?".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
	}

	/** The app's user is in the game's hall, the peer invites it, it accepts; the match opens as the hall opens it. */
	private void acceptPeersInvite(String gameType, String typeCode, String typeName, Class<? extends Activity> screen) {
		// The app's user enters the hall through the API rather than the screens.
		me.ok("Api/Hall/GameHall", "gameType", gameType, "requestType", "enter");
		String inviteId = peer.ok("Api/Invite/GameInvite", "gameType", gameType, "isHallInvite", "1", "otherUserId", me.userId,
				"questionTypeCode", typeCode, "questionTypeName", typeName).getAsJsonObject("inviteExtra").get("inviteId").getAsString();
		JsonObject extra = me.ok("Api/Invite/AcceptInvite", "inviteId", inviteId).getAsJsonObject("acceptInviteExtra");
		pkId = extra.get("pkId").getAsString();
		// The test opens the match itself with the extras the hall would pass: the parsed accept
		// extra, isInviteUser false and from set to hall.
		Screen.start(new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("acceptInviteExtra", JsonUtil.fromJson(extra.toString(), AcceptInviteExtra.class))
				.putExtra("isInviteUser", false)
				.putExtra("from", "hall"));
	}

	/** Both are in: the start countdown runs, then "PK", then the first question. */
	private void startAndShow(JsonObject q1) {
		// The pattern \d matches only a single-digit countdown value, then PK must appear.
		play("the start countdown", () -> text(R.id.tv_pk).matches("\\d"));
		play("PK", () -> text(R.id.tv_pk).equals("PK"));
		show(q1);
	}

	private void show(JsonObject question) {
		// The screen shows the number and title joined by "、"; for example, questionNo 3 and title
		// X give "3、X".
		String title = question.get("questionNo").getAsString() + "、" + question.get("title").getAsString();
		play("question " + title, () -> text(R.id.tv_title).equals(title));
	}

	private void play(String what, BooleanSupplier condition) {
		play(what, 15000, condition);
	}

	/** Runs the app while the peer keeps its heartbeat going (unless it went quiet), until the condition holds. */
	private void play(String what, long ms, BooleanSupplier condition) {
		// The heartbeat check sits inside the polled condition, so a beat goes out whenever more
		// than 2000 ms have passed since lastBeat.
		boolean held = Screen.runUntil(() -> {
			if (!peerQuiet && System.currentTimeMillis() - lastBeat > 2000) {
				peer.ok("Api/Choice/ChoiceHeartbeat", "pkId", pkId);
				lastBeat = System.currentTimeMillis();
			}
			return condition.getAsBoolean();
		}, ms);
		// On failure the message carries Screen.describe() of the current screen.
		assertTrue("expected " + what + ", but the screen was\n" + Screen.describe(), held);
	}

	/** The peer answers; returns the next question. */
	private JsonObject peerAnswers(JsonObject question, String choice) {
		// answerId from the question names what is being answered, and the reply's answerExtra
		// carries the next question.
		JsonObject extra = peer.ok("Api/Choice/ChoiceAnswer", "answerId", question.get("answerId").getAsString(), "choice", choice)
				.getAsJsonObject("answerExtra");
		return extra.getAsJsonObject("questionBean");
	}

	private Dialog resultDialog() {
		// All three games end with YzddResultDialog.
		play("the result dialog", () -> ShadowDialog.getLatestDialog() instanceof YzddResultDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Across the whole run, the two start toasts together must appear exactly once.
		assertEquals("the start countdown ran once", 1, Collections.frequency(Screen.toasts(), "对战开始，请答题")
				+ Collections.frequency(Screen.toasts(), "对战开始，对手先答题"));
		assertNotNull("my win count", ((ImageView) dialog.findViewById(R.id.iv_vs_left)).getDrawable());
		assertNotNull("the other's win count", ((ImageView) dialog.findViewById(R.id.iv_vs_right)).getDrawable());
		return dialog;
	}

	private static String right(JsonObject question) {
		return question.get("rightChoice").getAsString();
	}

	private static String wrong(JsonObject question) {
		// Picks "a" unless "a" is right, then "b", so a question needs at least two options.
		return right(question).equals("a") ? "b" : "a";
	}

	private static android.view.View row(String choice) {
		int[] rows = {R.id.rl_a, R.id.rl_b, R.id.rl_c, R.id.rl_d};
		// The letter minus 'a' gives the index, for example 'c' gives 2 and so rl_c; letters past
		// 'd' fall outside the array.
		return Screen.current().findViewById(rows[choice.charAt(0) - 'a']);
	}

	private static ImageView mark(String choice) {
		int[] marks = {R.id.iv_a, R.id.iv_b, R.id.iv_c, R.id.iv_d};
		return Screen.current().findViewById(marks[choice.charAt(0) - 'a']);
	}

	private static String text(int id) {
		return ((TextView) Screen.current().findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
