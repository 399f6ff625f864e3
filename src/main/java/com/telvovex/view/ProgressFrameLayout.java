/*
 * Overlays a progress view on this FrameLayout. The view inflated from dialog_view at construction
 * is added as a full-size child on the first show. After that it is only toggled between visible
 * and gone.
 */
package com.telvovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.telvovex.vask.activity.R;

/**
 * 进度等待带有遮罩的布局
 */
public class ProgressFrameLayout extends FrameLayout {

	private boolean isAdded = false;
	private View progressContentView;

	public ProgressFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressContentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_view, null);
	}
	
	public void showProgressContentView(){
		if (isAdded)
		{
			progressContentView.setVisibility(View.VISIBLE);
		}else
		{
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER; //summary 中间显示
			addView(progressContentView, lp);
			progressContentView.setVisibility(View.VISIBLE);
			isAdded = true;
		}
	}
	
	/**
	 * Takes effect only before the first showProgressContentView; once isAdded is true the
	 * replacement is never added as a child. A null argument keeps the current view.
	 */
	public void setProgressContentView(View progerssContentView)
	{
		if (progerssContentView != null)
		{
			this.progressContentView = progerssContentView;
		}
	}
	
	public void dismissProgressContentView()
	{
			progressContentView.setVisibility(View.GONE);
	}
	
	/**
	 * Replaces FrameLayout.setClickable without calling it: false gives the overlay an empty click
	 * listener so it consumes taps before they reach the views beneath, and true changes nothing.
	 */
	@Override
	public void setClickable(boolean bootomViewClickEable) {
		//summary 当是中间弹出窗口的时候，便不会有下面布局进行点击
		if (!bootomViewClickEable) {
			progressContentView.setOnClickListener(uselessClickListener);
		}
	}
	
	// 不让触发该view onclick方法
	private OnClickListener uselessClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};

	public boolean isShowing() {
		// False until the first show has added the overlay as a child.
		return isAdded && progressContentView.getVisibility() == View.VISIBLE ;
	}
}
