/*
 * Holds one reply, with its author and an attached item; equality and hashing use only rid.
 */
package com.telvovex.data;

import android.content.Context;

import com.telvovex.common.Utils;

import java.io.Serializable;

public class ReplyData implements Serializable {
  private static final long serialVersionUID = -9214888911407732839L;
  public String text;
  public long rid;
  public long time;
  public TreasureItemData item;
  public long uid;
  public UserInfoData user;
  
  @Override
  public int hashCode() {
    return (int) rid;
  }
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof ReplyData)) {
      return false;
    }
    
    ReplyData obj = (ReplyData)o;
    return rid == obj.rid;
  }

  public boolean isMe(Context context) {
    // equals is called on the id from Utils, so that id must be non-null here.
    return Utils.getUserUID(context).equals(String.valueOf(uid));
  }
}
