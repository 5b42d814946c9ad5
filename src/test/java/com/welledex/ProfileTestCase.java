package com.welledex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welledex.activity.main.MainActivity;
import com.welledex.feiqu.R;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The device's part in the profile screens: pictures in its gallery, the system's crop, dialogs on screen. */
public abstract class ProfileTestCase extends AppTestCase {

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the self tab of the main screen and waits for it. */
	static void selfTab(MainActivity main) {
		main.findViewById(R.id.ll_menu_self).performClick();
		until("the self tab", () -> main.findViewById(R.id.tv_edit) != null && main.findViewById(R.id.tv_edit).isShown());
	}

	/** The dialog on screen, once one shows. */
	static Dialog dialog() {
		until("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The first view of that type below root, or null. */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Writes a small JPEG picture, as a camera or the system's crop does. */
	static void jpeg(OutputStream out, int size) {
		try (OutputStream closing = out) {
			ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", closing);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Saves a picture into the device's gallery, as a camera app does (the media store lists it). */
	static void galleryPicture() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_1.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri picture = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor row = resolver.query(picture, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			row.moveToFirst();
			File file = new File(row.getString(0));
			file.getParentFile().mkdirs();
			jpeg(new FileOutputStream(file), 400);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user taps the first picture in the picker; the system hands the picker's result to the caller. */
	static void pickFirstPicture(Activity caller) {
		MultiImageSelectorActivity picker = await(MultiImageSelectorActivity.class);
		ListView list = find(picker.getWindow().getDecorView(), ListView.class);
		until("the gallery listed", () -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		ShadowActivity shadow = shadowOf(picker);
		shadowOf(caller).receiveResult(picker.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	/** Plays the system's crop screen: writes the cropped JPEG to the output it was given and answers RESULT_OK. */
	static void crop(Activity caller) {
		ShadowActivity.IntentForResult started;
		do {
			started = shadowOf(caller).getNextStartedActivityForResult();
			assertNotNull("the crop screen was started", started);
		} while (!"com.android.camera.action.CROP".equals(started.intent.getAction()));
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			jpeg(new FileOutputStream(output.getPath()), started.intent.getIntExtra("outputX", 300));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
	}
}
