/*
 * Runs a key agreement with a device over an already connected TCP socket and records the agreed
 * key for that socket. The two entry points differ only in how they build the request.
 * doKeyAgreeWifi encrypts 32 fresh random bytes with a key derived from SSID, password and the
 * device's Wi-Fi key, while doKeyAgree encrypts the device token. Both hand the request to
 * getKeyTcp, which writes it, reads a 72-byte reply, decodes it with SstMessageDecoder and returns
 * the key as hex. getKeyTcp maps every failure to an SstException code. On success the key is
 * saved in the KeyStore singleton under the socket.
 */
package com.branoro.iot.sdk;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Arrays;

public class SstTcpKeyAgreement {
    public KeyCipher keyCipher = new KeyCipher();

    public String doKeyAgreeWifi(WifiKeyParams wifiKeyParams, DeviceInfo deviceInfo, SstTcpSocket tcpSocket) throws SstException {
        // deviceInfo must be non-null, because its Wi-Fi key is read before any check. A missing
        // SSID, password or decoded Wi-Fi key returns null before anything is sent.
        byte[] k1 = ByteUtils.hexToBytes(deviceInfo.getWifiKey());
        if (wifiKeyParams == null || wifiKeyParams.getSsid() == null
                || wifiKeyParams.getPassword() == null || k1 == null) {
            return null;
        }

        String k = keyCipher.deriveKey(wifiKeyParams.getSsid(), wifiKeyParams.getPassword(), k1);
        Logger.debug("doKeyAgree wifi String k derived");
        byte[] input = new byte[32];
        new SecureRandom().nextBytes(input);
        // The same random bytes are sent encrypted and also passed as k1 for decoding the reply,
        // whereas doKeyAgree decodes with the device key.
        String srvKey = getKeyTcp(keyCipher.encryptWithKey(input, k), input, tcpSocket, deviceInfo);
        // Reached only when getKeyTcp returned, since its failures are thrown; the key is stored
        // under this socket.
        KeyStore.getInstance().save(tcpSocket, srvKey);
        Logger.info("sstwzs", "doKeyAgree wifi key agreed");
        return srvKey;
    }

    public String doKeyAgree(DeviceInfo deviceInfo, SstTcpSocket tcpSocket) throws SstException {
        if (deviceInfo == null) {
            Logger.error("device is null");
            return null;
        }

        String token = deviceInfo.getToken();
        if (token == null) {
            Logger.error("Token is null");
            return null;
        }
        byte[] k1  = ByteUtils.hexToBytes(deviceInfo.getKey());
        Logger.debug(" sstwzs", "doKeyAgree "
                + " ip:" + deviceInfo.getIp()
                + " udpid:" + deviceInfo.getUdpId()
        );
        // A null encryption result ends the agreement with null before anything is written to the
        // socket.
        byte[] data = keyCipher.encryptToken(ByteUtils.hexToBytes(token));
        if (data == null) {
            return null;
        }
        String srvKey = getKeyTcp(data, k1, tcpSocket, deviceInfo);
        KeyStore.getInstance().save(tcpSocket, srvKey);
        return srvKey;
    }

    /**
     * 发送数据后读取72字节的应答并解析出密钥；失败时按错误类型抛出 SstException。
     */
    public final String getKeyTcp(byte[] data, byte[] k1, SstTcpSocket tcpSocket, DeviceInfo deviceInfo) throws SstException {
        byte[] responseData = null;
        try {
            int len = 0;
            tcpSocket.getOutputStream().write(data);
            // The 5 s timeout is set after the write, so it bounds only the reads below. An
            // expired read surfaces as code 113.
            tcpSocket.setSoTimeout(5000);
            Logger.verbose("getKeyTcp 0 start tcpSocket:" + tcpSocket);
            Logger.verbose("getKeyTcp data" + HexUtils.toHexString(data));
            // The buffer holds 128 bytes, but at most 72 are read into it.
            byte[] respKeyData = new byte[128];
            // The reply may come in several segments: read until all 72 bytes are in or the
            // stream ends.
            int n;
            while (len < 72 && (n = tcpSocket.getInputStream().read(respKeyData, len, 72 - len)) > 0) {
                len += n;
            }
            Logger.info("sstwzs", "getKeyTcp 1 "
                    + " len:" + len);
            // Fewer than 72 bytes means the stream ended early. This SstException is itself caught
            // below, so the caller gets code 11 after a 3 s pause.
            if (len < 72) {
                throw new SstException(11);
            }
            // len is exactly 72 here, so the copy hands the decoder just the reply, together with
            // k1.
            responseData = new SstMessageDecoder().decode(Arrays.copyOfRange(respKeyData, 0, len), deviceInfo, tcpSocket, k1);
            return ByteUtils.bytesToHex(responseData);
        } catch (SocketException e) {
            mySleep();
            Logger.error("getKeyTcp KEYAGREEMENT_FAIL tcpSocket:" + tcpSocket);
            throw new SstException(11);
        } catch (IOException e) {
            // An SstException reaching this branch pauses 3 s and is rethrown as a new exception
            // with the same code.
            if (e instanceof SstException) {
                SstException se = (SstException) e;
                Logger.error("getKeyTcp SstException："
                        + se.getCode() + " tcpSocket:" + tcpSocket);
                mySleep();
                throw new SstException(se.getCode());
            } else if (e instanceof SocketTimeoutException) {
                Logger.error("getKeyTcp RECVTIMEOUT tcpSocket:" + tcpSocket);
                throw new SstException(113);
            } else {
                Logger.error("Write or Read failed in SstTcpKeyAgreement" + e);
                throw new SstException(111);
            }
        }
    }

    /**
     * Blocks the calling thread for 3 s before an error is rethrown. An interruption ends the
     * pause early and is only printed.
     */
    public final void mySleep() {
        Logger.verbose("mySleep 3000");
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
