/*
 * Holds a page of app entries with their reported total; setContent copies another instance's list
 * and total into this one, and a null source resets it to zero and an empty list.
 */
package com.telvovex.data.response;

import com.telvovex.data.AppInfoData;

import java.util.ArrayList;
import java.util.List;

public class AppResponseData {
    public int total = 0;
    public List<AppInfoData> apps = new ArrayList<AppInfoData>();
    
    public void setContent(AppResponseData responseData) {
        if (responseData == null) {
            total = 0;
            apps.clear();
        }
        else {
            apps.clear();
            if (responseData.apps != null) {
                apps.addAll(responseData.apps);
            }
            total = responseData.total;
        }
    }
}
