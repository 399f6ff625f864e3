/*
 * Drives the picture-picking UI for a host activity: an action sheet offering camera, local
 * gallery, web search and treasure box, plus a full-screen preview of a chosen image. The
 * constructor inflates the sheet and routes all its buttons to onClick. showPickMethod opens the
 * sheet, and each choice closes it before launching its source. Search and treasure box are
 * started for a result, so the picked image returns to the host activity, not to this class. In
 * the preview, "use" closes it and fires the constructor's callback.
 */
package com.telvovex.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.mobclick.android.MobclickAgent;
import com.telvovex.vask.activity.ImageSearchActivity;
import com.telvovex.vask.activity.R;
import com.telvovex.vask.activity.TreasureBoxsTabActivity;
import com.telvovex.view.PicturePreview;
import com.telvovex.view.PopupWindowExpand;
import com.telvovex.view.WebImageViewEnhanceView;

public class ImagePickerHelper implements View.OnClickListener {
	private Activity activity;
	private PopupWindowExpand actionSheet;
	private View popupView;
	private PicturePreview picPreview;
	private CommonImageCallback callback;
	private Intent intent = null;
	/**
	 * Request code for the image search activity. It is public, static and not final, so all
	 * instances share one value, and the host's onActivityResult must compare against it.
	 */
	public static int SEARCH_IMAGE_RESULTCODE = 1;

	/**
	 * Only 1 and 2 produce an analytics event in umengEventStatistics; 0 or any other value
	 * records nothing.
	 */
	public int umeng_event_type = 0; // 0: 普通, 1: 回答中使用, 2: chat中使用

	/**
	 * The sheet is inflated once here and reused on every showPickMethod, so visibility changes
	 * made by disabledSearchFunction or visibleTreasureFunction persist for the life of this
	 * helper.
	 */
	public ImagePickerHelper(Activity activity, CommonImageCallback callback) {
		this.callback = callback;
		popupView = LayoutInflater.from(activity).inflate(
				R.layout.picture_select_popupwindow_view, null);

		// INIT Select popupwindow listener
		popupView.findViewById(R.id.picture_select_popupCancel)
				.setOnClickListener(this);
		popupView.findViewById(R.id.picture_select_popupLocal)
				.setOnClickListener(this);
		popupView.findViewById(R.id.picture_select_popupSearchFromNet)
				.setOnClickListener(this);
		popupView.findViewById(R.id.picture_select_popupCamera)
				.setOnClickListener(this);
		popupView.findViewById(R.id.picture_select_popupTreasureBox)
				.setOnClickListener(this);

		actionSheet = new PopupWindowExpand(activity);
		picPreview = new PicturePreview();
		this.activity = activity;
	}

	public boolean isShowing() {
		return this.picPreview.isShowing();
	}

	// 初始化预览界面
	public View inflatePictruePreviewView(boolean isHideBottom) {
		View mPictruePreviewView = LayoutInflater.from(activity).inflate(
				R.layout.picture_preview, null);
		mPictruePreviewView.findViewById(R.id.picturePreview_select)
				.setOnClickListener(this);
		mPictruePreviewView.findViewById(R.id.picturePreview_use)
				.setOnClickListener(this);
		mPictruePreviewView.findViewById(R.id.picture_preview_imageLayout)
				.setOnClickListener(this);
		if (isHideBottom) {
			mPictruePreviewView.findViewById(R.id.picture_preview_bottomLayout)
					.setVisibility(View.GONE);
		}
		return mPictruePreviewView;
	}

	/**
	 * 显示图片选择的菜单
	 * 
	 * @param parentView
	 */
	public void showPickMethod(View parentView) {
		// The preview's select button passes its root view here as the anchor; a null anchor uses
		// PopupWindowExpand's anchorless show.
		if (parentView == null) {
			actionSheet.show(popupView);
		} else {
			actionSheet.show(popupView, parentView);
		}
	}

