/*
 * Abstracts posting a string body to a URL, with or without headers, and reporting through a
 * ResponseCallback.
 */
package com.branoro.util;

import cz.msebera.android.httpclient.Header;

public interface IHandler {

    void post(String url, Header[] headers, String data, ResponseCallback callback);

    void post(String url, String data, ResponseCallback callback);

}
