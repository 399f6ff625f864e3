/*
 * Moves a header through four states as the user drags the wrapped list down.
 * onInterceptTouchEvent takes the gesture only when the layout is idle, the finger has moved down
 * past the touch slop and the list is at its top. onTouchEvent then slides the header with the
 * finger and picks PULL or RELEASE. Lifting in RELEASE switches to UPDATING and calls the handler,
 * and the header stays shown until endUpdate.
 */
package com.telvovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.vask.activity.R;

/**
 * Wraps a list (declared as its child in XML). Pulling down while the list is at its top shows the
 * header; releasing past the header's height calls UpdateHandle.onUpdate, and endUpdate hides the
 * header again.
 */
public class PullToRefresh extends LinearLayout {

	public interface UpdateHandle {
		void onUpdate();
	}

	private static final int IDLE = 0, PULL = 1, RELEASE = 2, UPDATING = 3;
	private final View mHeader, mArrow, mProgress;
	private final TextView mLabel;
	private final int mHeaderHeight, mTouchSlop;
	private final Animation mRotateUp, mRotateDown;
	private UpdateHandle mUpdateHandle;
	private int mState = IDLE;
	private float mDownY;
	private String mDateText;

	public PullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mArrow = mHeader.findViewById(R.id.iv_content);
		mProgress = mHeader.findViewById(R.id.loading_progress);
		mLabel = (TextView) mHeader.findViewById(R.id.tv_title);
		// The header layout must give a fixed height; starting at a negative top margin of that
		// height hides it fully above the list.
		mHeaderHeight = mHeader.getLayoutParams().height;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRotateUp = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
		mRotateDown = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
		mRotateUp.setFillAfter(true);
		mRotateDown.setFillAfter(true);
		// Index 0 puts the header above the list, so the list is later looked up as child 1.
		addView(mHeader, 0);
		setHeaderTop(-mHeaderHeight);
	}

	public void setUpdateHandle(UpdateHandle updateHandle) {
		mUpdateHandle = updateHandle;
	}

	/** Ends an update: hides the header, which shows dateText as the last update from now on. */
	public void endUpdate(String dateText) {
		mDateText = dateText;
		setState(IDLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && mState == IDLE
				&& ev.getY() - mDownY > mTouchSlop && isListAtTop(getChildAt(1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState != UPDATING && ev.getY() > mDownY) {
				// Half the finger's travel moves the header. Example: with a 60 px header, a 100
				// px drag gives top -10, PULL, and a 120 px drag gives 0, RELEASE.
				int top = (int) (ev.getY() - mDownY) / 2 - mHeaderHeight;
				setHeaderTop(top);
				setState(top >= 0 ? RELEASE : PULL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting in PULL hides the header again; lifting while UPDATING changes nothing.
			if (mState == RELEASE) {
				setState(UPDATING);
				if (mUpdateHandle != null) {
					mUpdateHandle.onUpdate();
				}
			} else if (mState == PULL) {
				setState(IDLE);
			}
			break;
		}
		return true;
	}

	private void setState(int state) {
		// Skipping an unchanged state keeps each MOVE event from restarting the arrow animation.
		if (state == mState) {
			return;
		}
		mArrow.clearAnimation();
		if (state == RELEASE) {
			mArrow.startAnimation(mRotateUp);
		} else if (state == PULL && mState == RELEASE) {
			mArrow.startAnimation(mRotateDown);
		}
		mArrow.setVisibility(state == UPDATING ? GONE : VISIBLE);
		mProgress.setVisibility(state == UPDATING ? VISIBLE : GONE);
		int label = state == RELEASE ? R.string.pull_to_refresh_release_label
				: state == UPDATING ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_pull_label;
		mLabel.setText(getContext().getString(label) + (mDateText == null ? "" : "\n" + mDateText));
		// UPDATING pins the header fully shown and IDLE hides it; PULL and RELEASE keep the
		// position onTouchEvent set.
		if (state == UPDATING) {
			setHeaderTop(0);
		} else if (state == IDLE) {
			setHeaderTop(-mHeaderHeight);
		}
		mState = state;
	}

	private void setHeaderTop(int top) {
		((LayoutParams) mHeader.getLayoutParams()).topMargin = top;
		mHeader.requestLayout();
	}

	/** The list may sit inside a layout: it is found among the descendants. */
	private boolean isListAtTop(View view) {
		// A list with no rows counts as at the top; otherwise row 0 must be first and not scrolled
		// above the top padding.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			return list.getChildCount() == 0
					|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		// Every nested group must be at its top; a view that is neither a list nor a group never
		// blocks the pull.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (!isListAtTop(((ViewGroup) view).getChildAt(i))) {
					return false;
				}
			}
		}
		return true;
	}
}
