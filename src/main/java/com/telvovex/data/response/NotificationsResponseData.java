/*
 * Notification list, created empty so it is not null unless reassigned.
 */
package com.telvovex.data.response;

import com.telvovex.data.NotificationInfoData;

import java.util.ArrayList;
import java.util.List;

public class NotificationsResponseData {
    public List<NotificationInfoData> notifications = new ArrayList<NotificationInfoData>();
}
