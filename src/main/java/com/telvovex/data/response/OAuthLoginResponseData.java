/*
 * Read-only pair of URLs; the class has getters but never assigns the fields.
 */
package com.telvovex.data.response;

/**
 * The page to authorize at, and the URL it leads back to when done.
 */
public class OAuthLoginResponseData {
    private String authorize_url;
    private String callback_url;

    public String getAuthorize_url() {
        return authorize_url;
    }

    public String getCallback_url() {
        return callback_url;
    }
}
