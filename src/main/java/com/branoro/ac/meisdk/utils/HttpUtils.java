/*
 * Sends GET and JSON POST requests through one OkHttp client shared by every instance, and hands
 * each reply to the screen's callBack. get and post build the request with the session header.
 * enqueue hands the request to OkHttp and returns at once, and OkHttp's callback turns the reply
 * into a ResultModel. Results and errors reach the main thread through a shared Handler, where
 * isGone decides whether the callback still runs.
 */
package com.branoro.ac.meisdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branoro.ac.meisdk.common.DataBase;
import com.branoro.ac.meisdk.model.ResultModel;
import com.branoro.iot.sdk.BaseApi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the chat server for one screen. Replies are read as ResultModel. For errorCode "0"
 * asyncExecute runs first on the network thread; then onSucceed, onFailure (another code) or
 * onError (a failed exchange) runs on the main thread. A reply for an activity that has gone is dropped. When the system
 * property branoro.server is set (e.g. http://127.0.0.1:PORT), each request goes there, keeping
 * its path.
 */
public class HttpUtils {

    public interface callBack {
        void onError(String url, Exception ex);

        void onFailure(String url, ResultModel result);

        void onSucceed(String url, ResultModel result);

        /** Runs on the network thread before onSucceed (a successful reply only). */
        Object asyncExecute(String url, ResultModel result);
    }

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by every instance. A connect slower than 15 s, or a read that waits over 30 s, fails
     * the call with an IOException, and that IOException reaches onError.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final callBack mCallBack;

    public HttpUtils(Context context, callBack callBack) {
        this.mContext = context;
        this.mCallBack = callBack;
    }

    public boolean get(String url) {
        // A null or blank url such as "  " returns false, and no callback ever runs for it.
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        return enqueue(url, newRequest(url).get().build());
    }

    public boolean post(String url, String content) {
        // A null content is sent as an empty body with the JSON media type.
        return post(url, RequestBody.create(JSON, content == null ? "" : content));
    }

    public boolean post(String url, RequestBody body) {
        if (StringUtils.isEmpty(url) || body == null) {
            return false;
        }
        return enqueue(url, newRequest(url).post(body).build());
    }

    private Request.Builder newRequest(String url) {
        // The session is read when the request is built. A null or blank session sends no
        // sessionId header.
        Request.Builder b = new Request.Builder().url(BaseApi.resolveUrl(url));
        String session = DataBase.getInstance().getSession();
        if (StringUtils.isNotEmpty(session)) {
            b.header("sessionId", session);
        }
        return b;
    }

    /**
     * Returns true once OkHttp has queued the call, and the outcome arrives later through the
     * callbacks. False means queuing threw, and in that case onError is posted as well.
     */
    private boolean enqueue(final String url, Request request) {
        try {
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    deliverError(url, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    final ResultModel model;
                    try {
                        // The body is read in full before the finally block closes the response.
                        String body = response.body() == null ? "" : response.body().string();
                        // A non-2xx status becomes a model made from the status code and reason.
                        // That model is then routed by isSuccess, not sent to onError.
                        if (!response.isSuccessful()) {
                            model = ResultModel.error(String.valueOf(response.code()), response.message());
                        } else {
                            model = ResultModel.parse(body);
                        }
                    } catch (Exception e) {
                        deliverError(url, e);
                        return;
                    } finally {
                        response.close();
                    }
                    // asyncExecute runs on OkHttp's thread before the main-thread post, even if
                    // the activity has since finished. Its return value is ignored.
                    if (mCallBack != null && model.isSuccess()) {
                        mCallBack.asyncExecute(url, model);
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // This check happens when the posted task runs on the main thread. So
                            // an activity that finishes while the task waits in the queue still
                            // has the reply dropped.
                            if (mCallBack == null || isGone()) {
                                return;
                            }
                            if (model.isSuccess()) {
                                mCallBack.onSucceed(url, model);
                            } else {
                                mCallBack.onFailure(url, model);
                            }
                        }
                    });
                }
            });
            return true;
        } catch (Exception e) {
            deliverError(url, e);
            return false;
        }
    }

    private void deliverError(final String url, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null && !isGone()) {
                    mCallBack.onError(url, e);
                }
            }
        });
    }

    private boolean isGone() {
        // An application or service context never counts as gone.
        return mContext instanceof Activity && ((Activity) mContext).isFinishing();
    }
}
