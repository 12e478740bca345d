// Stand-in for the Twitter Kit entry point (not the vendor's code). It keeps the configuration
// and, for tests only, the session a sign-in hands back. Nobody is signed in unless a test calls
// setSignInSession.
package com.twitter.sdk.android.core;

public class Twitter {

    private static volatile Twitter sInstance;
    private static volatile TwitterSession sSignInSession;

    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
        sInstance = new Twitter();
        if (config.logger != null && config.debug) {
            config.logger.d("Twitter", "initialized");
        }
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    /** Test hook: the session the next sign-in returns (null: the sign-in is cancelled). */
    public static void setSignInSession(TwitterSession session) {
        sSignInSession = session;
    }

    public static TwitterSession getSignInSession() {
        return sSignInSession;
    }
}
