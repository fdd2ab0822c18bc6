package com.garrirex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public final class ImageUtil {

	/**
	 * The app's own picture folder on the external storage, or in its private files when there
	 * is no external storage.
	 */
	public static File getImageDirectory(Context context) {
		File dir = context.getExternalFilesDir("images");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "images");
		}
		dir.mkdirs();
		return dir;
	}

	/**
	 * The same name for the same text, usable as a file name.
	 */
	public static String toUuidString(String text) {
		return UUID.nameUUIDFromBytes(text.getBytes()).toString();
	}

	/**
	 * Scales the picture at fromPath to the screen's width x height and density and writes it to
	 * toPath as a JPEG. False when the picture can't be read or written.
	 */
	public static boolean compressImage(String fromPath, String toPath, int densityDpi, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fromPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		Bitmap source = BitmapFactory.decodeFile(fromPath, options);
		if (source == null) {
			return false;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
		scaled.setDensity(densityDpi);
		try {
			FileOutputStream out = new FileOutputStream(toPath);
			boolean written = scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return written;
		} catch (IOException e) {
			return false;
		}
	}
}
