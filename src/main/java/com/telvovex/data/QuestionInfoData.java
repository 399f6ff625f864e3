/*
 * Holds one question with its author, answer, image links, vote counts and local draft state.
 * Display text, ownership and vote percentages are derived from these fields. Equality and hashing
 * use only qid.
 */
package com.telvovex.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.telvovex.common.Utils;

import java.io.Serializable;

public class QuestionInfoData implements Serializable {
  private static final long serialVersionUID = 1667604582684817351L;
  public boolean is_new;
  public long time;
  public UserInfoData user;
  public AnswerInfoData answer;
  public String text;
  public String tags;
  public ImagesInfoData images;
  public int comments;
  public long qid;
  public int cid;
  public String category_name;
  public long open_time;
  public long close_time;
  public int closed;
  public int online_status;
  public int event_id;
  
  public String prepare_comment;
  public boolean prepare_anonymity;
  public Bitmap questionBitmap;
  public boolean isLoaded;
  public AnswerInfoData.VoteAction prepare_voteAction;
  
  public long mNotificationAid;
  public int newNotificationCount;
  
  public boolean ask_public;
  public SendQuestionBySms[] sms_receiver;
  public String sms_text;
  public boolean isFriendQuestion;
  public long begin_time;
  public boolean direct_question;
  public long uid;
  public int updated_comments;
  
  public int share_count;
  public int vote_type;
  public int vote_positive;
  public int vote_negative;
  public int vote_neutral;
  public int vote_action;
    

  public String getText() {
    // Each carriage return, line feed and following space becomes one space, and the result is
    // stored back in text, so "a\r\n b" becomes "a b"; null or empty text is returned as is.
    if (!TextUtils.isEmpty(text)) {
      text = text.replaceAll("\\r\\n ", " ");
    }
    return text;
  }

  public int points;
  
  public boolean isPublic() {
    return ask_public;
  }
    
  public boolean isMyQuestion(Context context) {
    return String.valueOf(uid).equals(Utils.getUserUID(context));
  }
  
  
  public int getVoteTotalCount() {
    return vote_positive + vote_negative + vote_neutral;
  }
  
  public int getPNTotalCount() {
    // Neutral votes are left out, so the two percentages below split only positive and negative
    // votes.
    return vote_positive + vote_negative;
  }
  
  public int getVotePositivePercen() {
    if (getPNTotalCount() == 0) {
      return 0;
    }
    // Rounds half up. With 2 positive and 1 negative, 66.67 + 0.5 is cast to 67. The two results
    // can add to 101: 1 and 7 give 13 and 88.
    return (int)(((double)vote_positive / (double)getPNTotalCount()) * 100 + 0.5);
  }
  
  public int getVoteNegativePercen() {
    if (getPNTotalCount() == 0) {
      return 0;
    }
    return (int)(((double)vote_negative / (double)getPNTotalCount()) * 100 + 0.5);
  }
  
  public boolean wasReport() {
    return closed == 1;
  }
  
  
  public boolean hasRepliesForAnswer() {
    return answer != null && answer.new_replies > 0;
  }
  
  @Override
  public int hashCode() {
    // Keeps only the low 32 bits of qid; equal ids still hash alike, which matches equals.
    return (int)qid;
  }
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof QuestionInfoData)) {
      return false;
    }
    
    QuestionInfoData obj = (QuestionInfoData)o;
    return qid == obj.qid;
  }
}
