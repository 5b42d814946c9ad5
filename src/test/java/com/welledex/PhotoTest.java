/*
 * Checks the my-photos screen and the picture viewer. In one test, a photo uploaded through the
 * API is listed; uploading another through the permission request and picker makes the grid two.
 * Tapping the second photo then opens the viewer on it with every URL. In the other, with
 * permissions denied, the upload button shows a toast and a dialog and opens no picker.
 */
package com.welledex;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.welledex.activity.main.MainActivity;
import com.welledex.activity.photo.PhotoActivity;
import com.welledex.activity.picreader.PicReaderActivity;
import com.welledex.feiqu.R;

import host.Screen;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My photos (list, upload through permission and picker) and the picture viewer. */
public class PhotoTest extends ProfileTestCase {

	/**
	 * Reaches the screen as a user would: signed-in launch, the self tab, then the my-photo row.
	 */
	private PhotoActivity openPhotos(Peer me) {
		MainActivity main = launchSignedIn(me);
		selfTab(main);
		main.findViewById(R.id.ll_my_photo).performClick();
		return await(PhotoActivity.class);
	}

	@Test
	public void uploadsAPhotoAndViewsThemFromTheTappedOne() {
		Peer me = Peer.register("摄影师");
		// Uploads one photo straight through the multipart API, so the grid starts with one item.
		Peer.multipart("Api/UserInfo/UploadPic", me.token, "picFile", "type", "user_photo");
		PhotoActivity photos = openPhotos(me);
		GridView grid = photos.findViewById(R.id.gv_photo);
		until("my photo listed", () -> grid.getChildCount() == 1);

		galleryPicture();
		photos.findViewById(R.id.bt_upload).performClick();
		pickFirstPicture(photos);
		until("the uploaded photo listed", () -> grid.getChildCount() == 2);
		// The server's list confirms both uploads, in the order the viewer expects.
		JsonArray urls = me.ok("Api/UserInfo/UserPhotoList").getAsJsonArray("list");
		assertEquals(2, urls.size());

		// Tapping position 1 passes every URL in server order and starts the pager on page 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		PicReaderActivity reader = await(PicReaderActivity.class);
		assertEquals(Arrays.asList(urls.get(0).getAsString(), urls.get(1).getAsString()),
				Arrays.asList(reader.getIntent().getStringArrayExtra("pics")));
		ViewPager pager = reader.findViewById(R.id.vp_pic);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void deniedPermissionOpensNoPicker() {
		// With permissions refused, the upload tap must stop before any picker.
		Screen.grantPermissions = false;
		PhotoActivity photos = openPhotos(Peer.register("路人"));
		photos.findViewById(R.id.bt_upload).performClick();
		until("the permission toast", () -> toasted("您没有打开相机的权限"));
		List<String> texts = new ArrayList<>();
		// Collects every text in the dialog's view tree so the failure message can show them.
		Screen.texts(dialog().getWindow().getDecorView(), texts);
		assertTrue("asked to grant in settings: " + texts, texts.contains("权限申请失败"));
		assertFalse(Screen.current() instanceof MultiImageSelectorActivity);
	}
}
