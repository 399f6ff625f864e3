/*
 * Shows a message in a popup pinned to the top of the screen at full width and closes it
 * automatically four seconds later. The text goes into an inflated layout, and the close is posted
 * to a Handler on the calling thread's Looper, so the call must come from a thread that has one,
 * normally the main thread.
 */
package com.telvovex.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.vask.activity.R;
import com.telvovex.view.PopupWindowExpand;

public class ShowAddStarNotificationViewUtils {
	public static void showAddStarNotificationView(Context context, String message){
		
		final PopupWindowExpand popupWindowExpand = new PopupWindowExpand(context);
		View addStarNotificationView = LayoutInflater.from(context).inflate(R.layout.add_star_notification_view, null);
		TextView addStarMessageTextView = (TextView)addStarNotificationView.findViewById(R.id.addStarNotification_MessageTextView);
		// The check applies to this newly created popup, and the view is set up and shown only
		// when the popup reports it is not showing.
		if(!popupWindowExpand.popupwindowIsShowing()){
			addStarMessageTextView.setText(message);
			popupWindowExpand.showAtTop(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, addStarNotificationView, addStarNotificationView.getRootView(), true, new BitmapDrawable());
			// The 4000 ms delay is measured from this post, and the Runnable closes this same
			// popup.
			new Handler().postDelayed(new Runnable(){
				public void run() {
					popupWindowExpand.closePopupWindow();
				}
			}, 4000);
		}
	}
}
