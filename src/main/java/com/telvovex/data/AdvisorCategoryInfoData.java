/*
 * A serializable record of one category for a user, with its name and a score.
 */
package com.telvovex.data;

import java.io.Serializable;

/**
 * is_advisor is 1 when the user advises in this category.
 */
public class AdvisorCategoryInfoData implements Serializable {
  private static final long serialVersionUID = 1L;
  public int is_advisor;
  public String category_name;
  public int score;
}
