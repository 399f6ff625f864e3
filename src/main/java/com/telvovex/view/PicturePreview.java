/*
 * Shows a caller-supplied view full screen in a Dialog and hands back the image view inside it
 * with the id photo. Each show builds a new Dialog around the view and sets its scale animation.
 * isShowing is tracked by this class rather than read from the Dialog.
 */
package com.telvovex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.telvovex.common.CommonImageCallback;
import com.telvovex.vask.activity.R;

public class PicturePreview {
	private View converView;
	private Dialog mDialog;
	public WebImageViewEnhanceView localImageView;
	private boolean isShowing ;

	/**
	 * The flag is set only after the dialog is shown; the cancel listener clears it before passing
	 * the cancel on to the callback, which may be null.
	 */
	public WebImageViewEnhanceView show(Context context,View converView,final CommonImageCallback callback){
		initDialog(context,converView);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				isShowing = false;
				if (callback != null)
				{
					callback.onCancel();
				}
			}
		});
		mDialog.show();
		isShowing = true;
		return this.localImageView;
	}
	
	public View getConvertView()
	{
		return this.converView;
	}
	
	
	public boolean isShowing(){
		return isShowing;
	}

	/**
	 * The flag is cleared here when a showing dialog is dismissed, and in the cancel listener when
	 * the user cancels it.
	 */
	public void closePreView(){
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
			isShowing = false;
		}
	}
	
	private void initDialog(Context context,View converView) {
		this.converView = converView;
		// converView must contain views with the ids photo and picture_preview_imageLayout, and
		// the photo view must be a WebImageViewEnhanceView.
		localImageView = (WebImageViewEnhanceView) converView.findViewById(R.id.photo);
		this.converView.findViewById(R.id.picture_preview_imageLayout).setAnimation(
				AnimationUtils.loadAnimation(context,R.anim.picture_scale));
		mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
		mDialog.setContentView(converView);
	}
	
	public View getContentView()
	{
		return this.converView;
	}
}
