/*
 * Singleton that gathers notification lists into one list, guarding it with the instance lock.
 */
package com.telvovex.data.entity;

import com.telvovex.data.NotificationInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * The push notifications received while the app runs.
 */
public class NotificationInfo {
	private static NotificationInfo instance;
	/**
	 * final and touched only inside synchronized methods, so additions from several threads do not
	 * interleave.
	 */
	private final List<NotificationInfoData> mNotifications = new ArrayList<NotificationInfoData>();

	public static synchronized NotificationInfo getInstance() {
		if (instance == null) {
			instance = new NotificationInfo();
		}
		return instance;
	}

	/**
	 * Appends in the order given and keeps duplicates; a null list throws NullPointerException
	 * from addAll.
	 */
	public synchronized void addNotifications(List<NotificationInfoData> notifications) {
		mNotifications.addAll(notifications);
	}
}
