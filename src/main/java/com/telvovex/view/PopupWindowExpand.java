/*
 * Shows one reusable PopupWindow either at the bottom of a parent view or towards the top of the
 * screen. Whichever show method runs first creates the window, so its content view, size, focus,
 * background and animation style stay as that first call set them. Later calls only dismiss the
 * window if it is showing and show it again at their own position. The context must be an
 * Activity, since the constructor and getWindowManager cast it.
 */
package com.telvovex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.telvovex.common.Utils;
import com.telvovex.vask.activity.R;

public class PopupWindowExpand {
	private PopupWindow mPopupWindow;
	/**
	 * Second value of Utils.getScreenSize, read once at construction and used only by showAtTop.
	 */
	private int screenHight;
	private Context mContext;

	public PopupWindowExpand(Context context) {
		this.mContext = context;
		screenHight = Utils.getScreenSize((Activity) mContext)[1];
	}

	public void showAtBottom(int viewWidth, int viewHight, View contentView,
			View parentView, boolean focus, BitmapDrawable drawable) {

		// Dismissing first lets the same window be shown again at a new location.
		if (popupwindowIsShowing())
		{
			mPopupWindow.dismiss();
		}
		// Only the first call's arguments build the window; on later calls contentView, sizes,
		// focus and drawable are ignored.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(contentView, viewWidth, viewHight,
					focus);
			mPopupWindow.setBackgroundDrawable(drawable);
			mPopupWindow.setAnimationStyle(R.style.pictureSelectAnimation);
			mPopupWindow.update();
		}

		mPopupWindow.showAtLocation(parentView,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void showAtWrap(int viewWidth, int viewHight, View contentView,
			View parentView, boolean focus, BitmapDrawable drawable) {
		if (popupwindowIsShowing())
		{
			mPopupWindow.dismiss();
		}
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(contentView, viewWidth, viewHight,
					focus);
			mPopupWindow.setBackgroundDrawable(drawable);
			mPopupWindow.setAnimationStyle(R.style.pictureSelectAnimation);
			mPopupWindow.update();
		}

		mPopupWindow.showAtLocation(parentView,Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
	}
	
	public void showAtTop(int viewWidth,int viewHight,View contentView,View parentView,boolean focus,BitmapDrawable drawable)
	{
		if (popupwindowIsShowing())
		{
			mPopupWindow.dismiss();
		}
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(contentView, viewWidth, viewHight,
					focus);
			mPopupWindow.setBackgroundDrawable(drawable);
			mPopupWindow.setAnimationStyle(R.style.addStarNotificationViewAnimationStyle);
			mPopupWindow.update();
		}
		
		// With bottom gravity the y offset is measured upward from the bottom edge, so this large
		// offset moves the window from the bottom towards the top of the screen.
		mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, screenHight - Utils.dip2px(mContext, 25));
	}
	
	/**
	 * 弹出底部窗口
	 * 
	 * @param windowView
	 */
	public void show(View windowView) {
		showAtBottom(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, windowView, windowView
						.getRootView(), true, new BitmapDrawable());
	}
	
	public void showTop(View windowView)
	{
		// The width of 0 only takes effect if this call is the one that creates the window.
		showAtTop(0, LayoutParams.WRAP_CONTENT, windowView, windowView.getRootView(), true, new BitmapDrawable());
	}

	/**
	 * 弹出底部窗口 参数2 为要依赖父容器 //添加子窗口，要求不论其父布局什么布局这里都会把子窗口放在中间并且显示在最底部
	 * 
	 * @param contentView
	 * @param parentView
	 */
	public void show(View contentView, View parentView) {
		showAtBottom(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, contentView, parentView, true,
				new BitmapDrawable());
	}
	
	public WindowManager getWindowManager() {
		return ((Activity)mContext).getWindowManager();
	}

	
	/**
	 * False before the first show, while no window exists yet.
	 */
	public boolean popupwindowIsShowing() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	public void closePopupWindow() {

		if (popupwindowIsShowing()) {
			mPopupWindow.dismiss();	
		}
	}
	
	public Context getContext()
	{
		return this.mContext;
	}
}