	/**
	 * Only the first varargs callback is passed to PicturePreview.show, and null is passed when
	 * none is given. It is separate from the constructor's callback, which only the use button
	 * fires. This overload always keeps the bottom layout visible.
	 */
	public void showImagePreview(Bitmap bitmap, CommonImageCallback... callback) {
		CommonImageCallback cb = null;
		if (callback.length > 0) {
			cb = callback[0];
		}
		WebImageViewEnhanceView webImageView = picPreview.show(activity,
				inflatePictruePreviewView(false), cb);
		webImageView.setLocalImageDrawable(bitmap);
	}

	/**
	 * Like the bitmap overload, but loads a portrait from url with the given gender, and hides the
	 * bottom layout when isHideBottom is true.
	 */
	public void showImagePreview(String url, int gender, boolean isHideBottom,
			CommonImageCallback... callback) {
		CommonImageCallback cb = null;
		if (callback.length > 0) {
			cb = callback[0];
		}
		WebImageViewEnhanceView webImageView = picPreview.show(activity,
				inflatePictruePreviewView(isHideBottom), cb);
		webImageView.loadPortraitImage(gender, url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 以下是ActionSheet的按钮
		case R.id.picture_select_popupCancel:
			closeActoinSheet();
			break;

		case R.id.picture_select_popupCamera:
			// Each source choice logs its label first, then closes the sheet, so the popup is gone
			// before the camera, picker or next screen opens.
			umengEventStatistics("picnew");
			closeActoinSheet();
			PictureAcquire.getImageFromCamera(activity);
			break;

		case R.id.picture_select_popupLocal:
			umengEventStatistics("piclocal");
			closeActoinSheet();
			PictureAcquire.getImageFromLocal(activity);
			break;
		case R.id.picture_select_popupSearchFromNet:
			umengEventStatistics("piconline");
			closeActoinSheet();
			// The intent field is overwritten on each launch and only used by the
			// startActivityForResult call right after it.
			intent = new Intent(activity, ImageSearchActivity.class);
			activity.startActivityForResult(intent, SEARCH_IMAGE_RESULTCODE);
			break;

		case R.id.picture_select_popupTreasureBox:
			umengEventStatistics("picgallery");
			closeActoinSheet();
			intent = new Intent(activity, TreasureBoxsTabActivity.class);
			intent.putExtra("USE_TREASURE_STRING", true);
			// Uses TreasureBoxsTabActivity's own request code, not SEARCH_IMAGE_RESULTCODE, so the
			// host can tell a treasure box result from a search result.
			activity.startActivityForResult(intent, TreasureBoxsTabActivity.USE_TREASURE_RESULT_CODE);
			break;

		// 以下是预览界面的按钮
		case R.id.picturePreview_select:
			showPickMethod(v.getRootView());
			break;
		case R.id.picturePreview_use:
			// Closes the preview before calling back, so onSubmit runs with the preview dismissed
			// and its image cleared.
			closePreview();
			if (callback != null) {
				callback.onSubmit();
			}
			break;
		}
	}

	public void closeActoinSheet() {
		actionSheet.closePopupWindow();
	}

	public void closePreview() {
		// Clears the image drawable before closing so the preview no longer holds the bitmap.
		if (picPreview != null&&picPreview.localImageView!=null) {
			picPreview.localImageView.setLocalImageDrawable(null);
		}
		if (picPreview.isShowing()) {
			picPreview.closePreView();
		}
	}

	public void disabledSearchFunction() {
		if (popupView != null) {
			popupView.findViewById(R.id.picture_select_popupSearchFromNet)
					.setVisibility(View.GONE);
		}
	}

	public void visibleTreasureFunction() {
		if (popupView != null) {
			popupView.findViewById(R.id.picture_select_popupTreasureBox)
					.setVisibility(View.VISIBLE);
		}
	}

	private void umengEventStatistics(String label) {
		if (umeng_event_type == 1) {
			MobclickAgent.onEvent(activity, "Answer", label);
		} else if (umeng_event_type == 2) {
			MobclickAgent.onEvent(activity, "Chat", label);
		}

	}
}
