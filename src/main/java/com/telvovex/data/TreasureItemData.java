/*
 * Describes one item with its attachment size and image links. It exposes width, height and the
 * middle-size image link through WaterFallScrollView.WaterFallItem, so a waterfall view can read
 * them.
 */
package com.telvovex.data;

import com.telvovex.view.WaterFallScrollView;

import java.io.Serializable;

public class TreasureItemData implements Serializable, WaterFallScrollView.WaterFallItem {
  public static final long serialVersionUID = 1L;
  public int iid;
  public int uid;
  public String url;
  public String comment;
  public String desc;
  public ImagesInfoData images;
  public int banned;
  public int group_id;
  public long time;
  public int att_width;
  public int att_height;
  public int price;
  public int att_type;
  
  @Override
  public int getWidth() {
    return att_width;
  }
  
  @Override
  public int getHeight() {
    return att_height;
  }

  @Override
  public String getImageUrl() {
    // images must be set, or this throws.
    return images.middle;
  }
}
