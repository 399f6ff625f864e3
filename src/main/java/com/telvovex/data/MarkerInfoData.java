/*
 * One starred answer; getTimeDescribe turns its seconds into a formatted date.
 */
package com.telvovex.data;

import com.telvovex.common.Utils;

/**
 * A starred answer: its question, answer, category and answerer; time is in seconds.
 */
public class MarkerInfoData {
  public long qid;
  public long aid;
  public String category_name;
  public UserInfoData user;
  public long time;

  public String getTimeDescribe() {
    // Multiplied by 1000 because formatByPattern takes milliseconds; e.g. a time of 60 is one
    // minute after the epoch.
    return Utils.formatByPattern("yyyy年MM月dd日 HH:mm", time * 1000);
  }
}
