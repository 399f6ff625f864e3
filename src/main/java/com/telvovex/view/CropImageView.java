/*
 * Lets the user pan and pinch-zoom a bitmap by editing one image matrix, mMatrix. Each gesture
 * rebuilds mMatrix from savedMatrix, the matrix captured when the gesture began. On lift,
 * checkView clamps the scale between minScaleR and MAX_SCALE and shifts the image so it covers the
 * view or sits centred. minScaleR needs both the view size and the bitmap, so setBitmap called
 * before layout defers its check to onSizeChanged through pendingRunnable. getMatrix returns
 * mMatrix itself, so changes made by callers alter the displayed image.
 */
package com.telvovex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
	static final int DRAG = 1;
	static final int ZOOM = 2;
	// The maximum scale of the image matrix
	static final float MAX_SCALE = 4.0f;
	static final int NONE = 0;
	private Matrix mMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	PointF prev = new PointF();
	float dist = 1f;
	private PointF mid = new PointF();
	float minScaleR; // Minimum scale at which the image still covers the view
	int mode = NONE;
	int viewWidth, viewHeight;
	Runnable pendingRunnable;
	private Bitmap mBitmap = null;
	private int mDegree = 0;

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only when both uniform flags are true is the image set to exactly minScaleR and centred on
	 * both axes; otherwise its scale is only clamped.
	 */
	public void setBitmap(final Bitmap bitmap, Matrix matrix, int degree,
			final boolean uniformHorizontal, final boolean uniformVertical) {
		this.setDrawingCacheEnabled(false);
		mBitmap = bitmap;
		if (matrix == null) {
			mMatrix.reset();
		} else {
			mMatrix.set(matrix);
		}
		savedMatrix.set(matrix);
		mDegree = degree;
		updateMinScale();
		// A width or height of 0 means the view has not been laid out yet, so the check waits for
		// onSizeChanged.
		if (viewHeight == 0 || viewWidth == 0) {
			pendingRunnable = new Runnable() {
				public void run() {
					checkView(uniformHorizontal, uniformVertical);
				}
			};
		} else {
			checkView(uniformHorizontal, uniformVertical);
		}
		setImageBitmap(bitmap);
		setImageMatrix(mMatrix);
	}

	@Override
	public void setImageMatrix(Matrix matrix) {
		super.setImageMatrix(matrix);
		// 让根视图重绘，使矩阵变化立即显示
		getRootView().postInvalidate();
	}

	public void rotate(int degree) {
		if (mBitmap != null) {
			mDegree += degree;
			// Rotates about the view centre; mDegree is updated first so that updateMinScale swaps
			// the bitmap sides for odd quarter turns.
			mMatrix.postRotate(degree, viewWidth / 2, viewHeight / 2);
			updateMinScale();
			checkView(false, false);
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		updateMinScale();
		if (pendingRunnable != null) {
			pendingRunnable.run();
			pendingRunnable = null;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Masking the action lets ACTION_POINTER_DOWN and ACTION_POINTER_UP match whatever pointer
		// index they carry.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Log.d("Motion", "Action:Down");
			savedMatrix.set(mMatrix);
			prev.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d("Motion", "Action Pointer Down");
			// A gap of 10 pixels or less never enters ZOOM, which keeps the ratio newDist / dist
			// from using a near-zero divisor.
			dist = spacing(event);
			if (spacing(event) > 10f) {
				savedMatrix.set(mMatrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			checkView(false, false);
			mode = NONE;
			Log.d("Motion", "Action: " + event.getAction());
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Each move applies the whole offset since the down point to savedMatrix instead
				// of adding to the previous move.
				mMatrix.set(savedMatrix);
				mMatrix.postTranslate(event.getX() - prev.x, event.getY()
						- prev.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					Log.d("Action", "Zoom");
					mMatrix.set(savedMatrix);
					float tScale = newDist / dist;
					float matrixScale = mMatrix.mapRadius(1);
					// mapRadius(1) gives the current uniform scale. Example: a current scale of 3
					// and a pinch ratio of 2 would reach 6, above MAX_SCALE, so tScale becomes 4 /
					// 3 and the result is exactly 4.
					if (tScale * matrixScale > MAX_SCALE) {
						tScale = MAX_SCALE / matrixScale;
					}
					mMatrix.postScale(tScale, tScale, mid.x, mid.y);
				}
			}
			break;
		}
		setImageMatrix(mMatrix);
		return true;
	}

	public Matrix getMatrix() {
		return this.mMatrix;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Maps the bitmap bounds through mMatrix. Example: view height 400, image height 300 and top
	 * 20 give deltaY = (400 - 300) / 2 - 20 = 30, which centres it; an image taller than the view
	 * is only moved to close a gap above or below.
	 */
	private void center(boolean horizontal, boolean vertical) {
		if (mBitmap != null) {
			RectF rect = new RectF(0, 0, mBitmap.getWidth(),
					mBitmap.getHeight());
			mMatrix.mapRect(rect);
			float height = rect.height();
			float width = rect.width();
			float deltaX = 0, deltaY = 0;

			if (height < viewHeight || vertical) {
				deltaY = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
			if (width < viewWidth || horizontal) {
				deltaX = (viewWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
			mMatrix.postTranslate(deltaX, deltaY);
			setImageMatrix(mMatrix);
		}
	}

	private void checkView(boolean horizontal, boolean vertical) {
		if (viewHeight == 0 || viewWidth == 0 || mBitmap == null)
			return;
		if (!horizontal || !vertical)
			limitZoom();
		else
			setZoom(minScaleR);
		center(horizontal, vertical);
	}

	/**
	 * Scaling by the ratio of target to current scale turns any current scale into exactly the
	 * target.
	 */
	private void setZoom(float scale) {
		float curScale = mMatrix.mapRadius(1);
		mMatrix.postScale(scale / curScale, scale / curScale);
	}

	private void limitZoom() {
		float curScale = mMatrix.mapRadius(1);
		if (curScale < minScaleR) {
			mMatrix.postScale(minScaleR / curScale, minScaleR / curScale);
		} else if (curScale > MAX_SCALE) {
			mMatrix.postScale(MAX_SCALE / curScale, MAX_SCALE / curScale);
		}
	}

	private void updateMinScale() {
		if (viewHeight == 0 || viewWidth == 0 || mBitmap == null)
			return;
		// Integer division counts only whole quarter turns; -90 gives -1, whose low bit is still
		// 1, so the sides are swapped for it too.
		int quarterTurns = mDegree / 90;
		boolean switchWH = ((quarterTurns & 1) == 1) ? true : false;
		int bmpHeight = switchWH ? mBitmap.getWidth() : mBitmap.getHeight();
		int bmpWidth = switchWH ? mBitmap.getHeight() : mBitmap.getWidth();
		// The larger ratio makes the image cover the view on both axes. Example: a 600 by 400 view
		// and a 300 by 400 bitmap give max(2, 1) = 2; after a quarter turn the sides swap and give
		// max(1.5, 1.33) = 1.5.
		minScaleR = Math.max((float) viewWidth / (float) bmpWidth,
				(float) viewHeight / (float) bmpHeight);
	}
}
