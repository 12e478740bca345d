// Stand-in for the Facebook SDK access token (not the vendor's code): a token string, the user
// id it belongs to and its expiry; the current token is the one the last sign-in gave.
package com.facebook;

import java.util.Date;

public final class AccessToken {

    private static volatile AccessToken sCurrent;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }
}
