package com.branoro.cloud;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * The cloud's side of the SDK's digests and ciphers (the scheme of com.branoro.iot.sdk.CryptoUtil):
 * digest = SHA-256 hex, hash = MD5 hex; a text key becomes an AES-128 key as the first 16 bytes of
 * its SHA-256, an IV text becomes the MD5 of it; cipher text is lower-case hex. ECB for
 * encrypt(data, key), CBC for encrypt(data, key, iv).
 */
final class CloudCrypto {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CloudCrypto() {
    }

    static String digest(String data) {
        return data == null ? null : hex(md("SHA-256", data.getBytes(StandardCharsets.UTF_8)));
    }

    static String hash(String data) {
        return data == null ? null : hex(md("MD5", data.getBytes(StandardCharsets.UTF_8)));
    }

    static String sha256(byte[] data) {
        return hex(md("SHA-256", data));
    }

    /** AES/ECB, as CryptoUtil.encrypt(data, key) makes it. Null when it cannot be read. */
    static String decryptEcb(String hex, String key) {
        return crypt(hex, key, null, false);
    }

    /** AES/CBC, as CryptoUtil.encrypt(data, key, iv) makes it. Null when it cannot be read. */
    static String decryptCbc(String hex, String key, String iv) {
        return crypt(hex, key, iv, false);
    }

    /** AES/CBC, read by CryptoUtil.decryptSn(hex, key, iv). */
    static String encryptCbc(String data, String key, String iv) {
        return crypt(data, key, iv, true);
    }

    /** AES/ECB, as CryptoUtil.encrypt(data, key) makes it. */
    static String encryptEcb(String data, String key) {
        return crypt(data, key, null, true);
    }

    /** HMAC-MD5 hex of data under key, as CryptoUtil.hash(data, key) makes it. */
    static String hmacMd5(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HmacMD5", e);
        }
    }

    /** Random lower-case hex of the given number of bytes. */
    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    /** AES/ECB without padding under a key of 16, 24 or 32 bytes, as the SDK's LAN key agreement uses it. */
    static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES", e);
        }
    }

    private static String crypt(String text, String key, String iv, boolean encrypt) {
        if (text == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(iv == null ? "AES/ECB/PKCS5Padding" : "AES/CBC/PKCS5Padding");
            SecretKeySpec k = new SecretKeySpec(Arrays.copyOf(md("SHA-256", key.getBytes(StandardCharsets.UTF_8)), 16),
                    "AES");
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (iv == null) {
                cipher.init(mode, k);
            } else {
                cipher.init(mode, k, new IvParameterSpec(md("MD5", iv.getBytes(StandardCharsets.UTF_8))));
            }
            if (encrypt) {
                return hex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(unhex(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    static byte[] md(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(algorithm, e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    static byte[] unhex(String hex) {
        String h = hex.trim();
        if (h.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[h.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(h.charAt(2 * i), 16);
            int lo = Character.digit(h.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
