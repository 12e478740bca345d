package com.branoro.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * The simulated appliances of a {@link CloudServer} and the LAN they sit on (loopback). start()
 * opens the discovery port (UDP) and each appliance's device port (TCP); point the SDK at it with
 * {@code System.setProperty("branoro.lan", cloud.appliances.start())}. Discovery: a datagram
 * {"cmd":"discover"[,"sn"]} is answered by each appliance on the router network with one JSON
 * datagram (see {@link SimAppliance#discoveryAnswer()}); {"cmd":"config",ssid,password,...} hands
 * the router network to an appliance waiting in AP mode (MSC config). An appliance bound with
 * {@link CloudServer#addAppliance} is on the router network; one made with {@link #unboxed} waits
 * in AP mode on the device port the SDK uses for it (6444) until it gets the router network
 * (frame 0x20), then joins the LAN on a port of its own.
 */
public final class Appliances {

    /** The device port of an appliance's own access point (AP mode). */
    public static final int AP_PORT = 6444;

    private final Map<String, SimAppliance> bySn = new LinkedHashMap<String, SimAppliance>();
    private DatagramSocket discovery;
    /** Told (without waiting) when an appliance is unplugged or plugged in again. */
    volatile java.util.function.Consumer<SimAppliance> onlineChanged;
    /** The app key the SDK enciphers an appliance's token with in the LAN key agreement. */
    volatile String appKey;

    /** Opens the LAN: the discovery port and every appliance's device port. Returns "127.0.0.1:PORT". */
    public synchronized String start() throws IOException {
        if (discovery == null) {
            DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            discovery = s;
            Thread t = new Thread(() -> discover(s), "appliance-discovery");
            t.setDaemon(true);
            t.start();
            for (SimAppliance a : bySn.values()) {
                a.start(a.joined ? 0 : AP_PORT);
            }
        }
        return "127.0.0.1:" + discovery.getLocalPort();
    }

    /** Closes the LAN: the discovery port and every appliance. */
    public synchronized void stop() {
        if (discovery != null) {
            discovery.close();
            discovery = null;
        }
        for (SimAppliance a : bySn.values()) {
            a.stop();
        }
    }

    public synchronized SimAppliance get(String sn) {
        return bySn.get(sn);
    }

    public SimAirConditioner airConditioner(String sn) {
        return (SimAirConditioner) get(sn);
    }

    public SimDehumidifier dehumidifier(String sn) {
        return (SimDehumidifier) get(sn);
    }

    public synchronized List<SimAppliance> all() {
        return new ArrayList<SimAppliance>(bySn.values());
    }

    /**
     * A new appliance out of its box: in AP mode, it waits for the router network on the device
     * port of its access point (started with the LAN).
     *
     * @param type "0xAC" or "0xA1"
     */
    public synchronized SimAppliance unboxed(String type, String sn) throws IOException {
        SimAppliance a = make(type, sn);
        a.appliances = this;
        bySn.put(sn, a);
        if (discovery != null) {
            a.start(AP_PORT);
        }
        return a;
    }

    /** The appliance of this SN on the router network, made when it is new (addAppliance). */
    synchronized SimAppliance bound(String type, String sn, String id) {
        SimAppliance a = bySn.get(sn);
        if (a == null || !a.typeName().equalsIgnoreCase(type)) {
            if (a != null) {
                a.stop();
            }
            a = make(type, sn);
            a.appliances = this;
            bySn.put(sn, a);
        }
        a.id = id;
        a.joined = true;
        if (discovery != null) {
            try {
                a.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return a;
    }

    synchronized void plugIn(SimAppliance a) throws IOException {
        if (discovery != null) {
            a.start(a.joined ? 0 : AP_PORT);
        }
    }

    void changed(SimAppliance a) {
        java.util.function.Consumer<SimAppliance> c = onlineChanged;
        if (c != null) {
            c.accept(a);
        }
    }

    /** Whether the appliance of this SN is simulated here. */
    synchronized boolean has(String sn) {
        return bySn.containsKey(sn);
    }

    /** An appliance in AP mode got the router network: it leaves its access point and joins the LAN. */
    synchronized void joinLan(SimAppliance a) {
        a.joined = true;
        if (discovery != null) {
            // The answer to the 0x20 frame goes out on the AP connection before it closes.
            new Thread(() -> {
                synchronized (Appliances.this) {
                    a.close();
                    try {
                        a.start(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, "appliance-join-" + a.sn).start();
        }
    }

    private static SimAppliance make(String type, String sn) {
        if ("0xAC".equalsIgnoreCase(type)) {
            return new SimAirConditioner(sn);
        }
        if ("0xA1".equalsIgnoreCase(type)) {
            return new SimDehumidifier(sn);
        }
        throw new IllegalArgumentException("No simulation of appliance type " + type);
    }

    private void discover(DatagramSocket s) {
        byte[] buffer = new byte[2048];
        while (!s.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                s.receive(p);
                JSONObject q = JSON.parseObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                if (q == null) {
                    continue;
                }
                if ("discover".equals(q.getString("cmd"))) {
                    String sn = q.getString("sn");
                    for (SimAppliance a : all()) {
                        if (a.joined && a.isRunning() && (sn == null || sn.equals(a.sn))) {
                            byte[] answer = JSON.toJSONString(a.discoveryAnswer()).getBytes(StandardCharsets.UTF_8);
                            s.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                        }
                    }
                } else if ("config".equals(q.getString("cmd")) && q.getString("ssid") != null) {
                    for (SimAppliance a : all()) {
                        if (!a.joined && a.isRunning() && (q.getString("deviceSsid") == null
                                || q.getString("deviceSsid").equals(a.apSsid()))) {
                            a.configured(q.getString("ssid"), q.getString("password"));
                        }
                    }
                }
            } catch (IOException e) {
                // closed
            } catch (RuntimeException e) {
                // not JSON: ignored as an appliance would
            }
        }
    }
}
