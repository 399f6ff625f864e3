/*
 * Holds one answer to a question as plain fields. Helpers turn its integer flags into booleans,
 * pick vote icons and choose the comment text to show. Equality and hashing use only aid, so two
 * copies of the same answer match in sets and maps.
 */
package com.telvovex.data;

import android.content.Context;
import android.text.TextUtils;

import com.telvovex.common.Utils;
import com.telvovex.vask.activity.R;

import java.io.Serializable;

public class AnswerInfoData implements Serializable {
  private static final long serialVersionUID = 818207997446118352L;
  /**
   * The ordinals are the values vote_action holds: NEUTRAL is 0, POSITIVE 1 and NEGATIVE 2, so
   * reordering these constants changes how stored values read.
   */
  public static enum VoteAction {
    NEUTRAL, POSITIVE, NEGATIVE
    
  }
  public long aid;
  public String comment;
  public String url;
  public int replies;
  public int is_new;
  public int vote_action;
  public long time;
  public UserInfoData user;
  public TreasureItemData item;
  public boolean marked_helpful;
  public int new_replies;
  public int closed;
  public long uid;
  public long qid;
  public int blocked;
  public int helpful_count;
  public int share_count;
  
  public boolean isClosed() {
    return closed == 1;
  }
  
  public boolean isAnonymous() {
    return uid == 0;
  }
  
  /**
   * A null user counts as the current user; otherwise the user's uid, as a string, is compared
   * with the id from Utils.
   */
  public boolean isMe(Context context) {
    if (user == null) {
      return true;
    }
    return String.valueOf(user.uid).equals(Utils.getUserUID(context));
  }
  
  public int getUDVoteIconByVoteAction() {
    // Verified wins over advisor, which wins over the plain icon; user must be non-null here.
    return user.verified ? R.drawable.icon_blue_upstar_2x
                         : user.is_advisor ? R.drawable.icon_agree_star_2x
                                         : R.drawable.icon_agree_small_android_2x;
  }
  
  public int getVoteIcon() {
    return vote_action == VoteAction.POSITIVE.ordinal() ? 1 : 0;
  }  
  
  public int getLRVoteIcon() {
    // Returns 1 for positive, 2 for negative and 0 for neutral or any other value.
    return vote_action == VoteAction.POSITIVE.ordinal() ? 1 :
              vote_action == VoteAction.NEGATIVE.ordinal() ? 2 : 0;
  }
  
  public int getBVoteIcon() {
    return vote_action == VoteAction.POSITIVE.ordinal()?R.drawable.icon_128_press_2x:R.drawable.icon_128_2x;
  }
  
  public String getComment(Context context) {
    // When blocked is 1, a fixed resource string replaces the stored comment.
    if (blocked == 1) {
      return context.getString(R.string.comment_delete_byAsker);
    }
    
    return comment;
  }
  
  public boolean hasComment() {
    return !TextUtils.isEmpty(comment);
  }
  
  public boolean isNewAnswer(){
    return is_new==1;
  }
  
  public boolean hasNewReplies() {
    return new_replies > 0;
  }
  
  @Override
  public int hashCode() {
    // Folds the high 32 bits of aid into the low 32, and it matches equals because both use only
    // aid.
    return (int) (aid ^ (aid >>> 32));
  }
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof AnswerInfoData)) {
      return false;
    }
    
    AnswerInfoData obj = (AnswerInfoData)o;
    return aid == obj.aid;
  }
}
