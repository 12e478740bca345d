/*
 * Holds one session key per device connection in a single shared map whose access is synchronized.
 */
package com.branoro.iot.sdk;

import java.net.Socket;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The session keys agreed with devices, one per open connection.
 */
public class KeyStore {

    private static final KeyStore INSTANCE = new KeyStore();

    /**
     * WeakHashMap drops an entry once its socket is no longer strongly referenced anywhere else.
     */
    private final Map<Socket, String> keys = new WeakHashMap<>();

    public static KeyStore getInstance() {
        return INSTANCE;
    }

    public synchronized void save(SstTcpSocket socket, String key) {
        if (socket != null) {
            keys.put(socket, key);
        }
    }
}
