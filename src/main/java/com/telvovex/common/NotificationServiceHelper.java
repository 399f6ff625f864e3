/*
 * Fans out notification broadcasts to in-app listeners. A single lazily built instance owns one
 * BroadcastReceiver and its action filter; a screen registers that receiver against a Context and
 * adds NotificationReceiver objects to a set. When the broadcast arrives, each
 * NotificationInfoData in its parcelable array is routed by type to the matching callback on every
 * listener, and while any listener exists the broadcast is aborted so lower-priority receivers do
 * not see it. CommonNotificationReceiver is a ready-made listener that shows a star popup or
 * refreshes friend data.
 */
package com.telvovex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.telvovex.data.NotificationInfoData;
import com.telvovex.data.entity.LoginUserInfo;

import java.util.HashSet;
import java.util.Set;

public class NotificationServiceHelper {

	private static NotificationServiceHelper mInstance = null;
	
	private IntentFilter mIntentFilter;
	private BroadcastReceiver mReceiver;
	
	/**
	 * Because this is a HashSet, adding the same listener twice keeps one entry, and callbacks run
	 * in no defined order.
	 */
	private Set<NotificationReceiver> mNotificationReceivers = new HashSet<NotificationReceiver>();
	
	private NotificationServiceHelper() {
		super();
		
		// The receiver and filter are built once here, so every Context that registers shares the
		// same receiver object.
		setupBroadcastReceiver();
	}
	
	public static NotificationServiceHelper getInstance() {
		if(null == mInstance) {
			mInstance = new NotificationServiceHelper();
		}
		return mInstance;
	}
	
	public void registerNotificationReceiver(NotificationReceiver notificationReceiver) {
		if(null != notificationReceiver) {
			synchronized (this) {
				mNotificationReceivers.add(notificationReceiver);
			}
		}
	}
	
	public void removeNotificationReceiver(NotificationReceiver notificationReceiver) {
		synchronized (this) {
			mNotificationReceivers.remove(notificationReceiver);
		}
	}
	
	/**
	 * Must be paired with unregisterBroadcastReceiver on the same Context, because Android throws
	 * IllegalArgumentException when unregistering a receiver that is not registered there; a null
	 * Context does nothing.
	 */
	public void registerBroadcastReveiver(Context context) {
		if(null != context) {
			context.registerReceiver(mReceiver, mIntentFilter);
		}
	}
	
	public void unregisterBroadcastReceiver(Context context) {
		if(null != context) {
			context.unregisterReceiver(mReceiver);
		}
	}
	
	private void setupBroadcastReceiver() {
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.telvovex.vask.notification.action");
		
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("NotificationServiceHelper", "broadcaseReceiver");
				if(null != intent) {
					// The extra key must match the sender's, and each array element is cast to
					// NotificationInfoData, so any other Parcelable type raises
					// ClassCastException.
					Parcelable [] parcelables = intent.getParcelableArrayExtra("NotificationInfoData");
					if(null != parcelables && parcelables.length > 0) {
						for(Parcelable parcelable : parcelables) {							
							NotificationInfoData infoData = (NotificationInfoData)parcelable;
							if(null != infoData) {
								// Types without a case of their own reach default and are dropped
								// without notifying anyone.
								switch (infoData.getNotificationType()) {
									case MYQUESTION_NEW_COMMENT: {
										for(NotificationReceiver eachNotificationReceiver : mNotificationReceivers) {
											eachNotificationReceiver.questionNewComment(infoData);
										}
										break;
									}
									case FRIEND_QUESTION:{
										for(NotificationReceiver eachNotificationReceiver : mNotificationReceivers) {
											eachNotificationReceiver.friendQuestion(infoData);
										}
										break;
									}
									case FRIEND_REQUEST:{
										for(NotificationReceiver eachNotificationReceiver : mNotificationReceivers) {
											eachNotificationReceiver.friendRequest(infoData);
										}
										break;
									}
									case ASKER_REPLY_ME:{
										for(NotificationReceiver eachNotificationReceiver : mNotificationReceivers) {
											eachNotificationReceiver.answerReply(infoData);
										}
										break;
									}
									case MYQUESTIN_NEW_REPLY:{
										for(NotificationReceiver eachNotificationReceiver : mNotificationReceivers) {
											eachNotificationReceiver.questionReply(infoData);
										}
										break;
									}
									case MARK_HELPFUL:{
										for(NotificationReceiver eachNotificationReceiver : mNotificationReceivers) {
											eachNotificationReceiver.makeHelpful(infoData);
										}
									}
									// falls through: helpful marks are also reported as verified questions
									case QUEUED_QUESTION:{
										for(NotificationReceiver eachNotificationReceiver : mNotificationReceivers) {
											eachNotificationReceiver.verifiedQuestion(infoData);
										}
									}
									default:
										break;
								}
							}
						}
					}
					
					// if notificationReceiver has processed the notification
					//	then abort the Broadcast and don't transfer to other receivers
					if (!mNotificationReceivers.isEmpty()) {
						// abortBroadcast only affects ordered broadcasts; with at least one
						// listener registered the broadcast stops here, even when no item had a
						// handled type.
						abortBroadcast();						
					}
					
				}
			}
		};
	}
	
	/**
	 * A default listener bound to one Context, in which only makeHelpful, friendQuestion and
	 * friendRequest act and the other callbacks are empty.
	 */
	public static class CommonNotificationReceiver implements NotificationReceiver{
		
		private Context context;
		
		public void verifiedQuestion(NotificationInfoData NotificationInfoData){
			
		}

		public void makeHelpful(NotificationInfoData NotificationInfoData) {
			// The popup appears only when there is a Context and the alert text is non-empty.
			if (context != null && !TextUtils.isEmpty(NotificationInfoData.getAlert())) {
				ShowAddStarNotificationViewUtils.showAddStarNotificationView(context,NotificationInfoData.getAlert());
			}
		}

		public void questionNewComment(NotificationInfoData NotificationInfoData) {
			
		}

		public void questionReply(NotificationInfoData NotificationInfoData) {
			
		}

		public void friendQuestion(NotificationInfoData NotificationInfoData) {
			// Re-requests friends' questions through the shared LoginUserInfo, passing this
			// receiver's Context, null and true.
			LoginUserInfo.getInstance().requestFriendsQuestion(context, null, true);
		}

		public void friendRequest(NotificationInfoData NotificationInfoData) {
			LoginUserInfo.getInstance().getFriendRequests(context, null, true);
		}

		public void answerReply(NotificationInfoData NotificationInfoData) {
		
		}
		
		/**
		 * The no-arg constructor is private, so outside code must supply the Context that the
		 * popup and refresh calls use.
		 */
		private CommonNotificationReceiver(){
			
		}
		public CommonNotificationReceiver(Context context){
			this.context = context;
		}
		
	}
}
