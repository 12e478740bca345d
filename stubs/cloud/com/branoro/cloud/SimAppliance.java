package com.branoro.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * A simulated appliance on the LAN (see {@link Appliances}): it listens for the SDK's device frames
 * on its own TCP port on loopback ({@code AA, type, body length lo, hi, body, checksum}; one request
 * frame and one answer frame per connection). A device frame of type 0x02 (control) or 0x03 (query)
 * carries an appliance frame as its body ({@code AA, length-1, appliance type, 0 x5, protocol,
 * message type, body with its CRC-8, checksum}); the appliance applies it to its state and answers
 * with a 0x04 frame whose body is its answer frame; a 0x03 frame without a body asks for the status
 * (as 41 81 does). 0x07 asks for the version, 0x20 hands over the router's Wi-Fi (AP mode).
 * A connection that starts with no such frame head is the SDK's key agreement (SstTcpKeyAgreement): 32
 * bytes, either the appliance's token under the SHA-256 of the app key, or the app's random bytes
 * under the key derived from the router network and the Wi-Fi key; the appliance answers a new
 * session key under its key or under those bytes, with the key's SHA-256, behind the 8-byte header
 * (83 70 00 40 20 00 00 00) that SstMessageDecoder reads. A request it cannot read gets no answer.
 * Subclasses keep the state and parse the appliance bodies.
 */
public abstract class SimAppliance {

    static final byte DEVICE_CONTROL = 0x02;
    static final byte DEVICE_QUERY = 0x03;
    static final byte DEVICE_STATUS = 0x04;
    static final byte DEVICE_VERSION = 0x07;
    static final byte DEVICE_NETWORK_CONFIG = 0x20;
    static final byte TYPE_NETWORK_MODULE = (byte) 0xFF;
    /** The protocol version this appliance writes in its answers (frame byte 8). */
    static final byte PROTOCOL = 0x03;
    static final String VERSION = "SIM-1.0.0";
    /** The device frame types the SDK writes (0x08 carries firmware, which is not simulated). */
    static final byte[] FRAME_TYPES = {DEVICE_CONTROL, DEVICE_QUERY, DEVICE_STATUS, DEVICE_VERSION, 0x08,
            DEVICE_NETWORK_CONFIG};
    static final int KEY_REQUEST_LENGTH = 32;
    static final byte[] KEY_ANSWER_HEADER = {(byte) 0x83, 0x70, 0, 64, 0x20, 0, 0, 0};

    public final String sn;
    /** 0xAC or 0xA1. */
    public final byte type;
    /** The cloud's appliance id once it is bound, else null. */
    public volatile String id;
    /** The router network it was given (AP mode), null until configured. */
    public volatile String routerSsid;
    public volatile String routerPassword;
    /** Whether it is on the router network (answers discovery), else waiting in AP mode. */
    volatile boolean joined;
    /** What a caller hands the SDK in DeviceInfo for the key agreement (hex): its token, key and Wi-Fi key. */
    public final String token = CloudCrypto.randomHex(32);
    public final String key = CloudCrypto.randomHex(32);
    public final String wifiKey = CloudCrypto.randomHex(16);
    /** The session key of its last key agreement (hex), null before one. */
    public volatile String sessionKey;
    Appliances appliances;
    /** Every appliance frame received, oldest first. */
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    private ServerSocket server;
    private Thread thread;

    protected SimAppliance(String sn, byte type) {
        this.sn = sn;
        this.type = type;
    }

    /** "0xAC" or "0xA1", as the cloud lists it. */
    public String typeName() {
        return String.format("0x%02X", type & 0xFF);
    }

    /** The Wi-Fi name of the appliance's own access point, e.g. net_ac_1A2B. */
    public String apSsid() {
        String tail = sn.length() > 4 ? sn.substring(sn.length() - 4) : sn;
        return "net_" + typeName().substring(2).toLowerCase() + "_" + tail.toUpperCase();
    }

    public synchronized boolean isRunning() {
        return server != null && !server.isClosed();
    }

