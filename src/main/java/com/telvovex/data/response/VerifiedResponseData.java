/*
 * Holds user entries with their total; setContent replaces the list with another instance's users
 * (a null list gives an empty one) and copies total, or resets both for null.
 */
package com.telvovex.data.response;

import com.telvovex.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

public class VerifiedResponseData {
    public int total = 0;
    public List<UserInfoData> users = new ArrayList<UserInfoData>();
    
    public void setContent(VerifiedResponseData responseData) {
        if (responseData == null) {
            total = 0;
            users.clear();
        }
        else {
            users.clear();
            if (responseData.users != null) {
                users.addAll(responseData.users);
            }
            total = responseData.total;
        }
    }
}
