/*
 * Sends JSON text as a POST body through one shared loopj SyncHttpClient and hands the outcome to
 * a ResponseCallback. SyncHttpClient runs each request on the calling thread, so post returns only
 * after one of the handler methods below has run. A JSON object reply goes to receiveMessage in
 * its string form. Failure replies and exceptions thrown while building or sending the request go
 * to onError.
 */
package com.branoro.util;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetUtils implements IHandler {

    /**
     * One client, shared by both post overloads and kept for the life of the singleton.
     */
    SyncHttpClient syncClient;

    private static NetUtils instance;
    private Context context;

    /**
     * Lazily creates the single instance. The Context given on the first call is the one kept;
     * Context arguments on later calls are ignored.
     */
    public static NetUtils getInstance(Context context) {
        if (instance == null) {
            instance = new NetUtils(context);
        }
        return instance;
    }

    private NetUtils(Context context) {
        this.context = context;
        syncClient = new SyncHttpClient();
        initClient();
    }


    private void initClient() {
    }

    @Override
    public void post(final String url, final String data, final ResponseCallback callback) {
        try {
            // getBytes with a charset name throws a checked exception, which the catch below turns
            // into onError. A null data string also ends there, through a NullPointerException.
            ByteArrayEntity entity = new ByteArrayEntity(data.getBytes("UTF-8"));
            L.i("postData", "url = " + url + " json = " + data);
            syncClient.post(context, url, entity, "application/json", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    L.i("receiveData", "onSuccess" + response.toString());
                    super.onSuccess(statusCode, headers, response);
                    // Only the JSONObject success overload is overridden, so a success reply
                    // parsed as another JSON type is not passed on to the callback by this
                    // handler.
                    callback.receiveMessage(response.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    L.i("receiveData", "onFailure"+statusCode+"   "+throwable);
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // The raw reply text is forwarded unchanged as the error.
                    callback.onError(responseString);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Prefers the JSON error body. Without one it sends the throwable's toString,
                    // or the text "null" when the throwable is null too.
                    callback.onError(errorResponse != null ? errorResponse.toString() : String.valueOf(throwable));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    callback.onError(errorResponse != null ? errorResponse.toString() : String.valueOf(throwable));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            L.i("postData", "Exception = " + e.getMessage());
            // getMessage can be null, so onError may be called with null here.
            callback.onError(e.getMessage());
        }
    }

    /**
     * Same flow as the overload above, except that the given headers are sent with the request.
     */
    @Override
    public void post(final String url, final Header[] headers, final String data,
                                  final ResponseCallback callback) {
        try {
            ByteArrayEntity entity = new ByteArrayEntity(data.getBytes("UTF-8"));

            L.i("postData", "url = " + url + " json = " + data);
            syncClient.post(context, url, headers, entity,"application/json",
                    new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    L.i("receiveData", "onSuccess" + response.toString());
                    super.onSuccess(statusCode, headers, response);
                    callback.receiveMessage(response.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    L.i("receiveData", "onFailure"+statusCode+"   "+throwable);
                    super.onFailure(statusCode, headers, responseString, throwable);
                    callback.onError(responseString);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    callback.onError(errorResponse != null ? errorResponse.toString() : String.valueOf(throwable));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    callback.onError(errorResponse != null ? errorResponse.toString() : String.valueOf(throwable));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            L.i("postData", "Exception = " + e.getMessage());
            callback.onError(e.getMessage());
        }
    }


}
