/*
 * Static bitmap helpers: scaling a bitmap toward the target size, turning a bitmap into an encoded
 * string or JPEG bytes, pulling image names from urls, and releasing bitmaps held by views. The
 * recycle methods hand bitmaps to BitmapFactoryHelper's shared instance rather than recycling them
 * directly.
 */
package com.telvovex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {
	public static Bitmap compress(Bitmap image) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (image == null) {
			return null;
		}
		// 以原图尺寸作为缩放基准
		options.outWidth = image.getWidth();
		options.outHeight = image.getHeight();

		// Picks the side whose length is further from TARGET_IMAGE_SIZE, sets it to exactly 1280,
		// and scales the other by the aspect ratio. For 2560x1920 the width is 1280 away and the
		// height 640, so the width becomes 1280 and the height 1280*0.75 = 960.
		boolean hIsLonger = Math.abs(options.outHeight - Constant.TARGET_IMAGE_SIZE) >= Math
				.abs(options.outWidth - Constant.TARGET_IMAGE_SIZE);

		double ratio;
		int nWidth, nHeight;
		if (hIsLonger) {
			ratio = 1.0 * options.outWidth / options.outHeight;
			nWidth = (int) (Constant.TARGET_IMAGE_SIZE * ratio);
			nHeight = Constant.TARGET_IMAGE_SIZE;
		} else {
			ratio = 1.0 * options.outHeight / options.outWidth;
			nWidth = Constant.TARGET_IMAGE_SIZE;
			nHeight = (int) (Constant.TARGET_IMAGE_SIZE * ratio);
		}

		double wrapTimes = 0;
		options.inJustDecodeBounds = false;

		while (true) {
			try {
				options.inSampleSize = Constant.DEFAULT_SAMPLE_SIZE;
				float scaleW = (float) nWidth / options.outWidth;
				float scaleH = (float) nHeight / options.outHeight;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleW, scaleH);
				// Scales the whole source through the matrix to nWidth by nHeight. Any Exception
				// from createBitmap makes the method return null, so callers must handle null here
				// as well as for a null input.
				return Bitmap.createBitmap(image, 0, 0, options.outWidth,
						options.outHeight, matrix, false);
			} catch (Exception e) {
				wrapTimes *= 2;
				return null;
			}
		}
	}

	public static String warpAfterImage(Bitmap resultBitmap) {
		String imageAfterBased = null;
		imageAfterBased = resultBitmapToString(resultBitmap);
		imageAfterBased = Utils.wrapBitmap(imageAfterBased);
		return imageAfterBased;
	}

	/**
	 * Returns null both for a null bitmap and when encoding throws IOException, so callers cannot
	 * tell the two cases apart.
	 */
	public static String resultBitmapToString(Bitmap resultBitmap) {
		String imageAfterBased = null;
		try {
			if (resultBitmap != null) {
				imageAfterBased = Utils.bitmapToStr64(resultBitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageAfterBased;
	}

	/**
	 * 读取图片字节数组
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, int quality) {
		// quality is passed straight to JPEG compression, where 0 means smallest output and 100
		// means best quality.
		if (bitmap == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}

	/**
	 * Returns the last path segment only when it contains both an underscore and a comma;
	 * otherwise the url comes back unchanged. ".../p/12_a,b.jpg" gives "12_a,b.jpg". A url ending
	 * in "/", or whose only slash is at index 0, comes back whole, and a null url throws.
	 */
	public static String getImageNameFromUrl(String fullUrl) {
		int ind = fullUrl.lastIndexOf("/");
		if (ind > 0 && ind < fullUrl.length() - 1) {
			String tmp = fullUrl.substring(ind + 1);
			
			Log.d("Test", tmp);
			
			if (tmp != null && tmp.contains("_") && tmp.contains(",")) {
				fullUrl = tmp;
			}
		}

		return fullUrl;
	}

	/**
	 * Releases the foreground and background bitmaps, then removes both from the view so it never
	 * draws a released bitmap.
	 */
	public static void recycleImageViewBitmap(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			recycleDrawableBitmap(drawable);
			imageView.setImageBitmap(null);
			imageView.setImageDrawable(null);
			Drawable backgroundDrawable = imageView.getBackground();
			recycleDrawableBitmap(backgroundDrawable);
			imageView.setBackgroundResource(0);
			imageView.setBackgroundDrawable(null);
		}
	}

	public static void recycleDrawableBitmap(Drawable drawable) {
		if (drawable != null && drawable instanceof BitmapDrawable) {
			// Detaches the drawable from its view before its bitmap is handed off for recycling.
			drawable.setCallback(null);
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(
						bitmap);
			}
		}
	}
}
