/*
 * Serializable description of one question category: its name, id, a sample question, a selection
 * flag and an answer_only flag.
 */
package com.telvovex.data;

import java.io.Serializable;

public class QuestionCategoryInfoData implements Serializable {
  private static final long serialVersionUID = 3199671829598466538L;
  public String name;
  public int cid;
  public String sample_question;
  public boolean selected;
  public boolean answer_only;
}
