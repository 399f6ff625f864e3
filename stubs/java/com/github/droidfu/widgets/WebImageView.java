// Stand-in for the droid-fu library's WebImageView: a frame whose ImageView shows a web image, or the no-image drawable until it arrives.
package com.github.droidfu.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.imageloader.ImageLoaderHandler;

/**
 * No progress spinner is shown while loading, unlike droid-fu's WebImageView, which is a
 * ViewSwitcher that shows a spinner until the image arrives.
 */
public class WebImageView extends FrameLayout {

	private ImageView imageView;
	private String imageUrl;
	private int noImageDrawable;
	private Bitmap bitmap;

	public WebImageView(Context context, String imageUrl, boolean autoLoad) {
		super(context);
		initialize(context, imageUrl, autoLoad);
	}

	public WebImageView(Context context, AttributeSet attributes) {
		super(context, attributes);
		initialize(context, null, false);
	}

	private void initialize(Context context, String imageUrl, boolean autoLoad) {
		ImageLoader.initialize(context);
		this.imageUrl = imageUrl;
		imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (autoLoad) {
			loadImage(0);
		}
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	// Shows the no-image drawable, then the image of the current URL once it is loaded.
	public void loadImage(long delay) {
		bitmap = null;
		showNoImage();
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageLoader.start(imageUrl, new ImageLoaderHandler(imageView, imageUrl) {
				@Override
				public Bitmap handleImageLoaded(byte[] imageData, Message msg) {
					// a load for a URL the view no longer shows is dropped
					if (!imageUrl.equals(WebImageView.this.imageUrl)) {
						return null;
					}
					bitmap = super.handleImageLoaded(imageData, msg);
					return bitmap;
				}
			}, delay);
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setNoImageDrawable(int resId) {
		noImageDrawable = resId;
		if (bitmap == null) {
			showNoImage();
		}
	}

	public void setLocalImageDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap == null) {
			showNoImage();
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	public void setImageScaleType(ScaleType scaleType) {
		imageView.setScaleType(scaleType);
	}

	// Shows the no-image drawable and frees the bitmap shown before.
	public void resetImageView() {
		Bitmap old = bitmap;
		bitmap = null;
		showNoImage();
		if (old != null && !old.isRecycled()) {
			old.recycle();
		}
	}

	private void showNoImage() {
		imageView.setImageResource(noImageDrawable);
	}
}
