/*
 * Opens the edit screen from the self tab and changes the profile through its dialogs and pickers.
 * The first test changes nickname, sex, birthday and head in turn, each time waiting for the
 * screen and then checking the server or App.globalUserInfo. The second checks that an empty
 * nickname leaves both the screen and the server unchanged.
 */
package com.welledex;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.welledex.activity.main.MainActivity;
import com.welledex.activity.useredit.UserEditActivity;
import com.welledex.feiqu.R;

import host.Screen;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Edit profile, each change through its dialog or picker, reloaded from the server. */
public class UserEditTest extends ProfileTestCase {

	private UserEditActivity openEdit(Peer me) {
		MainActivity main = launchSignedIn(me);
		selfTab(main);
		main.findViewById(R.id.tv_edit).performClick();
		UserEditActivity edit = await(UserEditActivity.class);
		// Waiting for the registered nickname means the fields loaded from the server are on
		// screen before any assertion.
		until("my info loaded", () -> me.nickname.equals(text(edit, R.id.tv_nickname)));
		return edit;
	}

	private static AlertDialog nicknameDialog(UserEditActivity edit, String typed) {
		edit.findViewById(R.id.ll_nickname).performClick();
		AlertDialog input = (AlertDialog) dialog();
		find(input.getWindow().getDecorView(), EditText.class).setText(typed);
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return input;
	}

	@Test
	public void changesNicknameSexBirthdayAndHead() {
		Peer me = Peer.register("老王");
		UserEditActivity edit = openEdit(me);
		assertEquals("男", text(edit, R.id.tv_sex));
		assertEquals("1995-06-15", text(edit, R.id.tv_birthday));

		nicknameDialog(edit, "王大锤");
		until("the new nickname", () -> "王大锤".equals(text(edit, R.id.tv_nickname)));

		edit.findViewById(R.id.ll_sex).performClick();
		((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
		until("the new sex", () -> "女".equals(text(edit, R.id.tv_sex)));

		edit.findViewById(R.id.ll_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) dialog();
		// DatePicker months count from 0, so (1990, 2, 5) is 5 March 1990, shown as 1990-3-5
		// without padding, unlike the registered 1995-06-15.
		date.getDatePicker().updateDate(1990, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("the new birthday", () -> "1990-3-5".equals(text(edit, R.id.tv_birthday)));
		JsonObject detail = me.ok("Api/UserInfo/UserDetail", "userId", me.userId);
		assertEquals("双鱼座", detail.get("constellation").getAsString());
		assertEquals("0", detail.get("sex").getAsString());

		// The head counts as changed once the global head differs from this value, and is then
		// compared with the server's; a null old head would make that wait throw.
		String oldHead = App.globalUserInfo.getHead();
		galleryPicture();
		edit.findViewById(R.id.ll_head).performClick();
		pickFirstPicture(edit);
		crop(edit);
		until("the new head", () -> !oldHead.equals(App.globalUserInfo.getHead()));
		assertEquals(me.userInfo().getHead(), App.globalUserInfo.getHead());

		edit.findViewById(R.id.iv_back).performClick();
		MainActivity main = await(MainActivity.class);
		until("the self tab shows the new nickname and head", () -> "王大锤".equals(text(main, R.id.tv_nickname))
				&& ((ImageView) main.findViewById(R.id.iv_head)).getDrawable() != null);
	}

	@Test
	public void emptyNicknameIsRefused() {
		Peer me = Peer.register("老李");
		UserEditActivity edit = openEdit(me);
		nicknameDialog(edit, "");
		until("the refusal", () -> toasted("请输入昵称"));
		// Half a second more lets any late update arrive, so unchanged values below really mean
		// the change was refused.
		Screen.run(500);
		assertEquals("老李", text(edit, R.id.tv_nickname));
		assertEquals("老李", me.userInfo().getNickname());
	}
}
