package com.branoro.iot.sdk;

import com.alibaba.fastjson.JSON;

/**
 * The type the "result" of an answer is read into. Response classes keep their values in public
 * fields named as in the JSON. Void means the result is not read.
 */
public class ResponseType<T> {

    private final Class<T> type;

    public ResponseType(Class<T> type) {
        this.type = type;
    }

    /**
     * @param resultJson the JSON text of the answer's "result", may be null
     */
    public T parse(String resultJson) {
        if (type == null || type == Void.class || resultJson == null || resultJson.isEmpty()
                || "null".equals(resultJson)) {
            return null;
        }
        if (type == String.class) {
            return type.cast(resultJson);
        }
        return JSON.parseObject(resultJson, type);
    }
}
