/*
 * Serializable result of a third-party login, holding the token pair and user behind getters, plus
 * public fields for the new-user flag, the party and the party's user data.
 */
package com.telvovex.data.response;

import com.telvovex.data.UserInfoData;

import java.io.Serializable;

/**
 * is_new_user is 1 for a new account; thirdPartyFlag is a ThirdPartyFlag ordinal; third_party_info
 * carries what the third party tells of the user (email).
 */
public class OAuthLoginCallbackResponseData implements Serializable {
    /**
     * A fixed serialVersionUID keeps saved forms readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The token fields and user have getters but no setters; nothing in this class assigns them.
     */
    private String access_token;
    private String access_token_secret;
    private UserInfoData user;
    public int is_new_user;
    public int thirdPartyFlag;
    public UserInfoData third_party_info;

    public String getAccess_token() {
        return access_token;
    }

    public String getAccess_token_secret() {
        return access_token_secret;
    }

    public UserInfoData getUser() {
        return user;
    }
}
