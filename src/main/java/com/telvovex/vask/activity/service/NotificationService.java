/*
 * Keeps one long-lived HTTPS subscription open in the background, turns pushed data into an
 * ordered broadcast, and reconnects whenever the stream ends or fails. onStartCommand launches the
 * reading task on a pool thread, and the task reports back through the static mHandler. The
 * handler's cases log a start, store and broadcast received notifications, stop, or restart. The
 * state is static and shared by the service, the background task and disconnect(). mIsStarted
 * prevents a second reader, mStop tells a requested stop apart from a failure, and connection
 * holds the one open request.
 */
package com.telvovex.vask.activity.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telvovex.common.ChunkedStreamReader;
import com.telvovex.common.FileLogger;
import com.telvovex.common.Utils;
import com.telvovex.data.NotificationInfoData;
import com.telvovex.data.entity.NotificationInfo;
import com.telvovex.data.response.NotificationsResponseData;
import com.telvovex.http.DataRequestor;
import com.telvovex.vask.activity.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationService extends Service {

  public static final String TAG = "NotificationService";

  /**
   * Action of the ordered broadcast sent from the RECEIVED case; NotificationReceiver matches on
   * it.
   */
  public static final String NOTIFICATION_ACTION = "com.telvovex.vask.notification.action";
  public static final String INFO_DATA = "NotificationInfoData";
  /**
   * A resource id used only as a stable int, shared with NotificationReceiver so both refer to the
   * same notification slot.
   */
  public static final int NOTIFICATION_ID = R.string.app_name;

  /**
   * Message codes for mHandler. The RECEIVED case expects a NotificationsResponseData in obj; the
   * other codes carry nothing.
   */
  public static final int RECEIVED = 0;
  public static final int STOP = 1;
  public static final int START = 2;
  public static final int RESTART = 3;

  /**
   * True from the moment a reader is launched until RESTART or onDestroy clears it; onStartCommand
   * checks it so that only one reader runs.
   */
  private static boolean mIsStarted = false;
  /**
   * Set before a requested disconnect so that the reader's resulting error is not treated as a
   * reason to reconnect.
   */
  private static boolean mStop = false;
  private static Context context;
  private static AsyncTask mAsyncTask;

  public static HttpURLConnection connection = null;

  private NotificationInfo mNotificationInfo = null;
  private static String httpHeader = "";

  private static Handler mHandler = null;
  /**
   * Read timeout in seconds. 900 becomes 900000 ms in setReadTimeout, so fifteen minutes without
   * data ends the read and leads to a restart.
   */
  private static int mPoolTime = 900;

  public static boolean isStarted() {
    return mIsStarted;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    // Turns off connection reuse, so every reconnect opens a fresh connection instead of a pooled
    // one.
    System.setProperty("http.keepAlive", "false");
    context = NotificationService.this;
    // The handler is created in onCreate on the main thread. The background task's messages are
    // therefore handled there, and mNotificationInfo and the broadcasts are touched from one
    // thread.
    mHandler = new Handler() {
      public void dispatchMessage(Message msg) {
        switch (msg.what) {
          case START: {
            Log.d(TAG, "Start!!!" + "Schedule");
            FileLogger.log("Start!!!" + "Schedule");
            break;
          }
          case RECEIVED: {
            Log.d(TAG, "Received");
            FileLogger.log("Received");
            Object obj = msg.obj;
            if (obj != null && obj instanceof NotificationsResponseData) {
              NotificationsResponseData notificationsResponseData = (NotificationsResponseData) obj;
              NotificationInfoData[] notifications = notificationsResponseData.notifications
                      .toArray(new NotificationInfoData[notificationsResponseData.notifications
                              .size()]);
              // An empty list is dropped: nothing is stored and no notification is shown.
              if(notifications.length>0){
                mNotificationInfo.addNotifications(notificationsResponseData.notifications);

                Intent intent = new Intent(NOTIFICATION_ACTION);
                Bundle bundle = new Bundle();
                bundle.putParcelableArray(INFO_DATA, notifications);
                intent.putExtras(bundle);
                // Sent as an ordered broadcast; NotificationReceiver turns it into the visible
                // notification.
                sendOrderedBroadcast(intent, null);
              }
            }
            break;
          }
          case STOP: {
            // mStop is set before disconnecting so that the read failure caused by disconnect sees
            // it and skips RESTART.
            mStop = true;
            disconnect();
            break;
          }
          case RESTART: {
            // The flag is cleared first so that, if the network is down now, a later
            // onStartCommand, for example from ConnectionBroadcastReceiver, can start a new
            // reader.
            mIsStarted = false;
            Log.d(TAG, "thread stop and restart");
            FileLogger.log("thread stop and restart");
            if (Utils.isNetWorkAvailable(NotificationService.context))
              startNotificationRecevie();
            else {
              FileLogger.log("Network unavaliable.");
            }
            break;
          }
        }
      }
    };
    mNotificationInfo = NotificationInfo.getInstance();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(TAG, "onStartCommand");
    FileLogger.log("onStartCommand");
    synchronized (this) {
      if (!mIsStarted) {
        Log.d(TAG, "post a new runnable!!!!!");
        FileLogger.log("post a new runnable!!!!!");
        startNotificationRecevie();
      }
      // START_STICKY asks the system to recreate the service after killing it and to call
      // onStartCommand again, which starts a new reader.
      return START_STICKY;
    }
  }

  public static void startNotificationRecevie() {
    // Both flags are reset before the task runs, so an earlier stop does not suppress restarts of
    // this new reader.
    mIsStarted = true;
    mStop = false;

    /** Keeps a long-lived connection open and reads pushed notifications chunk by chunk, on the thread pool:
     *  execute() runs the app's tasks one at a time, and this one never ends while connected. */
    mAsyncTask = new AsyncTask() {
      @Override
      protected Object doInBackground(Object... params) {
        InputStream input = null;
        try {

          mHandler.sendEmptyMessage(START);
          FileLogger.log("Connecting to server ...");
          connection = (HttpURLConnection) new URL("https://pn.api.service.example/notification/subscribe")
                  .openConnection();

          FileLogger.log("Connected, start reading ...");
          // Headers have to be set here, after openConnection but before getInputStream, because
          // HttpURLConnection rejects request properties once it has connected.
          initDataRequester();
          connection.setReadTimeout(mPoolTime * 1000);
          // getInputStream sends the request and blocks until the response begins; the read
          // timeout set just above already applies.
          input = connection.getInputStream();
          ChunkedStreamReader chunkedStreamReader = new ChunkedStreamReader(input, mHandler);
          // Loops until read returns -1. A timeout or a network error throws instead and goes
          // straight to the catch.
          while (chunkedStreamReader.read() != -1)
            ;
          // A normal end of stream is turned into an exception so that it takes the same reconnect
          // path as a failure.
          throw new IOException("Stream ended");
        } catch (Exception e) {
          e.printStackTrace();
          FileLogger.log("Read error: " + e.getMessage());
          // Unless a stop was requested, every error or end of stream leads to RESTART and a new
          // connection.
          if (!mStop) {
            mHandler.sendEmptyMessage(RESTART);
          }
        } finally {
          if (input != null) {
            try {
              input.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          // Runs on every exit path, so the static connection is released whether the stream
          // ended, failed or was stopped.
          connection.disconnect();
        }

        return null;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Builds a User-Agent shaped like
   * VAsk/<versionName>/<channel>(Android/<release>/<language>;<model>/<secret>), then sets the
   * headers on the current connection.
   */
  private static void initDataRequester() {
    TelephonyManager mTelephonyManager = (TelephonyManager) context
            .getSystemService(Context.TELEPHONY_SERVICE);
    // The device id with a fixed suffix is passed through DataRequestor.encrypt and sent as the
    // last field of the User-Agent.
    String secret = mTelephonyManager.getDeviceId() + "ZJH110926";
    secret = DataRequestor.encrypt(secret);

    StringBuffer userAgent = new StringBuffer();
    userAgent.append("VAsk");

    try {
      userAgent.append("/").append(
              context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
      userAgent.append("/").append(Utils.getMetaDataByName(context, "UMENG_CHANNEL"));
    } catch (PackageManager.NameNotFoundException e) {
      // If the package lookup fails, the version part becomes 1.0.0 and no channel is appended.
      userAgent.append("/1.0.0");
      Log.e(TAG, "error loading version name");
    }

    userAgent.append("(Android/")
            .append(android.os.Build.VERSION.RELEASE)
            .append("/")
            .append(System.getProperty("user.language"))
            .append(";")
            .append(android.os.Build.MODEL)
            .append("/")
            .append(secret)
            .append(")");
    httpHeader = userAgent.toString();

    setupBetterHttp();
  }

  private synchronized static void setupBetterHttp() {
    String uuid = Utils.getUserUID(context);
    // Without a user UID both headers are left out, so the subscription opens with no User-Agent
    // or Authorization.
    if (uuid != null) {
      Log.d(TAG, "Authorization header set");
      connection.setRequestProperty("User-Agent", httpHeader);
      connection.setRequestProperty("Authorization", Utils.getUserAuthorization(context));
    }
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "notification service onDestroy");
    FileLogger.log("notification service onDestroy");
    synchronized (this) {
      // The flag is cleared here directly. STOP then runs on the handler, which marks the stop and
      // disconnects, so the reader ends without restarting.
      mIsStarted = false;
      mHandler.sendEmptyMessage(STOP);
    }
  }

  @Override
  public void onStart(Intent intent, int startId) {
  }

  public static void disconnect() {
    Log.d(TAG, "Stop");
    FileLogger.log("Stop");
    // Null only until the first reader opens a connection; after that it holds the most recent
    // one.
    if (connection != null) {
      connection.disconnect();
    }
  }
}
