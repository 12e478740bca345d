package com.branoro.iot.sdk;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ciphers of the LAN key agreement: AES-256 (ECB, blocks of 16 bytes) under SHA-256 derived
 * keys.
 */
public class KeyCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The key (hex) derived from the Wi-Fi SSID, its password and the device's Wi-Fi key. */
    public String deriveKey(String ssid, String password, byte[] k1) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(ssid.getBytes(UTF8));
            digest.update((byte) 0);
            digest.update(password.getBytes(UTF8));
            digest.update((byte) 0);
            digest.update(k1);
            return ByteUtils.bytesToHex(digest.digest());
        } catch (GeneralSecurityException e) {
            Logger.error("Derive key failed: " + e);
            return null;
        }
    }

    /** The data (a multiple of 16 bytes) encrypted with the key given as hex. */
    public byte[] encryptWithKey(byte[] data, String k) {
        return aes(Cipher.ENCRYPT_MODE, data, ByteUtils.hexToBytes(k));
    }

    /**
     * The device token encrypted for sending: with the SHA-256 of the app key of the session as
     * key. Null when there is no app key or the token is not a multiple of 16 bytes.
     */
    public byte[] encryptToken(byte[] token) {
        String appKey = Session.getInstance().getAppKey();
        if (appKey == null || token == null) {
            return null;
        }
        return aes(Cipher.ENCRYPT_MODE, token, sha256(appKey.getBytes(UTF8)));
    }

    /** The data (a multiple of 16 bytes) decrypted with a key of 16, 24 or 32 bytes. */
    public byte[] decrypt(byte[] data, byte[] key) {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        if (data == null || key == null || data.length % 16 != 0) {
            return null;
        }
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            key = sha256(key);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            Logger.error("AES failed: " + e);
            return null;
        }
    }
}
