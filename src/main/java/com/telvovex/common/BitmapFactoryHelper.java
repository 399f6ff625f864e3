/*
 * A single shared instance wraps BitmapFactory so that running out of memory yields the bitmap
 * given to setErrorBitmap instead of throwing. The recycle method skips that shared bitmap, so
 * callers can release any decoded result without destroying it.
 */
package com.telvovex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/** Decodes bitmaps, answering the shared error bitmap when memory runs out, and recycles them. */
public class BitmapFactoryHelper {
	private static final BitmapFactoryHelper instance = new BitmapFactoryHelper();
	private Bitmap errorBitmap;

	public static BitmapFactoryHelper getInstance() {
		return instance;
	}

	public void setErrorBitmap(Bitmap bitmap) {
		errorBitmap = bitmap;
	}

	public void recycleErrorBitmap() {
		if (errorBitmap != null && !errorBitmap.isRecycled()) {
			errorBitmap.recycle();
		}
		// Cleared even when it was already recycled, so later failed decodes return null.
		errorBitmap = null;
	}

	public Bitmap decodeFile(String path, BitmapFactory.Options opts) {
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			// Null if no error bitmap has been set; other decode failures still come back as
			// BitmapFactory's own null.
			return errorBitmap;
		}
	}

	public Bitmap decodeStream(InputStream is) {
		try {
			return BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError e) {
			return errorBitmap;
		}
	}

	public Bitmap decodeByteArray(byte[] data, int offset, int length) {
		try {
			return BitmapFactory.decodeByteArray(data, offset, length);
		} catch (OutOfMemoryError e) {
			return errorBitmap;
		}
	}

	/** Recycles the bitmap; the shared error bitmap is left alone. */
	public void recycleBitmapFromBmpMap(Bitmap bitmap) {
		if (bitmap != null && bitmap != errorBitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
