package com.telvovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SizeChangingLinearLayout extends LinearLayout {

	public interface ResizeListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	public SizeChangingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No listener is registered: the activity holding the layout is told when it implements ResizeListener. */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (getContext() instanceof ResizeListener) {
			((ResizeListener) getContext()).onSizeChanged(w, h, oldw, oldh);
		}
	}
}
