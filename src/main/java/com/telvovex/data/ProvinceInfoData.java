/*
 * A serializable province with its cities; equality and hashing use only prov_id, and a null id
 * hashes to 0.
 */
package com.telvovex.data;

import java.io.Serializable;
import java.util.List;

/**
 * equals compares prov_id.
 */
public class ProvinceInfoData implements Serializable {
  private static final long serialVersionUID = 1L;
  public String prov_id;
  public String name;
  public List<CityInfoData> cities;

  @Override
  public int hashCode() {
    return prov_id == null ? 0 : prov_id.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    // The ids are compared with String.equals, so they must match exactly, including case.
    return o instanceof ProvinceInfoData && prov_id != null && prov_id.equals(((ProvinceInfoData) o).prov_id);
  }
}
