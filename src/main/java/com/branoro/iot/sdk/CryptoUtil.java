package com.branoro.iot.sdk;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and ciphers of the SDK. Text keys are turned into AES-128 keys by taking the first 16
 * bytes of their SHA-256 digest, IV texts by their MD5 digest. Cipher text is lower-case hex.
 * <ul>
 * <li>digest(s): SHA-256 hex; hash(s): MD5 hex; hash(s, key): HMAC-MD5 hex.</li>
 * <li>encrypt(data, key) / decryptMessage(hex, key): AES/ECB/PKCS5Padding.</li>
 * <li>encrypt(data, key, iv) / decryptSn(hex, key, iv): AES/CBC/PKCS5Padding.</li>
 * <li>toDeviceId(sn, key, param): HMAC-SHA256 of the serial under key+param, first 16 bytes in hex.</li>
 * </ul>
 * Null input gives null; a text that cannot be decrypted gives null.
 */
public class CryptoUtil {

    private CryptoUtil() {
    }

    public static String digest(String data) {
        if (data == null) {
            return null;
        }
        return toHex(messageDigest("SHA-256", data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String hash(String data) {
        if (data == null) {
            return null;
        }
        return toHex(messageDigest("MD5", data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String hash(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return toHex(mac("HmacMD5", key, data));
    }

    public static String encrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key));
            return toHex(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES not available", e);
        }
    }

    public static String encrypt(String data, String key, String iv) {
        if (data == null || key == null || iv == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), ivSpec(iv));
            return toHex(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES not available", e);
        }
    }

    /**
     * Decrypts a text made by {@link #encrypt(String, String)}.
     */
    public static String decryptMessage(String hex, String key) {
        if (hex == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key));
            return new String(cipher.doFinal(fromHex(hex)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.warn("CryptoUtil", "Cannot decrypt message: " + e);
            return null;
        }
    }

    /**
     * Decrypts a serial number made by {@link #encrypt(String, String, String)}.
     */
    public static String decryptSn(String hex, String key, String iv) {
        if (hex == null || key == null || iv == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key), ivSpec(iv));
            return new String(cipher.doFinal(fromHex(hex)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.warn("CryptoUtil", "Cannot decrypt sn: " + e);
            return null;
        }
    }

    /**
     * Local device id of a serial number: the same serial, key and param always give the same id.
     */
    public static String toDeviceId(String sn, String key, String param) {
        if (sn == null) {
            return null;
        }
        String k = (key == null ? "" : key) + (param == null ? "" : param);
        return toHex(Arrays.copyOf(mac("HmacSHA256", k.isEmpty() ? "-" : k, sn), 16));
    }

    private static SecretKeySpec aesKey(String key) {
        return new SecretKeySpec(Arrays.copyOf(messageDigest("SHA-256", key.getBytes(StandardCharsets.UTF_8)), 16),
                "AES");
    }

    private static IvParameterSpec ivSpec(String iv) {
        return new IvParameterSpec(messageDigest("MD5", iv.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] messageDigest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(algorithm + " not available", e);
        }
    }

    private static byte[] mac(String algorithm, String key, String data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(algorithm + " not available", e);
        }
    }

    private static String toHex(byte[] bytes) {
        return ByteUtils.bytesToHex(bytes);
    }

    private static byte[] fromHex(String hex) {
        byte[] out = ByteUtils.hexToBytes(hex);
        if (out == null) {
            throw new IllegalArgumentException("not hex");
        }
        return out;
    }
}
