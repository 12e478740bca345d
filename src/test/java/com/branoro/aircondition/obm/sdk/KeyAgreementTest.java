/*
 * Runs the SDK's SstTcpKeyAgreement against unboxed simulated appliances from the cloud's
 * appliance set, after startLan. Each test builds a DeviceInfo from the appliance's own sn, token,
 * key and wifiKey and compares the agreed key with the appliance's sessionKey. The key is agreed
 * with the token on the AP port, then after the appliance is handed the home Wi-Fi and moves to a
 * port of its own, then through a relay that splits the answer. A last test passes the wrong token
 * and expects an SstException.
 */
package com.branoro.aircondition.obm.sdk;

import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.cloud.Appliances;
import com.branoro.cloud.SimAppliance;
import com.branoro.iot.sdk.DeviceInfo;
import com.branoro.iot.sdk.DeviceStateData;
import com.branoro.iot.sdk.LanAddress;
import com.branoro.iot.sdk.SstException;
import com.branoro.iot.sdk.SstTcpKeyAgreement;
import com.branoro.iot.sdk.SstTcpSocket;
import com.branoro.iot.sdk.WifiKeyParams;

import org.junit.Test;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** The SDK's LAN key agreement, by the appliance's token and by the home Wi-Fi, with a simulated appliance. */
public class KeyAgreementTest extends CloudTestBase {

    @Test
    public void keyIsAgreedByTokenAndByWifi() throws Exception {
        startLan();
        SimAppliance ac = cloud.appliances.unboxed("0xAC", "SN-AC-K1");
        // The DeviceInfo carries the appliance's own secrets, so both sides should derive the same
        // session key.
        DeviceInfo device = new DeviceInfo("127.0.0.1", ac.sn, ac.token, ac.key, ac.wifiKey);
        SstTcpKeyAgreement agreement = new SstTcpKeyAgreement();

        // The socket is opened on the AP port that an unboxed appliance listens on.
        String agreed = agreement.doKeyAgree(device, new SstTcpSocket(ac.sn, Appliances.AP_PORT));
        assertNotNull(agreed);
        assertEquals(ac.sessionKey, agreed);

        // AP mode hands the appliance the home Wi-Fi, then it joins the LAN on a port of its own
        try (SstTcpSocket ap = new SstTcpSocket(ac.sn, Appliances.AP_PORT)) {
            ap.getOutputStream().write(new DeviceStateData((byte) 0x20,
                    "{\"ssid\":\"Home\",\"password\":\"secret12\"}".getBytes(UTF_8)).toBytes());
            // The appliance's reply frame is read before the socket closes.
            assertNotNull(ap.readFrame());
        }
        // The appliance counts as having joined the LAN once it runs again on a port other than
        // AP_PORT.
        waitUntil(() -> ac.isRunning() && ac.port() != Appliances.AP_PORT);
        // The Wi-Fi agreement is given the same SSID and password that were sent in the AP frame
        // above.
        agreed = agreement.doKeyAgreeWifi(new WifiKeyParams("Home", "secret12"), device,
                new SstTcpSocket(ac.sn, ac.port()));
        assertEquals(ac.sessionKey, agreed);
    }

    @Test
    public void keyAnswerInTwoSegmentsIsAgreed() throws Exception {
        startLan();
        SimAppliance ac = cloud.appliances.unboxed("0xAC", "SN-AC-K3");
        String host = LanAddress.getHost();
        DeviceInfo device = new DeviceInfo(host, ac.sn, ac.token, ac.key, ac.wifiKey);
        // a relay on the LAN hands the appliance's 72-byte answer on in two segments
        try (ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName(host))) {
            new Thread(() -> {
                try (Socket app = relay.accept(); Socket appliance = new Socket(host, Appliances.AP_PORT)) {
                    // The relay reads exactly 32 request bytes and 72 answer bytes, so readFully
                    // blocks until each is complete.
                    byte[] request = new byte[32];
                    byte[] answer = new byte[72];
                    new DataInputStream(app.getInputStream()).readFully(request);
                    appliance.getOutputStream().write(request);
                    new DataInputStream(appliance.getInputStream()).readFully(answer);
                    // The first 8 bytes go out, then after 200 ms the remaining 64 (8 + 64 = 72),
                    // so the SDK's read must keep going past the first segment.
                    app.getOutputStream().write(answer, 0, 8);
                    Thread.sleep(200);
                    app.getOutputStream().write(answer, 8, 64);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            String agreed = new SstTcpKeyAgreement().doKeyAgree(device, new SstTcpSocket(ac.sn, relay.getLocalPort()));
            assertEquals(ac.sessionKey, agreed);
        }
    }

    @Test
    public void requestTheApplianceCannotReadGetsNoKey() throws Exception {
        startLan();
        SimAppliance ac = cloud.appliances.unboxed("0xAC", "SN-AC-K2");
        // The key is passed where the token belongs, so the appliance cannot read the request.
        DeviceInfo stranger = new DeviceInfo("127.0.0.1", ac.sn, ac.key, ac.key, ac.wifiKey);
        try {
            new SstTcpKeyAgreement().doKeyAgree(stranger, new SstTcpSocket(ac.sn, Appliances.AP_PORT));
            fail("an appliance that cannot read the token answers no key");
        } catch (SstException e) {
            // The test expects the agreement to fail with code 11 and no key.
            assertEquals(11, e.getCode());
        }
    }
}
