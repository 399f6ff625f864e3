/*
 * Marker list with an int total; the list starts null until assigned.
 */
package com.telvovex.data.response;

import com.telvovex.data.MarkerInfoData;

import java.util.List;

public class MarkersResponseData {
    public int total;
    public List<MarkerInfoData> markers;
}
