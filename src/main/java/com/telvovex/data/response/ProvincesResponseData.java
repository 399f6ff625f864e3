/*
 * Serializable holder of a province list, created empty.
 */
package com.telvovex.data.response;

import com.telvovex.data.ProvinceInfoData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved to a file.
 */
public class ProvincesResponseData implements Serializable {
    /**
     * A fixed serialVersionUID lets an already saved file still read back after compatible
     * changes.
     */
    private static final long serialVersionUID = 1L;
    public List<ProvinceInfoData> provinces = new ArrayList<ProvinceInfoData>();
}
