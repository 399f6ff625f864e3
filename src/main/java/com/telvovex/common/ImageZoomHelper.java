/*
 * A single shared holder for one bitmap: one screen stores it and another reads it. recyle
 * releases it through BitmapFactoryHelper, which leaves the shared error bitmap untouched.
 */
package com.telvovex.common;

import android.graphics.Bitmap;

/** Carries a bitmap between a screen and the crop screens. */
public class ImageZoomHelper {
	private static final ImageZoomHelper instance = new ImageZoomHelper();
	private Bitmap resizeBmp;

	public static ImageZoomHelper getInstance() {
		return instance;
	}

	public void setResizeBmp(Bitmap bmp) {
		resizeBmp = bmp;
	}

	public Bitmap getResizeBmp() {
		return resizeBmp;
	}

	public boolean hasBitmap() {
		// False both when empty and after recycling, so readers should check it before drawing.
		return resizeBmp != null && !resizeBmp.isRecycled();
	}

	public void recyle() {
		BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(resizeBmp);
		resizeBmp = null;
	}
}
