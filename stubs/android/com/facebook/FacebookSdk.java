// Stand-in for the Facebook SDK entry point (not the vendor's code). It keeps the application
// context and, for tests only, the account a sign-in hands back. Nobody is signed in unless a
// test calls setSignInAccount.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context sApplicationContext;
    private static volatile AccessToken sSignInToken;
    private static volatile String sSignInName;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context != null) {
            sApplicationContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }
    }

    public static synchronized boolean isInitialized() {
        return sApplicationContext != null;
    }

    /** Test hook: the account the next sign-in returns (null: the user cancels, as with no account). */
    public static void setSignInAccount(String token, String userId, String name) {
        if (token == null) {
            sSignInToken = null;
            sSignInName = null;
        } else {
            sSignInToken = new AccessToken(token, userId, null);
            sSignInName = name;
        }
    }

    /** The account a test handed to setSignInAccount, or null. */
    public static AccessToken getSignInToken() {
        return sSignInToken;
    }

    /** The profile name of the account behind a token, or null when the token is not known. */
    static String getProfileName(AccessToken token) {
        AccessToken signIn = sSignInToken;
        if (token == null || signIn == null || !signIn.getToken().equals(token.getToken())) {
            return null;
        }
        return sSignInName;
    }
}
