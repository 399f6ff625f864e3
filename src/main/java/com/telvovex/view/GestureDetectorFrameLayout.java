package com.telvovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row that reports a horizontal swipe to its callback: to the right reveals the delete layout,
 * to the left hides it. The swipe takes the touch from the children, so it fires no click.
 */
public class GestureDetectorFrameLayout extends FrameLayout {

	public static abstract class GestureMoveCallBack {
		public abstract void moveToLeft();

		public abstract void moveToRight();
	}

	private GestureMoveCallBack mCallBack;
	private float mDownX, mDownY;
	private boolean mSwiped;
	private final int mTouchSlop;

	public GestureDetectorFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** A null callback turns swiping off. */
	public void registerGestureMoveCallBack(GestureMoveCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mCallBack != null && trackSwipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mCallBack != null && trackSwipe(ev) || super.onTouchEvent(ev);
	}

	private boolean trackSwipe(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiped = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mSwiped) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiped = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				if (dx > 0) {
					mCallBack.moveToRight();
				} else {
					mCallBack.moveToLeft();
				}
			}
		}
		return mSwiped;
	}
}
