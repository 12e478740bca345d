/*
 * Runs one LAN discovery round. run checks that a LAN address is configured and then calls scan,
 * which sends the discovery datagram and gathers the answers. updateDevices then writes the online
 * states into DeviceManager and the device table. Last, deliver hands the list or an error to the
 * callback on the main thread. Each answering SN also gets its address set in DeviceManager during
 * the scan itself, before the status update at the end.
 */
package com.branoro.iot.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * LAN discovery: sends a discovery datagram to the LAN address (see LanAddress) and collects the
 * answers until the timeout, or until the device with the wanted SN answered. Every device found
 * is marked LAN-online, with its address, in DeviceManager and in the device table; known devices
 * that did not answer a full scan are marked LAN-offline. The callback, if any, gets the list on
 * the main thread.
 */
public class LanScanTask implements Runnable {

    private static final String TAG = "LanScan";

    private static final int RESEND_INTERVAL = 1000;

    private final String targetSn;

    private final int msTimeout;

    /**
     * Read only when the result is ready, so it may be set after construction.
     */
    private MSmartDataCallback<List<LanDeviceInfo>> callback;

    /**
     * @param targetSn  SN of the one device looked for, or null for all devices
     * @param msTimeout scan time in milliseconds
     */
    public LanScanTask(String targetSn, int msTimeout) {
        this.targetSn = targetSn;
        this.msTimeout = msTimeout;
    }

    public void setCallback(MSmartDataCallback<List<LanDeviceInfo>> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!LanAddress.isEnabled()) {
            Logger.warn(TAG, "No LAN address (" + LanAddress.PROPERTY + "), LAN scan skipped");
            // Code 12305 marks a missing LAN address; 12306 below marks an I/O failure of the
            // scan.
            deliver(null, new MSmartErrorMessage(12305, "LAN not available", null));
            return;
        }
        try {
            List<LanDeviceInfo> found = scan();
            // Device states are written on this thread before the callback is posted, so the
            // callback sees them already updated.
            updateDevices(found);
            deliver(found, null);
        } catch (IOException e) {
            Logger.error(TAG, "LAN scan failed: " + e);
            deliver(null, new MSmartErrorMessage(12306, "LAN scan failed: " + e.getMessage(), null));
        }
    }

    /** Runs the scan on the calling thread and returns the devices found. */
    public List<LanDeviceInfo> scan() throws IOException {
        // Keyed by SN, so repeated answers from one device collapse into one entry, and the map
        // keeps the order in which devices first answered.
        Map<String, LanDeviceInfo> found = new LinkedHashMap<>();
        InetAddress host = InetAddress.getByName(LanAddress.getHost());
        int port = LanAddress.getDiscoveryPort();
        // Quotes are removed from the SN so it cannot end the JSON string early.
        String request = TextUtils.isEmpty(targetSn)
                ? "{\"cmd\":\"discover\"}"
                : "{\"cmd\":\"discover\",\"sn\":\"" + targetSn.replace("\"", "") + "\"}";
        byte[] requestBytes = request.getBytes(Charset.forName("UTF-8"));

        DatagramSocket socket = new DatagramSocket();
        try {
            // A negative timeout counts as zero, and then the loop ends before the first send.
            // With 3000 ms, datagrams go out at about 0, 1000 and 2000 ms.
            long end = System.currentTimeMillis() + Math.max(msTimeout, 0);
            long nextSend = 0;
            byte[] buffer = new byte[2048];
            while (true) {
                long now = System.currentTimeMillis();
                if (now >= end) {
                    break;
                }
                if (now >= nextSend) {
                    socket.send(new DatagramPacket(requestBytes, requestBytes.length, host, port));
                    nextSend = now + RESEND_INTERVAL;
                }
                // Waits until the next resend or the end, whichever comes first, and at least 1
                // ms, because a socket timeout of 0 would block without limit. For example, 300 ms
                // before the end with the next send 700 ms away, it waits 300 ms.
                socket.setSoTimeout((int) Math.max(1, Math.min(end, nextSend) - now));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                LanDeviceInfo info = LanDeviceInfo.parse(packet.getData(), packet.getLength());
                if (info == null) {
                    continue;
                }
                if (TextUtils.isEmpty(info.getIp())) {
                    // An answer without its own IP gets the address it was sent from.
                    info.setIp(packet.getAddress().getHostAddress());
                }
                if (!found.containsKey(info.getSn())) {
                    Logger.debug(TAG, "Found LAN device: " + info);
                }
                found.put(info.getSn(), info);
                // Reachable at once, not only when the whole scan ends.
                DeviceManager.getInstance().setLanAddress(info.getSn(), info.getIp(), info.getPort());
                if (!TextUtils.isEmpty(targetSn) && targetSn.equals(info.getSn())) {
                    // A targeted scan stops at the first answer from the wanted SN.
                    break;
                }
            }
        } finally {
            socket.close();
        }
        return new ArrayList<>(found.values());
    }

    private void updateDevices(List<LanDeviceInfo> found) {
        DeviceDao deviceDao = ServiceLocator.getInstance().getDeviceDao();
        List<String> foundSns = new ArrayList<>();
        for (LanDeviceInfo info : found) {
            foundSns.add(info.getSn());
            DeviceManager.getInstance().setDeviceLanOnline(info.getSn(), true);
            Device2 stored = deviceDao.findBySn(info.getSn());
            // The table is written only when the stored flag actually changes.
            if (stored != null && !stored.isLanOnline()) {
                stored.setLanOnline(true);
                deviceDao.update(stored);
            }
        }
        // Only a scan for all devices can show that a device is absent; a targeted scan asks for
        // one device and may stop early.
        if (TextUtils.isEmpty(targetSn)) {
            for (Device2 device : DeviceManager.getInstance().getDevices()) {
                if (device.isLanOnline() && !foundSns.contains(device.getSn())) {
                    DeviceManager.getInstance().setDeviceLanOnline(device.getSn(), false);
                    Device2 stored = deviceDao.findBySn(device.getSn());
                    if (stored != null) {
                        stored.setLanOnline(false);
                        deviceDao.update(stored);
                    }
                }
            }
        }
    }

    private void deliver(final List<LanDeviceInfo> found, final MSmartErrorMessage error) {
        // Copied into a local so the posted runnable uses the callback as it is now; without a
        // callback, nothing is posted.
        final MSmartDataCallback<List<LanDeviceInfo>> cb = callback;
        if (cb == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    cb.onComplete(found);
                } else {
                    cb.onError(error);
                }
            }
        });
    }
}
