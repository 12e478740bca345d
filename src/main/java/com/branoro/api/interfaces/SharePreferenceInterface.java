package com.branoro.api.interfaces;

/**
 * Key/value store for objects that outlive the app process.
 */
public interface SharePreferenceInterface {

    /**
     * Stores value (Serializable) under key; a null value removes the key.
     */
    void updateObject(String key, Object value);

    /**
     * The object stored under key, or null.
     */
    Object getObject(String key);
}
