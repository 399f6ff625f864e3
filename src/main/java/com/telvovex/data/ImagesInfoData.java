/*
 * Serializable set of image links for one picture at several sizes, kept as strings.
 */
package com.telvovex.data;

import java.io.Serializable;

public class ImagesInfoData implements Serializable {
  private static final long serialVersionUID = -1996548456189079398L;
  public String small;
  public String middle;
  public String large;
  public String middle_l;
}
