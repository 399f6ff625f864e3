/*
 * Serializable set of notification switches, one per type. haveNotification is true when any of
 * the six is on and false only when all are off.
 */
package com.telvovex.data;

import java.io.Serializable;

public class UserNotificationSwitchData implements Serializable {
  private static final long serialVersionUID = 6757861541138096760L;
  
  public boolean comment;
  public boolean friend_request;
  public boolean friend_question;
  public boolean reply;
  public boolean mark_helpful;
  public boolean queued_question;

  public boolean haveNotification() {
    return comment || reply || friend_request || friend_question || mark_helpful || queued_question;
  }
}
