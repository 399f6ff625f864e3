/*
 * Carries a push notification's payload, aps and extra, and can be passed as a Parcelable. The
 * action string in extra is matched against the string constants here to give a NotificationType
 * that callers can branch on. aps supplies the alert text.
 */
package com.telvovex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationInfoData implements Parcelable {
  
  public static enum NotificationType {
    MYQUESTION_NEW_COMMENT,
    FRIEND_QUESTION,
    FRIEND_REQUEST,
    ASKER_REPLY_ME,
    MYQUESTIN_NEW_REPLY, 
    MARK_HELPFUL, 
    NEW_QUESTION, 
    QUEUED_QUESTION, 
    UNKNOWN
    }
  
  public static final String NEW_COMMENT = "comment";
  
  public static final String QUEUED_QUESTION = "queued_question";
  
  public static final String FRIEND_QUESTION = "friend_question";
  
  public static final String NEW_QUESTION = "question";
  
  public static final String NEW_REPLY = "reply";
  
  public static final String FRIEND_REQUEST = "friend_request";
  
  public static final String MARK_HELPFUL_ACTION = "mark_helpful";
  
  public Aps aps;
  public ExtraInfoData extra;
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order matters: CREATOR reads aps first and extra second, so writing and reading must
    // stay in step.
    dest.writeParcelable(aps, 0);
    dest.writeParcelable(extra, 0);
  }     
  
  public static final Parcelable.Creator<NotificationInfoData> CREATOR = new Parcelable.Creator<NotificationInfoData>() {
    @Override
    public NotificationInfoData createFromParcel(Parcel source) {
      NotificationInfoData data = new NotificationInfoData();
      // Each nested object is read with its own class's loader, so the Parcel can rebuild that
      // type.
      data.aps = source.readParcelable(Aps.class.getClassLoader());
      data.extra = source.readParcelable(ExtraInfoData.class.getClassLoader());
      return data;
    }

    @Override
    public NotificationInfoData[] newArray(int size) {
      return new NotificationInfoData[size];
    }    
  };
      
  /**
   * Checks run one after another and the first matching action wins; a null extra, a null action
   * or an unmatched string gives UNKNOWN.
   */
  public NotificationType getNotificationType() {
    if (extra == null || extra.action == null) {
      return NotificationType.UNKNOWN;
    }
    
    if (extra.action.equals(NEW_COMMENT)) {
      return NotificationType.MYQUESTION_NEW_COMMENT;
    }
    
    if (extra.action.equals(NEW_REPLY)) {
      // A reply whose by is 0 is read as the asker replying; any other by value gives
      // MYQUESTIN_NEW_REPLY.
      return extra.by == 0 ? NotificationType.ASKER_REPLY_ME : NotificationType.MYQUESTIN_NEW_REPLY;
    }
    
    if (extra.action.equals(FRIEND_REQUEST)) {
      return NotificationType.FRIEND_REQUEST;
    }
    
    if (extra.action.equals(FRIEND_QUESTION)) {
      return NotificationType.FRIEND_QUESTION;
    }
    
    if (extra.action.equals(MARK_HELPFUL_ACTION)) {
      return NotificationType.MARK_HELPFUL;
    }
    
    if (extra.action.equals(NEW_QUESTION)) {
      return NotificationType.NEW_QUESTION;
    }
    
    if (extra.action.equals(QUEUED_QUESTION)) {
      return NotificationType.QUEUED_QUESTION;
    }
    
    return NotificationType.UNKNOWN;
  }
  
  public String getAlert() {
    // Requires aps to be set.
    return aps.alert;
  }
}
