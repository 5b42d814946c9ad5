/*
 * Registers a new account through the three register screens opened from the login screen. Two
 * tests check the SMS code button: its 60-second countdown on the main looper's clock, no second
 * send while it counts, and no countdown on a screen that was left before the reply came. The
 * third test fills in each step, fakes the image picker and the system crop by writing JPEG files
 * and feeding their results back, picks sex and birthday from dialogs, and then checks what the
 * server stored for the new user.
 */
package com.welledex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.welledex.activity.login.LoginActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.activity.register.Register1Activity;
import com.welledex.activity.register.Register2Activity;
import com.welledex.activity.register.Register3Activity;
import com.welledex.feiqu.R;

import host.Screen;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three register steps, from the login screen to the main screen as the new user. */
public class AccountRegisterTest extends AppTestCase {

	@Test
	public void smsCodeCountsDownBeforeItCanBeSentAgain() {
		Register1Activity step1 = openStep1();
		String phone = Peer.newPhone();
		TextView getCode = step1.findViewById(R.id.tv_check_code);
		((EditText) step1.findViewById(R.id.et_phone)).setText(phone);
		getCode.performClick();
		// The first label may read 60 or 59, depending on whether a tick has already run when the
		// condition is checked.
		until("the code sent and the countdown shown", () -> Peer.smsCode(phone) != null
				&& getCode.getText().toString().matches("\\((60|59)秒\\)可重发"));
		// performClick returns false when no click listener is attached, so false here means the
		// button has no listener while it counts down.
		assertFalse("no second SMS while counting down", getCode.performClick());

		// idleFor moves the main looper's clock forward and runs whatever falls due, so 30 seconds
		// after starting from 60 the label reads 30 or 31; the next 31 seconds pass the end of the
		// countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("\\((31|30)秒\\)可重发"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue("the button is back", getCode.isClickable() && getCode.hasOnClickListeners());
	}

	@Test
	public void leavingBeforeTheCodeIsSentStartsNoCountdown() {
		Register1Activity step1 = openStep1();
		TextView getCode = step1.findViewById(R.id.tv_check_code);
		((EditText) step1.findViewById(R.id.et_phone)).setText(Peer.newPhone());
		getCode.performClick();
		// Back is tapped before the send reply arrives, so step 1 is already gone when it comes.
		step1.findViewById(R.id.iv_back).performClick();
		await(LoginActivity.class);
		// The success toast shows that the reply still arrives after the screen was left.
		until("the code sent", () -> toasted("成功"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The label shows the starting count but has not ticked down at all in 5 seconds.
		assertEquals("the left screen does not count down", "(60秒)可重发", getCode.getText().toString());
	}

	@Test
	public void registerWithHeadNicknameSexAndBirthdayOpensMain() throws IOException {
		Register1Activity step1 = openStep1();
		// The login activity is kept so the end of the test can check that finishing registration
		// closed it.
		Activity login = LoginActivity.mLoginActivity;
		String phone = Peer.newPhone();
		((EditText) step1.findViewById(R.id.et_phone)).setText(phone);
		step1.findViewById(R.id.tv_check_code).performClick();
		// The code is read from the SMS the server sent, which Peer captures.
		until("the SMS code", () -> Peer.smsCode(phone) != null);
		((EditText) step1.findViewById(R.id.et_check_code)).setText(Peer.smsCode(phone));
		step1.findViewById(R.id.bt_next).performClick();

		Register2Activity step2 = await(Register2Activity.class);
		((EditText) step2.findViewById(R.id.et_password)).setText("newpass1");
		step2.findViewById(R.id.bt_next).performClick();

		Register3Activity step3 = await(Register3Activity.class);
		step3.findViewById(R.id.iv_add_head).performClick();
		// The permission is granted; the picker opens. The user picks a picture on the device.
		Activity picker = await(MultiImageSelectorActivity.class);
		// The picture is 400x300; the crop asked for below outputs 300 pixels, the smaller side.
		File picture = new File(step3.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "me.jpg");
		writeJpeg(picture, 400, 300);
		// select_result carries the chosen paths; the result is delivered to step 3 as if the
		// picker had returned it.
		Intent picked = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(picture.getPath())));
		shadowOf(step3).receiveResult(picker.getIntent(), Activity.RESULT_OK, picked);
		// Finishing the picker takes it off the top, so the later await can find step 3.
		picker.finish();
		// The system crop writes the square picture to the file the app names.
		Intent crop = shadowOf(step3).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(300, crop.getIntExtra("outputX", 0));
		// Writes a 300x300 file to the URI the app passed in EXTRA_OUTPUT, then hands step 3 a
		// RESULT_OK crop result.
		writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 300);
		shadowOf(step3).receiveResult(crop, Activity.RESULT_OK, new Intent());
		await(Register3Activity.class);

		((EditText) step3.findViewById(R.id.et_nickname)).setText("新来的");
		step3.findViewById(R.id.et_sex).performClick();
		ListView sexes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Row 1 of the sex list is chosen; the server later reports sex "0" for this choice.
		sexes.performItemClick(sexes.getAdapter().getView(1, null, sexes), 1, 1);
		assertEquals("女", ((TextView) step3.findViewById(R.id.et_sex)).getText().toString());
		step3.findViewById(R.id.et_birthday).performClick();
		DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 2 means March; the label reads 1990-3-21 without zero
		// padding, followed by the sign that starts on that day.
		dates.getDatePicker().updateDate(1990, 2, 21);
		dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView birthday = step3.findViewById(R.id.et_birthday);
		until("the birthday and its star sign", () -> "1990-3-21    白羊座".equals(birthday.getText().toString()));

		step3.findViewById(R.id.bt_finish).performClick();
		await(MainActivity.class);
		assertTrue("the login screen is closed", login.isFinishing());
		String userId = App.globalUserInfo.getUserId();
		assertEquals(userId, EMClient.getInstance().getCurrentUser());
		// Reads the user back through the API with the app's own token, so the checks cover what
		// registration stored, not what the screen shows.
		JsonObject me = JsonParser.parseString(Peer.post("Api/UserInfo/UserDetail", App.getUserToken(), "userId", userId)).getAsJsonObject();
		assertEquals("新来的", me.get("nickname").getAsString());
		assertEquals("0", me.get("sex").getAsString());
		assertEquals("白羊座", me.get("constellation").getAsString());
		// Age is whole years since the birthday, as Period.getYears counts them; one day before
		// the 35th birthday, the expected age is 34.
		assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 3, 21), LocalDate.now()).getYears()), me.get("age").getAsString());
		// The head is a URL on the local server, which shows the cropped picture was uploaded.
		assertTrue(me.get("head").getAsString(), me.get("head").getAsString().startsWith("http://127.0.0.1:"));
	}

	private Register1Activity openStep1() {
		Screen.launch();
		// The register link on the login screen opens step 1, and the login activity stays beneath
		// it.
		await(LoginActivity.class).findViewById(R.id.tv_register).performClick();
		return await(Register1Activity.class);
	}

	private static void writeJpeg(File file, int width, int height) throws IOException {
		// The pictures folder is created first, so writing the file does not fail for a missing
		// parent.
		file.getParentFile().mkdirs();
		// A blank RGB image of the given size.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}
}
