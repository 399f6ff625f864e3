// Stand-in for the droid-fu library's ImageLoaderHandler: gets an ImageLoader result on the main thread and shows it.
package com.github.droidfu.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

public class ImageLoaderHandler extends Handler {

	private final ImageView imageView;
	protected final String imageUrl;

	public ImageLoaderHandler(ImageView imageView, String imageUrl) {
		super(Looper.getMainLooper());
		this.imageView = imageView;
		this.imageUrl = imageUrl;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == ImageLoader.HANDLER_MESSAGE_ID) {
			handleImageLoaded((byte[]) msg.obj, msg);
		} else {
			handleImageLoadFailed(msg);
		}
	}

	// Decodes the image and shows it; bytes that do not decode count as a failed load.
	public Bitmap handleImageLoaded(byte[] imageData, Message msg) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		if (bitmap == null) {
			handleImageLoadFailed(msg);
		} else if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
		return bitmap;
	}

	protected void handleImageLoadFailed(Message msg) {
	}
}
