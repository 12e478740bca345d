// Stand-in for the Twitter Kit logger interface (not the vendor's code).
package com.twitter.sdk.android.core;

public interface Logger {
    void d(String tag, String text);
}
