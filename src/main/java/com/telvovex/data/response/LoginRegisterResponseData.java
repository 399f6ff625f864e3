/*
 * Holds an access token pair and the UserInfoData it belongs to.
 */
package com.telvovex.data.response;

import com.telvovex.data.UserInfoData;

public class LoginRegisterResponseData {
    public String access_token;
    public String access_token_secret;
    public UserInfoData user;
}