    /** The appliance frames it received, oldest first. */
    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<byte[]>(received);
        }
    }

    /** Starts listening on a free loopback port (or on the given port when it is not 0). */
    synchronized void start(int port) throws IOException {
        if (isRunning()) {
            return;
        }
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server = s;
        thread = new Thread(() -> accept(s), "appliance-" + sn);
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops answering (as if unplugged); the cloud sees it go offline. */
    public void stop() {
        boolean was = isOnline();
        close();
        if (was && appliances != null) {
            appliances.changed(this);
        }
    }

    /** Plugs it in again after stop(): it answers on the LAN (when the LAN runs) and is online. */
    public void plugIn() throws IOException {
        boolean was = isOnline();
        if (appliances != null) {
            appliances.plugIn(this);
            if (!was && isOnline()) {
                appliances.changed(this);
            }
        }
    }

    synchronized void close() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closed already
            }
            server = null;
        }
    }

    public synchronized int port() {
        return server == null ? 0 : server.getLocalPort();
    }

    /** The discovery answer: one JSON datagram. */
    JSONObject discoveryAnswer() {
        JSONObject o = new JSONObject();
        o.put("deviceId", id);
        o.put("sn", sn);
        o.put("type", typeName().substring(2));
        o.put("subType", 2);
        o.put("ssid", apSsid());
        o.put("ip", "127.0.0.1");
        o.put("port", port());
        StringBuilder mac = new StringBuilder();
        int h = sn.hashCode();
        for (int i = 0; i < 6; i++) {
            mac.append(i == 0 ? "" : ":").append(String.format("%02X", (h >> (i * 5)) & 0xFF));
        }
        o.put("mac", mac.toString());
        o.put("wpsCode", null);
        return o;
    }

    private void accept(ServerSocket s) {
        while (!s.isClosed()) {
            try (Socket c = s.accept()) {
                c.setSoTimeout(5000);
                InputStream in = c.getInputStream();
                byte[] head = readFully(in, 4);
                if (head == null) {
                    continue;
                }
                byte[] answer;
                if (isDeviceFrameHead(head)) {
                    byte[] request = readDeviceFrame(head, in);
                    answer = request == null ? null : answerDeviceFrame(request[1], body(request));
                } else {
                    byte[] rest = readFully(in, KEY_REQUEST_LENGTH - head.length);
                    answer = rest == null ? null : keyAnswer(concat(head, rest));
                }
                if (answer != null) {
                    OutputStream out = c.getOutputStream();
                    out.write(answer);
                    out.flush();
                }
            } catch (IOException e) {
                // a closed server or a client that went away
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** The answer device frame, or null to answer nothing. */
    private byte[] answerDeviceFrame(byte deviceType, byte[] body) {
        switch (deviceType) {
            case DEVICE_CONTROL:
            case DEVICE_QUERY: {
                if (deviceType == DEVICE_QUERY && body.length == 0) {
                    body = frame(type, DEVICE_QUERY, seal(new byte[]{0x41, (byte) 0x81, 0, 0}));
                }
                if (!isValidApplianceFrame(body)) {
                    return null;
                }
                received.add(body);
                byte[] reply;
                synchronized (this) {
                    reply = body[2] == TYPE_NETWORK_MODULE ? networkModule(body) : body[2] == type ? answer(body) : null;
                }
                return reply == null ? null : deviceFrame(DEVICE_STATUS, reply);
            }
            case DEVICE_VERSION:
                return deviceFrame(DEVICE_VERSION, VERSION.getBytes(StandardCharsets.UTF_8));
            case DEVICE_NETWORK_CONFIG: {
                JSONObject config = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                if (config == null || config.getString("ssid") == null) {
                    return null;
                }
                configured(config.getString("ssid"), config.getString("password"));
                JSONObject o = new JSONObject();
                o.put("sn", sn);
                o.put("type", typeName());
                o.put("ssid", apSsid());
                return deviceFrame(DEVICE_NETWORK_CONFIG, JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
            }
            default:
                return null;
        }
    }

    /** The key agreement's answer to the 32 bytes the SDK sent, or null when it cannot read them. */
    private byte[] keyAnswer(byte[] request) {
        String appKey = appliances == null ? null : appliances.appKey;
        byte[] k1 = null;
        if (appKey != null && Arrays.equals(CloudCrypto.unhex(token), CloudCrypto.aes(Cipher.DECRYPT_MODE,
                CloudCrypto.md("SHA-256", appKey.getBytes(StandardCharsets.UTF_8)), request))) {
            k1 = CloudCrypto.unhex(key);
        } else if (routerSsid != null && routerPassword != null) {
            byte[] wifi = (routerSsid + "\0" + routerPassword + "\0").getBytes(StandardCharsets.UTF_8);
            k1 = CloudCrypto.aes(Cipher.DECRYPT_MODE, CloudCrypto.md("SHA-256", concat(wifi,
                    CloudCrypto.unhex(wifiKey))), request);
        }
        if (k1 == null) {
            return null;
        }
        String session = CloudCrypto.randomHex(32);
        byte[] plain = CloudCrypto.unhex(session);
        sessionKey = session;
        return concat(concat(KEY_ANSWER_HEADER, CloudCrypto.aes(Cipher.ENCRYPT_MODE, k1, plain)),
                CloudCrypto.md("SHA-256", plain));
    }

    /** Takes the router's network (AP mode); see {@link Appliances} for what follows. */
    void configured(String ssid, String password) {
        routerSsid = ssid;
        routerPassword = password;
        if (!joined && appliances != null) {
            appliances.joinLan(this);
        }
    }

    /** Whether it is on the router network and answering: what the cloud shows as online. */
    public boolean isOnline() {
        return joined && isRunning();
    }

    /** The network module's answer: 0x70 asks it to forget the router network. */
    private byte[] networkModule(byte[] frame) {
        byte[] body = applianceBody(frame);
        if (body.length > 1 && body[0] == 0x70) {
            routerSsid = null;
            routerPassword = null;
            return frame(TYPE_NETWORK_MODULE, frame[9], seal(new byte[]{0x70, 0x00, 0}));
        }
        return null;
    }

    /**
     * The answer frame to an appliance frame of this appliance's type (under the lock of this
     * appliance), or null when the body is not one it knows.
     */
    protected abstract byte[] answer(byte[] frame);

    // ------------------------------------------------------------------ frames

    /** The body of an appliance frame (from byte 10 to before the checksum). */
    static byte[] applianceBody(byte[] frame) {
        byte[] b = new byte[frame.length - 11];
        System.arraycopy(frame, 10, b, 0, b.length);
        return b;
    }

    /** An appliance frame of this appliance around the body (which ends with its CRC-8). */
    protected byte[] frame(byte applianceType, byte msgType, byte[] body) {
        byte[] f = new byte[10 + body.length + 1];
        f[0] = (byte) 0xAA;
        f[1] = (byte) (f.length - 1);
        f[2] = applianceType;
        f[8] = PROTOCOL;
        f[9] = msgType;
        System.arraycopy(body, 0, f, 10, body.length);
        int sum = 0;
        for (int i = 1; i < f.length - 1; i++) {
            sum += f[i] & 0xFF;
        }
        f[f.length - 1] = (byte) -sum;
        return f;
    }

    protected byte[] reply(byte[] request, byte[] body) {
        return frame(type, request[9], body);
    }

    static boolean isValidApplianceFrame(byte[] f) {
        if (f.length < 12 || f[0] != (byte) 0xAA || (f[1] & 0xFF) != f.length - 1) {
            return false;
        }
        int sum = 0;
        for (int i = 1; i < f.length; i++) {
            sum += f[i] & 0xFF;
        }
        return (sum & 0xFF) == 0;
    }

    /** Writes the CRC-8 of body[0..n-2] into its last byte. */
    static byte[] seal(byte[] body) {
        body[body.length - 1] = crc8(body, body.length - 1);
        return body;
    }

    /** CRC-8, reflected polynomial 0x8C, initial value 0. */
    static byte crc8(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return (byte) crc;
    }

    static byte[] deviceFrame(byte deviceType, byte[] body) {
        byte[] f = new byte[4 + body.length + 1];
        f[0] = (byte) 0xAA;
        f[1] = deviceType;
        f[2] = (byte) body.length;
        f[3] = (byte) (body.length >> 8);
        System.arraycopy(body, 0, f, 4, body.length);
        int sum = 0;
        for (int i = 1; i < f.length - 1; i++) {
            sum += f[i] & 0xFF;
        }
        f[f.length - 1] = (byte) -sum;
        return f;
    }

    private static byte[] body(byte[] deviceFrame) {
        byte[] b = new byte[deviceFrame.length - 5];
        System.arraycopy(deviceFrame, 4, b, 0, b.length);
        return b;
    }

    /** Whether the first 4 bytes of a connection start a device frame of a type the SDK writes. */
    private static boolean isDeviceFrameHead(byte[] head) {
        for (byte t : FRAME_TYPES) {
            if (head[0] == (byte) 0xAA && head[1] == t) {
                return true;
            }
        }
        return false;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** The whole device frame that starts with these 4 bytes, if its checksum is good, else null. */
    private static byte[] readDeviceFrame(byte[] head, InputStream in) throws IOException {
        int len = (head[2] & 0xFF) | ((head[3] & 0xFF) << 8);
        byte[] rest = readFully(in, len + 1);
        if (rest == null) {
            return null;
        }
        byte[] f = concat(head, rest);
        int sum = 0;
        for (int i = 1; i < f.length; i++) {
            sum += f[i] & 0xFF;
        }
        return (sum & 0xFF) == 0 ? f : null;
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int read = 0;
        while (read < n) {
            int r = in.read(b, read, n - read);
            if (r < 0) {
                return null;
            }
            read += r;
        }
        return b;
    }

    static int u(byte b) {
        return b & 0xFF;
    }
}
