/*
 * Serializable pair of a banner's images and the link it points to.
 */
package com.telvovex.data;

import java.io.Serializable;

public class BannerInfoData implements Serializable {
  private static final long serialVersionUID = 1L;
  public ImagesInfoData images;
  public String url;
}
