package com.branoro.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON text to objects with Gson, including generic types from a TypeToken.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * The object of the given type parsed from json, or null when json is empty or not of that
     * shape.
     */
    public static Object parseJsonToObject(String json, Type type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            L.e("GsonUtils", "parse " + json, e);
            return null;
        }
    }
}
