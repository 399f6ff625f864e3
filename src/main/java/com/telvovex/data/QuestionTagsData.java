package com.telvovex.data;

import java.io.Serializable;

/**
 * Serializable tag holder; changing serialVersionUID stops older serialized copies from loading.
 */
public class QuestionTagsData implements Serializable {
  private static final long serialVersionUID = 1667604582684817351L;
  public String tags;
}
