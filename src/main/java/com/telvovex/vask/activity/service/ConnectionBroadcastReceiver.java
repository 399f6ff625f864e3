/*
 * Reacts to a broadcast by checking whether Wi-Fi or, failing that, mobile data is connected. If
 * either is, it starts NotificationService so the subscription resumes; otherwise it only logs the
 * loss.
 */
package com.telvovex.vask.activity.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.telvovex.common.FileLogger;

public class ConnectionBroadcastReceiver extends BroadcastReceiver {
  
  private final String TAG = "ConnectionBroadcastReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    boolean reconnect = false;
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    if (NetworkInfo.State.CONNECTED == state) {
      reconnect = true;
      Log.d(TAG, "WIFI");
      FileLogger.log("WIFI");
    } else {
      // Mobile info is null-checked because getNetworkInfo returns null on devices that have no
      // mobile network type.
      NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      if (mobile != null && NetworkInfo.State.CONNECTED == mobile.getState()) {
        reconnect = true;
        Log.d(TAG, "Mobile");
        FileLogger.log("Mobile");
      }
    }
    if (reconnect) {
      Log.d(TAG, "reconnection");
      FileLogger.log("reconnection");
      // Repeated starts do no harm here: onStartCommand only launches a new reader when none is
      // marked as running.
      Intent service = new Intent(context, NotificationService.class);
      context.startService(service);
    } else {
      Log.d(TAG, "Connection Lost");
      FileLogger.log("Connection Lost");
    }
  }

}
