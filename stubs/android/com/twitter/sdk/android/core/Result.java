// Stand-in for the Twitter Kit result holder (not the vendor's code).
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
