/*
 * Holds treasure items with their total; setContent replaces the list with another instance's
 * items (a null list gives an empty one) and copies total, or resets both for null.
 */
package com.telvovex.data.response;

import com.telvovex.data.TreasureItemData;

import java.util.ArrayList;
import java.util.List;

public class TreasureResponseData {
    public int total = 0;
    public List<TreasureItemData> items = new ArrayList<TreasureItemData>();
    
    public void setContent(TreasureResponseData responseData) {
        if (responseData == null) {
            total = 0;
            items.clear();
        }
        else {
            items.clear();
            if (responseData.items != null) {
                items.addAll(responseData.items);
            }
            total = responseData.total;
        }
    }
}
