package com.branoro.iot.sdk;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request to the cloud: the base URL, the path and the parameters. Text parameters go as a
 * form; when a file parameter is present the request goes as multipart/form-data. Adding a key a
 * second time replaces its value; a null value is not sent.
 */
public class ApiRequest {

    private final String baseUrl;
    private final String path;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();
    private String signKey;

    public ApiRequest(String baseUrl, String path) {
        this.baseUrl = baseUrl;
        this.path = path;
    }

    public void addParam(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        params.put(key, value);
    }

    public void addParam(String key, File file) {
        if (key == null || file == null) {
            return;
        }
        files.put(key, file);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public boolean isMultipart() {
        return !files.isEmpty();
    }

    public String getPath() {
        return path;
    }

    /**
     * @return the address the request goes to: base URL and path, redirected by the
     * "branoro.server" system property when that is set
     */
    public String getUrl() {
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        String p = path.startsWith("/") ? path.substring(1) : path;
        return BaseApi.resolveUrl(base + p);
    }

    /**
     * Key the request is signed with (see {@link #sign()}); null leaves it unsigned.
     */
    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    /**
     * Adds "sign": the SHA-256 digest of the path, "?", the text parameters sorted by name as
     * k=v joined with "&", and the sign key.
     */
    public void sign() {
        if (signKey == null) {
            return;
        }
        params.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        params.put("sign", CryptoUtil.digest(path + "?" + sb + signKey));
    }

    @Override
    public String toString() {
        return "ApiRequest{path='" + path + "', params=" + params.keySet() + ", files=" + files.keySet() + "}";
    }
}
