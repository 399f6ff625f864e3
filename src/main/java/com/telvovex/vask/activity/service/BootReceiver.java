/*
 * Starts NotificationService whenever this receiver fires, so the push subscription comes back
 * without the app being opened.
 */
package com.telvovex.vask.activity.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, NotificationService.class);
        context.startService(service);
    }
}
