/*
 * Friend list, created empty so isEmpty works without a null check, plus total.
 */
package com.telvovex.data.response;

import com.telvovex.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

public class FriendsResponseData {
    public List<UserInfoData> friends = new ArrayList<UserInfoData>();
    public int total;
}
