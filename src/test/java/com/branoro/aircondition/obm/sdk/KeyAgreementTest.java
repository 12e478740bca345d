package com.branoro.aircondition.obm.sdk;

import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.iot.sdk.DeviceInfo;
import com.branoro.iot.sdk.Session;
import com.branoro.iot.sdk.SstTcpKeyAgreement;
import com.branoro.iot.sdk.SstTcpSocket;
import com.branoro.iot.sdk.WifiKeyParams;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static com.branoro.iot.sdk.ByteUtils.bytesToHex;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The SDK's LAN key agreement, by the appliance's token and by the home Wi-Fi, with a loopback appliance. */
public class KeyAgreementTest extends CloudTestBase {

    @Test
    public void keyIsAgreedByTokenAndByWifi() throws Exception {
        ServerSocket lan = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        System.setProperty("branoro.lan", "127.0.0.1");
        byte[] token = random(32), key = random(32), wifiKey = random(16);
        DeviceInfo device = new DeviceInfo("127.0.0.1", "udp-1", bytesToHex(token), bytesToHex(key), bytesToHex(wifiKey));
        SstTcpKeyAgreement agreement = new SstTcpKeyAgreement();

        // the appliance finds its token sent under the app key and answers under its key
        byte[] appKey = sha256(Session.getInstance().getAppKey().getBytes(UTF_8));
        Future<byte[]> session = appliance(lan, sent -> {
            assertArrayEquals(token, aes(Cipher.DECRYPT_MODE, appKey, sent));
            return key;
        });
        String agreed = agreement.doKeyAgree(device, new SstTcpSocket("SN-1", lan.getLocalPort()));
        assertEquals(bytesToHex(session.get()), agreed);

        // the appliance knows the home Wi-Fi: the app's random bytes sent under it are the answer's key
        byte[] wifi = sha256(concat("Home\0secret12\0".getBytes(UTF_8), wifiKey));
        session = appliance(lan, sent -> aes(Cipher.DECRYPT_MODE, wifi, sent));
        agreed = agreement.doKeyAgreeWifi(new WifiKeyParams("Home", "secret12"), device,
                new SstTcpSocket("SN-1", lan.getLocalPort()));
        assertEquals(bytesToHex(session.get()), agreed);
        lan.close();
    }

    private interface AnswerKey {
        byte[] of(byte[] sent) throws Exception;
    }

    /**
     * The appliance's side of one agreement, as the SDK's code implies: it reads the 32 bytes the
     * app sends and answers a new session key under the key it learns from them, with the
     * session key's SHA-256, behind the 8-byte header.
     */
    private static Future<byte[]> appliance(ServerSocket lan, AnswerKey answerKey) {
        return Executors.newSingleThreadExecutor().submit(() -> {
            try (Socket s = lan.accept()) {
                byte[] sent = new byte[32];
                new DataInputStream(s.getInputStream()).readFully(sent);
                byte[] session = random(32);
                byte[] header = {(byte) 0x83, 0x70, 0, 64, 0x20, 0, 0, 0};
                s.getOutputStream().write(concat(concat(header, aes(Cipher.ENCRYPT_MODE, answerKey.of(sent), session)),
                        sha256(session)));
                return session;
            }
        });
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(a, 0, a.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }
}
