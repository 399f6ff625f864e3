/*
 * Static file helpers: an existence check, Java serialization of one object to and from a path,
 * and saving a bitmap as a JPEG on external storage with a toast that reports the result.
 */
package com.telvovex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.telvovex.vask.activity.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileCacheHelper {
	public static boolean hasCache(String path) {
		return new File(path).exists();
	}

	/** The object serialized in the file, or null when it cannot be read. */
	public static Object readObject(String path) {
		try {
			// The stream is closed in finally. Any failure, such as a missing file or an unknown
			// class, ends in null, so a failed read cannot be told apart from a stored null.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveObject(Object obj, String path) {
		try {
			// Overwrites the file. Errors are only printed, so callers get no sign of failure.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Writes the bitmap as a JPEG into VAsk/ on the external storage and tells the user. */
	public static void saveBmpToSd(Bitmap bmp, Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Utils.showToastInfo(context, R.string.sdcard_not_available);
			return;
		}
		boolean saved = false;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "VAsk");
			// The mkdirs result is not checked; if the folder is missing, opening the file throws
			// and the failure toast is shown.
			dir.mkdirs();
			// The file is named after the current time in milliseconds, so saves made in different
			// milliseconds get different names.
			FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".jpg"));
			// Quality 100 is the highest JPEG setting; saved becomes true only when compress
			// reports success.
			saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
		}
		Utils.showToastInfo(context, saved ? R.string.save_image_success : R.string.save_image_failed);
	}
}
