/*
 * A serializable holder for one verified category's name.
 */
package com.telvovex.data;

import java.io.Serializable;

public class VerifiedCategoryInfoData implements Serializable {
  private static final long serialVersionUID = 1L;
  public String category_name;
}
