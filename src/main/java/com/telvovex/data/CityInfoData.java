/*
 * A serializable city with an id and a name; hashCode is the id itself, matching equals, so sets
 * and maps treat cities with the same id as one.
 */
package com.telvovex.data;

import java.io.Serializable;

/**
 * equals compares city_id.
 */
public class CityInfoData implements Serializable {
  private static final long serialVersionUID = 1L;
  public int city_id;
  public String name;

  @Override
  public int hashCode() {
    return city_id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CityInfoData && ((CityInfoData) o).city_id == city_id;
  }
}
