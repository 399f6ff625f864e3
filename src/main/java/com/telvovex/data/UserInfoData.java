/*
 * Holds a user's profile, categories, location, privacy and notification settings, and local
 * flags. It compares the user with the signed-in account through Utils.getUserUID. Equality and
 * hashing use only uid.
 */
package com.telvovex.data;

import android.content.Context;

import com.telvovex.common.Utils;
import com.telvovex.data.common.Gender;

import java.io.Serializable;
import java.util.List;

public class UserInfoData implements Serializable {
  private static final long serialVersionUID = 1L;
  public List<VerifiedCategoryInfoData> verified_categories;
  public List<AdvisorCategoryInfoData> advisor_categories;
  public String bio;
  public String email;
  public long uid;
  public String name;
  public int points;
  public String question_tags;
  public String mobile_id; 
  public boolean verified;
  public int question_count;
  public int helpful_count;
  public int gender;
  public String intro;
  public int credits;
  public int answer_count;
  public int helpful_answer_count;
  public int level;
  public long birthday;
  public String level_name;
  public CityInfoData city;
  public ProvinceInfoData province;
  public ImagesInfoData images;
  public boolean is_advisor;
  public int marital_status;
  public QuestionLockData privacy_settings;
  public boolean empty_password;
  
  public UserNotificationSwitchData notifications;
  
  public boolean isFriendsItemChecked;
  
  
  public boolean isNewUser;
  public boolean isLocalRegister;
  
  public boolean isPerfectUserInfo;

  public String getName(Context context) {
    // For the signed-in user, a fixed string replaces the stored name. The null check lets a
    // missing signed-in id fall through to name.
    if (Utils.getUserUID(context) != null && Utils.getUserUID(context).equals(String.valueOf(uid)))
      return "我";
    return name;
  }

  public boolean isMe(Context context) {
    // equals is called on the id from Utils, so unlike getName this needs that id to be non-null.
    return Utils.getUserUID(context).equals(String.valueOf(uid));
  }
  
  public boolean isEmptyPassword() {
    return empty_password;
  }
  
  public boolean isStarUser() {
    return true;
  }
  
  @Override
  public int hashCode() {
    // Keeps the low 32 bits of uid, which stays consistent with equals.
    return (int)uid;
  }
  
  public String getUserGenderText() {
    // Only the FEMALE ordinal maps to "female"; every other gender value gives "male".
    return gender == Gender.FEMALE.ordinal() ? "female" : "male";
  }
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof UserInfoData)) {
      return false;
    }
    
    UserInfoData obj = (UserInfoData)o;
    return obj.uid == uid;
  }
}
