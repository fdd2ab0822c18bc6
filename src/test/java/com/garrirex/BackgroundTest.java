/*
 * Checks the background picker of CustomImageView, which is reached from the settings screen. Each
 * test turns external storage on or off, presses the edit button, and, when storage is available,
 * answers the album chooser with a generated picture. Native graphics mode gives the bitmaps real
 * sizes, so the tests can compare the saved picture with the screen. One path writes the picture
 * to the Uri given in the request and the other returns a content Uri. The first test then opens
 * the launcher to check the title bar that onResume builds from the saved file.
 */
package com.garrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.learn.language.CustomImageView;
import com.garrirex.learn.language.SpeakLanguagePinned;
import com.garrirex.ui.prefs.PrefsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

	/**
	 * Reaches CustomImageView the way a user does, through the settings screen's background entry.
	 */
	private static CustomImageView open() {
		PrefsSettings settings = SettingsTest.settings();
		SettingsTest.tap(settings, "settings_background");
		return Launch.next(settings, CustomImageView.class);
	}

	@Test
	public void anAlbumPictureBecomesTheTitleBarBackground() throws IOException {
		CustomImageView screen = open();
		ImageView picture = screen.findViewById(R.id.card_img);
		// Before any pick, the card shows R.drawable.images, the same portrait default the
		// launcher uses.
		assertEquals(R.drawable.images, shadowOf(picture.getDrawable()).getCreatedFromResId());
		// Storage must be mounted. Otherwise the edit button only shows a toast, as the last test
		// checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.findViewById(R.id.ibtn_edit).performClick();
		// The first dialog item leads to the album, sent as a chooser that wraps the real
		// GET_CONTENT intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		Intent album = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The test writes an 80 x 120 PNG to the file at the album request's "output" Uri, then
		// returns an empty result Intent.
		Uri output = album.getParcelableExtra("output");
		try (FileOutputStream picked = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picked);
		}
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		// The stored picture is scaled to the screen's width, not kept at its 80-pixel width.
		assertEquals(screen.getResources().getDisplayMetrics().widthPixels,
				((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		SpeakLanguagePinned launcher = Launch.launcher();
		View titleBar = launcher.findViewById(R.id.nav_layout);
		BitmapDrawable title = (BitmapDrawable) titleBar.getBackground();
		// The launcher's title bar now uses the saved file, whose height is the screen's height.
		assertEquals(screen.getResources().getDisplayMetrics().heightPixels, title.getBitmap().getHeight());
		// Even with a screen-sized bitmap as background, the title bar stays as tall as its title,
		// and the list starts right below it with rows shown.
		assertEquals(launcher.findViewById(R.id.nav_title).getHeight(), titleBar.getHeight());
		ListView list = launcher.findViewById(android.R.id.list);
		assertEquals(titleBar.getBottom(), list.getTop());
		assertTrue(list.getChildCount() > 0);
	}

	@Test
	public void anAlbumThatHandsBackThePictureItselfIsUsedToo() {
		CustomImageView screen = open();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.findViewById(R.id.ibtn_edit).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		// In this path nothing is written to the output Uri. The picture comes back only as the
		// result's data Uri, whose content is registered with the resolver.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		ImageView picture = screen.findViewById(R.id.card_img);
		assertEquals(screen.getResources().getDisplayMetrics().widthPixels,
				((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void withoutStorageTheEditButtonOnlyTellsSo() {
		CustomImageView screen = open();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		screen.findViewById(R.id.ibtn_edit).performClick();
		assertEquals("The external storage(SD Card) is not ready ! Please check again.", ShadowToast.getTextOfLatestToast());
	}
}
