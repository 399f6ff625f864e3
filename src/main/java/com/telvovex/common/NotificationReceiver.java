/*
 * Defines the callback contract for notifications: NotificationServiceHelper calls one of these
 * methods on every registered implementation for each incoming NotificationInfoData, chosen by its
 * notification type.
 */
package com.telvovex.common;

import com.telvovex.data.NotificationInfoData;

public interface NotificationReceiver {
	public void verifiedQuestion(NotificationInfoData notificationInfoData);
	public void makeHelpful(NotificationInfoData notificationInfoData);
	public void questionNewComment(NotificationInfoData notificationInfoData);
	public void questionReply(NotificationInfoData notificationInfoData);
	public void friendQuestion(NotificationInfoData notificationInfoData);
	public void friendRequest(NotificationInfoData notificationInfoData);
	public void answerReply(NotificationInfoData notificationInfoData);
}
