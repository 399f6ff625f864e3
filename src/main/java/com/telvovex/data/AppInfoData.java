/*
 * Serializable record for an app entry: name, numeric ids, icon images, link, description and
 * client type.
 */
package com.telvovex.data;

import java.io.Serializable;

public class AppInfoData implements Serializable {
  private static final long serialVersionUID = 1L;
  
  public String name;
  public int app_id;
  public int category;
  public ImagesInfoData icon;
  public String url;
  public String description;
  public int client_type;
}
