/*
 * Sends one ApiRequest over HttpURLConnection and turns the answer into an ApiResponse, which is
 * also kept in the inherited response field. execute picks the thread: with a listener, perform
 * runs on the background executor and the outcome is posted to the main thread through one shared
 * Handler; without one, perform runs inline unless the caller is on the main thread. perform signs
 * the request and sends its parameters as a GET query, a url-encoded form or a multipart body. It
 * maps I/O failures, non-2xx statuses and unreadable JSON to the SDK's negative codes; parse reads
 * errorCode, msg and result from a 2xx body.
 */
package com.branoro.iot.sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * Sends an {@link ApiRequest} over HTTP and reads the answer
 * {@code {"errorCode": 0, "msg": "...", "result": {...}}} into an {@link ApiResponse}.
 * <ul>
 * <li>{@code execute(listener)}: sent on a background thread, the listener is called on the main
 * thread.</li>
 * <li>{@code execute(null)} on a background thread: sent at once; the response is in the returned
 * call.</li>
 * <li>{@code execute(null)} on the main thread: sent on a background thread without waiting (the
 * main thread never does network I/O); nobody is told the outcome.</li>
 * </ul>
 */
public class ApiCall<T> extends ApiCall2<T> {

    /**
     * In milliseconds: 15 s to connect and 20 s of silence allowed while reading the answer.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * Shared by every call and created on first use by getMainHandler.
     */
    private static Handler mainHandler;

    public ApiCall(ApiRequest request, ResponseType<T> responseType, String method) {
        super(request, responseType, method);
    }

    public ApiCall2<T> execute(final ResponseListener<T> listener) {
        if (listener == null) {
            if (isMainThread()) {
                ExecutorFactory.getBackgroundExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        perform();
                    }
                });
            } else {
                perform();
            }
            // When perform was handed to the executor, getResponse on the returned call stays null
            // until it finishes.
            return this;
        }
        ExecutorFactory.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final ApiResponse<T> result = perform();
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 0 reaches onSuccess; transport, HTTP and parse codes all go to
                        // onFailure.
                        if (result.isSuccess()) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailure(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    private static boolean isMainThread() {
        // A thread without a Looper gives null here and so never counts as the main thread.
        return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Synchronized so two calls finishing at once cannot each create a Handler.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Sends the request on the calling thread and keeps the outcome.
     */
    public ApiResponse<T> perform() {
        ApiResponse<T> result;
        HttpURLConnection conn = null;
        String url = null;
        try {
            // Signing comes first so that "sign" is already in the params read below for the
            // query, form or multipart body.
            request.sign();
            url = request.getUrl();
            Logger.debug("ApiCall", method + " " + url + " " + request);
            // A null method means POST, and any case is accepted, so "get" sends GET.
            String httpMethod = method == null ? "POST" : method.toUpperCase();
            boolean get = "GET".equals(httpMethod);
            // Only GET puts the parameters in the URL; for other methods the query is empty and
            // the URL stays as getUrl returned it.
            String query = get ? formBody(request.getParams()) : "";
            conn = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod(httpMethod);
            if (!get) {
                conn.setDoOutput(true);
                if (request.isMultipart()) {
                    writeMultipart(conn);
                } else {
                    byte[] body = formBody(request.getParams()).getBytes("UTF-8");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // The form's byte length is known beforehand, so the body is streamed with a
                    // fixed Content-Length.
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            // From 400 on, the body is in the error stream, which can be null; body is then null.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? null : readAll(in);
            // Any non-2xx status, e.g. 404 or 302, becomes CODE_HTTP_ERROR with the status and raw
            // body kept, and parse is skipped.
            if (status < 200 || status >= 300) {
                result = new ApiResponse<T>(ApiConstants.CODE_HTTP_ERROR, "HTTP " + status, null, body, status);
            } else {
                result = parse(body, status);
            }
        } catch (IOException e) {
            Logger.warn("ApiCall", "Request " + url + " failed: " + e);
            result = new ApiResponse<T>(ApiConstants.CODE_NETWORK_ERROR, "Network error: " + e.getMessage(), null,
                    null, 0);
        } catch (RuntimeException e) {
            Logger.warn("ApiCall", "Request " + url + " failed: " + e);
            result = new ApiResponse<T>(ApiConstants.CODE_NETWORK_ERROR, "Request error: " + e, null, null, 0);
        } finally {
            // conn stays null when the failure came before openConnection.
            if (conn != null) {
                conn.disconnect();
            }
        }
        Logger.debug("ApiCall", "Response of " + request.getPath() + ": code=" + result.getCode());
        // The volatile field lets a thread other than the sender read the finished response.
        response = result;
        return result;
    }

    /**
     * Every failure here returns CODE_PARSE_ERROR with the raw body and status, so callers can
     * still inspect what arrived.
     */
    private ApiResponse<T> parse(String body, int status) {
        JSONObject json;
        try {
            json = JSON.parseObject(body);
        } catch (RuntimeException e) {
            return new ApiResponse<T>(ApiConstants.CODE_PARSE_ERROR, "Unreadable answer", null, body, status);
        }
        if (json == null) {
            return new ApiResponse<T>(ApiConstants.CODE_PARSE_ERROR, "Empty answer", null, body, status);
        }
        int code;
        try {
            Object codeValue = json.get("errorCode");
            // A missing errorCode counts as success; the value is read as trimmed text, so " 12 "
            // gives 12 and "abc" gives a parse error.
            code = codeValue == null ? ApiConstants.CODE_SUCCESS : Integer.parseInt(String.valueOf(codeValue).trim());
        } catch (NumberFormatException e) {
            return new ApiResponse<T>(ApiConstants.CODE_PARSE_ERROR, "Unreadable error code", null, body, status);
        }
        String msg = json.getString("msg");
        T data = null;
        // data is parsed only on success; for server error codes it stays null while code and msg
        // are passed on.
        if (code == ApiConstants.CODE_SUCCESS) {
            Object result = json.get("result");
            try {
                // A string result is handed over as is; an object or array is written back to JSON
                // text first, and a missing result becomes null.
                data = responseType.parse(result == null ? null
                        : (result instanceof String ? (String) result : JSON.toJSONString(result)));
            } catch (RuntimeException e) {
                Logger.warn("ApiCall", "Result of " + request.getPath() + " unreadable: " + e);
                return new ApiResponse<T>(ApiConstants.CODE_PARSE_ERROR, "Unreadable result", null, body, status);
            }
        }
        return new ApiResponse<T>(code, msg, data, body, status);
    }

    /**
     * Entries are joined in map order, both sides URL-encoded as UTF-8; {a="x y", b="1"} gives
     * "a=x+y&b=1" and an empty map gives "".
     */
    private static String formBody(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private void writeMultipart(HttpURLConnection conn) throws IOException {
        // A random UUID with its dashes removed keeps the boundary unlikely to occur inside a
        // file's bytes.
        String boundary = "----sdk" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Chunked mode is used because the total size of the files is not computed beforehand.
        conn.setChunkedStreamingMode(8192);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // All text fields are written before any file part, each opened by the boundary line.
        for (Map.Entry<String, String> e : request.getParams().entrySet()) {
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
            out.write(e.getValue().getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> e : request.getFiles().entrySet()) {
            File file = e.getValue();
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + file.getName()
                    + "\"\r\n").getBytes("UTF-8"));
            out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of file, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary with trailing "--" ends the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    /**
     * Decodes the whole stream as UTF-8 and closes it even when reading fails.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
