/*
 * Reuses ImageViewerActivity's zoom and drag handling on its own layout, with a square frame
 * centred over the image. init sizes the frame and zooms the image so its shorter side fills the
 * frame. The crop button renders whatever lies under the frame into a new bitmap and returns it;
 * the back button leaves without a result.
 */
package com.telvovex.vask.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvovex.common.ImageZoomHelper;
import com.telvovex.common.Utils;

/**
 * Square portrait cropper. The bitmap comes in through ImageZoomHelper; the part under the crop
 * frame goes back there as uploadImageWidth x uploadImageHeight, with RESULT_OK.
 */
public class ImageCropActivity extends ImageViewerActivity implements View.OnClickListener {
	private View mCropFrame;

	@Override
	protected void init() {
		// The viewer's init measures the screen and sets up the notification receiver.
		super.init();
		// Replaces the viewer's layout, so all views and listeners are looked up again from this
		// layout.
		setContentView(R.layout.image_crop_view);
		imageView = (ImageView) findViewById(R.id.myImageView);
		mContentLayout = findViewById(R.id.layout1);
		mZoomOutView = findViewById(R.id.imageprocess_smallBtn);
		mZoomInView = findViewById(R.id.imageprocess_magnifyBtn);
		mCropFrame = findViewById(R.id.crop_frame);
		// Touches go to this class's onTouch, which passes them on to the viewer's handling.
		imageView.setOnTouchListener(this);
		mZoomOutView.setOnClickListener(viewClickListener);
		mZoomInView.setOnClickListener(viewClickListener);
		findViewById(R.id.image_crop_back).setOnClickListener(this);
		findViewById(R.id.imageprocess_cropBtn).setOnClickListener(this);

		int[] size = Utils.getScreenSize(this);
		// The frame is three quarters of the shorter screen side; a 480x800 screen gives 360.
		int side = Math.min(size[0], size[1]) * 3 / 4;
		mCropFrame.setLayoutParams(new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
		// With no bitmap the view stays empty, and the crop button then closes without RESULT_OK.
		sourceBitmap = ImageZoomHelper.getInstance().getResizeBmp();
		if (sourceBitmap != null) {
			imageView.setImageBitmap(sourceBitmap);
			scaledWidth = sourceBitmap.getWidth();
			scaledHeight = sourceBitmap.getHeight();
			bmpAspectRatio = scaledWidth / scaledHeight;
			// The shorter side starts as wide as the frame.
			zoom(side / Math.min(scaledWidth, scaledHeight));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A tap does not close the cropper as it closes the viewer.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isFinish = false;
		}
		return super.onTouch(v, event);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_crop_back:
			finish();
			break;
		case R.id.imageprocess_cropBtn:
			if (sourceBitmap != null) {
				// The cropped bitmap replaces the helper's bitmap, which is how the caller
				// receives it.
				ImageZoomHelper.getInstance().setResizeBmp(crop());
				setResult(RESULT_OK);
			}
			finish();
			break;
		}
	}

	/** Draws the part of the shown image under the frame, scaled to the upload size. */
	private Bitmap crop() {
		// Screen positions of the image view and of the frame, used to find their offset.
		int[] image = new int[2], frame = new int[2];
		imageView.getLocationOnScreen(image);
		mCropFrame.getLocationOnScreen(frame);
		Bitmap result = Bitmap.createBitmap(uploadImageWidth, uploadImageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// White fills any part of the frame that the image does not cover.
		canvas.drawColor(Color.WHITE);
		// Canvas transforms compose, so a bitmap point ends up at outScale * (offset + viewScale *
		// p). For example, with a 360 frame, a 180 upload, a 720-wide bitmap shown 540 wide and an
		// offset of -20, x = 100 maps to 0.5 * (-20 + 75) = 27.5.
		canvas.scale((float) uploadImageWidth / mCropFrame.getWidth(), (float) uploadImageHeight / mCropFrame.getHeight());
		canvas.translate(image[0] - frame[0], image[1] - frame[1]);
		// Stretches the bitmap over the view's full bounds, so the result is right only while the
		// view is the same size as the image it shows.
		canvas.scale((float) imageView.getWidth() / sourceBitmap.getWidth(), (float) imageView.getHeight() / sourceBitmap.getHeight());
		canvas.drawBitmap(sourceBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
