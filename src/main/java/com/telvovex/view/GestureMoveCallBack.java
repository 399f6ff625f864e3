/*
 * Drives a list row whose front view, moveView, slides over a delete layer. moveToRight animates
 * moveView away and reveals deleteLayout, moveToLeft brings it back, and the visibility of
 * moveView records which state the row is in. The static preMoveCallBack holds the open row, so
 * opening another row closes that one first. Tapping deleteLayout closes the row, and tapping
 * deleteView calls deleteCallBack, whose body is empty here. switchStyleToDeleteStyle and
 * deleteFaildCallBack swap deleteView and progressLayout while a delete runs or after it fails.
 */
package com.telvovex.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.telvovex.common.AnimationFactory;
import com.telvovex.vask.activity.R;

public class GestureMoveCallBack extends GestureDetectorFrameLayout.GestureMoveCallBack {
	
	public static class MovieSubView
	{
		public View moveView;
		public View deleteLayout;
		public View deleteView;
		public View progressLayout;
		public GestureDetectorFrameLayout gestureLayout;
	}
	
	private Context _context;
	private MovieSubView subView;
	/**
	 * Shared by every instance; any moveToLeft clears it, even when a different row was the one
	 * recorded.
	 */
	public static GestureMoveCallBack preMoveCallBack = null;
	

	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.question_details_answer_item_deleteLayout:
				try
				{
					moveToLeft();
				}
				catch (Exception e) {
				}
				break;
				
			case R.id.question_details_answer_item_deleteView:
				try
				{
					deleteCallBack();
				}
				catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * deleteLayout and deleteView must be non-null because listeners are set on them; the tag lets
	 * code that holds deleteLayout reach this callback.
	 */
	public GestureMoveCallBack(MovieSubView subView,Context context) {
		this._context = context;
		this.subView = subView;
		this.subView.deleteLayout.setOnClickListener(viewClickListener);
		this.subView.deleteView.setOnClickListener(viewClickListener);
		this.subView.deleteLayout.setTag(this);
	}
	
	public void deleteCallBack(){
		
	};
	
	/**
	 * Closes the row and puts the delete button back in place of the progress layout.
	 */
	public void reset()
	{
		if (subView != null )
		{
			moveToLeft();
			if (subView.progressLayout != null)
			{
				subView.progressLayout.setVisibility(View.GONE);
			}
			if (subView.deleteView != null)
			{
				subView.deleteView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void switchStyleToDeleteStyle() {
		if (subView.progressLayout != null)
		{
			subView.progressLayout.setVisibility(View.VISIBLE);
		}
		if (subView.deleteView != null)
		{
			subView.deleteView.setVisibility(View.GONE);
		}
	}

	public void deleteFaildCallBack() {
		if (subView != null && subView.progressLayout != null)
		{
			subView.progressLayout.setVisibility(View.GONE);
			if (subView.deleteView != null)
			{
				subView.deleteView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void moveToLeft() {
		if (subView == null || subView.moveView == null)
			return;
		// A row that is not open, with moveView still visible, is left alone, so repeated calls do
		// not restart the animation.
		if (subView.moveView.getVisibility() != View.GONE) {
			return;
		}
		preMoveCallBack = null;
		subView.deleteLayout.setVisibility(View.GONE);
		subView.moveView.clearAnimation();
		subView.moveView.setAnimation(null);
		subView.moveView.setVisibility(View.VISIBLE);
		subView.deleteLayout.setVisibility(View.GONE);
		//summary 1.加载动画资源文件 2.调用startAnimation启动动画
		Animation animation = AnimationUtils.loadAnimation(
				_context, R.anim.from_right_to_left);
		animation.setAnimationListener(new AnimationFactory.TelvoVexAnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				subView.moveView.setVisibility(View.VISIBLE);
				subView.deleteLayout.setVisibility(View.GONE);
			}
			
		});
		subView.moveView.startAnimation(animation);
	}

	@Override
	public void moveToRight() {
		if (subView == null || subView.moveView == null)
			return;
		// Only a closed row, with moveView visible, can open.
		if (subView.moveView.getVisibility() != View.VISIBLE)
			return;
		if(preMoveCallBack != null && preMoveCallBack != this)
		{
			preMoveCallBack.moveToLeft();
		}
		preMoveCallBack = this;
		subView.moveView.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(
				_context, R.anim.from_left_to_right);
		animation.setAnimationListener(new AnimationFactory.TelvoVexAnimationListener() {
			public void onAnimationEnd(Animation animation) {
				try
				{
					// Sized while moveView still has its laid-out height, so the delete layer
					// matches the row it replaces.
					subView.deleteLayout.setLayoutParams(
							new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									subView.moveView.getHeight()));
				}
				catch(Exception e){
					
				}
				subView.moveView.setVisibility(View.GONE);
				subView.deleteLayout.setVisibility(View.VISIBLE);
			}
			
		});
		subView.moveView.startAnimation(animation);
	}
}
