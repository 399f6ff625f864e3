/*
 * Draws an image clipped to a rounded rectangle that fills the view, with the radius set through
 * setRoundCorner; a radius of zero leaves the corners square.
 */
package com.telvovex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {
	private float mRoundCorner;
	private final Path mPath = new Path();

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Corner radius in pixels. */
	public void setRoundCorner(float roundCorner) {
		mRoundCorner = roundCorner;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so the clip follows the current size and radius.
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRoundCorner, mRoundCorner, Path.Direction.CW);
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}
}
