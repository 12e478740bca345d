package com.branoro.iot.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to a device on the LAN. Devices are reached only through the LAN address (the
 * "branoro.lan" property): the host is always taken from there, the port from the device.
 */
public class SstTcpSocket extends Socket {

    private static final int CONNECT_TIMEOUT = 5000;

    private final String deviceSn;

    /** Connects to the device with this SN at the LAN host on the given port. */
    public SstTcpSocket(String deviceSn, int port) throws IOException {
        super();
        this.deviceSn = deviceSn;
        if (!LanAddress.isEnabled()) {
            throw new SstException(SstException.NO_NETWORK);
        }
        connect(new InetSocketAddress(LanAddress.getHost(), port), CONNECT_TIMEOUT);
    }

    /** Reads one whole device frame (see DeviceStateData); null when the stream ends first. */
    public byte[] readFrame() throws IOException {
        InputStream in = getInputStream();
        byte[] buffer = new byte[4 + 65535 + 1];
        int read = 0;
        int need = -1;
        while (need < 0 || read < need) {
            int n = in.read(buffer, read, (need < 0 ? 4 : need) - read);
            if (n < 0) {
                return null;
            }
            read += n;
            if (need < 0) {
                if (read > 0 && buffer[0] != DeviceStateData.START) {
                    throw new SstException(SstException.BAD_MESSAGE);
                }
                need = DeviceStateData.frameLength(buffer, read);
            }
        }
        byte[] frame = new byte[read];
        System.arraycopy(buffer, 0, frame, 0, read);
        return frame;
    }

    @Override
    public String toString() {
        return "SstTcpSocket{sn=" + deviceSn + ", " + super.toString() + "}";
    }
}
