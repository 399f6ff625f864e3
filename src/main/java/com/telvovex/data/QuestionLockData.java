/*
 * A serializable wrapper for one lock setting: QuestionLock.values()[question_lock] turns it back
 * into the enum, so the enum order must not change.
 */
package com.telvovex.data;

import java.io.Serializable;

/**
 * question_lock stores a QuestionLock ordinal.
 */
public class QuestionLockData implements Serializable {
  private static final long serialVersionUID = 1L;

  public static enum QuestionLock {
    ALL, FRIEND_STRANGERLOCK, FRIEND, CLOSE
  }

  public int question_lock;
}
