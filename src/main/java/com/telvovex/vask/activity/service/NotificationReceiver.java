/*
 * Receives the ordered broadcast that NotificationService sends for new pushes and shows it as a
 * single status-bar notification. onReceive rebuilds a typed array from the Parcelable extras and
 * passes it to showNotification. That method shows the newest alert and attaches the whole array
 * to the intent that opens MainActivity.
 */
package com.telvovex.vask.activity.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.telvovex.data.NotificationInfoData;
import com.telvovex.vask.activity.MainActivity;
import com.telvovex.vask.activity.R;

public class NotificationReceiver extends BroadcastReceiver {

  private static final String TAG = "NotificationReceiver";
  
  @Override
  public void onReceive(Context context, Intent intent) {
    if(intent.getAction().equals(NotificationService.NOTIFICATION_ACTION)) {
      Parcelable[] datas = intent.getParcelableArrayExtra(NotificationService.INFO_DATA);
      // Elements are cast one by one because getParcelableArrayExtra returns a Parcelable[], and
      // that cannot be cast to NotificationInfoData[] as a whole.
      NotificationInfoData[] infoDatas = new NotificationInfoData[datas.length];
      for(int i=0; i<datas.length; i++) {
        infoDatas[i] = (NotificationInfoData) datas[i];
      }
      showNotification(infoDatas, context);
    }
  }

  protected void showNotification(NotificationInfoData[] notifications, Context context) {
    NotificationManager nm = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = null;

    Log.d(TAG, "notification!!!");
    CharSequence contentTitle = "VAsk";
    StringBuffer contentText = new StringBuffer();
    if (notifications != null && notifications.length > 0) {
      // Only the last entry's alert is shown. With three notifications the text is
      // notifications[2].getAlert(); with none the text stays empty.
      contentText.append(notifications[notifications.length - 1].getAlert());
    }

    Intent notifyIntent = new Intent(context, MainActivity.class);
    Bundle bundle = new Bundle();
    bundle.putParcelableArray(NotificationService.INFO_DATA, notifications);
    notifyIntent.putExtras(bundle);
    // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and replaces its extras, so
    // a tap always opens MainActivity with the latest array.
    PendingIntent appIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    String contentStr = contentText.toString();
    notification = new Notification(R.drawable.notification_2x, contentStr.subSequence(0,
        contentStr.length()), System.currentTimeMillis());
    notification.defaults |= Notification.DEFAULT_SOUND;
    notification.setLatestEventInfo(context, contentTitle, contentStr.subSequence(0,
        contentStr.length()), appIntent);

    // The fixed id means each new notification replaces the previous one instead of stacking
    // beside it.
    nm.cancel(NotificationService.NOTIFICATION_ID);
    nm.notify(NotificationService.NOTIFICATION_ID, notification);
  }

}
