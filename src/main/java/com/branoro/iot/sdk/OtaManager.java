/*
 * Reads and updates device firmware on a worker thread from ExecutorFactory, and reports to an
 * MSmartStepDataCallback through the main-thread handler. Both public methods resolve the device
 * with findDevice, then readVersion exchanges a VERSION_QUERY frame and writes the answer to the
 * device and to its stored row. A Wi-Fi update downloads the whole file into memory, sends it with
 * transfer while sentBytes records progress per SN, and then reads the version again. A 2G update
 * instead asks the cloud through HomeGroupDevicesRequest. Results are posted as complete or error,
 * queued after their step posts.
 */
package com.branoro.iot.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Firmware of devices: reads the version a device runs (VERSION_QUERY frame, answered with the
 * version text) and updates it. A Wi-Fi device gets the downloaded file over the LAN in OTA_DATA
 * frames (4 bytes offset, big-endian, then up to 1024 bytes), each answered by the device; a 2G
 * device is told by the cloud to fetch the file itself. Steps and results go to the callback on
 * the main thread; the result Bundle holds "otaVersion".
 */
public class OtaManager {

    /**
     * Largest firmware slice in one OTA_DATA frame; with the 4-byte offset header, a frame body is
     * at most 1028 bytes.
     */
    private static final int CHUNK = 1024;

    /**
     * Error code that both public methods post when findDevice finds no device.
     */
    private static final int ERROR_DEVICE = 4609;

    /**
     * Error code posted when a version query or an update throws IOException.
     */
    private static final int ERROR_OTA = 4865;

    /**
     * One shared instance, so the sentBytes progress of a device outlives a single startUpdate
     * call.
     */
    private static final OtaManager INSTANCE = new OtaManager();

    /**
     * Every callback is posted here, so onStepChanged, onComplete and onError run on the main
     * thread in the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Bytes of the last update already taken by each device (by SN), for resuming. */
    private final Map<String, Integer> sentBytes = new HashMap<>();

    public static OtaManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param cached true to answer with the version last read from the device instead of asking it
     */
    public void queryCurrentVersion(Context context, final String deviceId, final boolean cached,
            final MSmartStepDataCallback<Bundle> callback) {
        // The work runs off the caller's thread because readVersion blocks on a device exchange.
        ExecutorFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Device2 device = findDevice(deviceId);
                if (device == null) {
                    error(callback, new MSmartErrorMessage(ERROR_DEVICE, "Device not exist!", null));
                    return;
                }
                step(callback, 1, 1, "queryVersion");
                // For example, a stored version "1.2" is answered without contacting the device.
                // An empty version or "0" counts as unknown and falls through to a real query.
                if (cached && !TextUtils.isEmpty(device.getVersion()) && !"0".equals(device.getVersion())) {
                    complete(callback, versionBundle(device, device.getVersion()));
                    return;
                }
                try {
                    complete(callback, versionBundle(device, readVersion(device)));
                } catch (IOException e) {
                    error(callback, new MSmartErrorMessage(ERROR_OTA, "Query version failed: " + e.getMessage(), null));
                }
            }
        });
    }

    /**
     * @param resume true to continue a transfer to this device where the last one stopped
     * @param is2G   a 2G device, which the cloud tells to fetch the file itself
     */
    public void startUpdate(Context context, final String deviceId, final String fileUrl, final boolean resume,
            final boolean is2G, final MSmartStepDataCallback<Bundle> callback) {
        ExecutorFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Device2 device = findDevice(deviceId);
                if (device == null) {
                    error(callback, new MSmartErrorMessage(ERROR_DEVICE, "Device not exist!", null));
                    return;
                }
                try {
                    if (is2G) {
                        step(callback, 2, 1, "startCloudUpdate");
                        // A failed ApiResponse is turned into the error by ErrorConverter and ends
                        // the run before the done step.
                        ApiResponse<Void> response = new HomeGroupDevicesRequest().startOta(deviceId, true)
                                .execute(null).getResponse();
                        if (!response.isSuccess()) {
                            error(callback, ErrorConverter.convert(response));
                            return;
                        }
                        step(callback, 2, 2, "done");
                        // The 2G result carries the version the device record already holds,
                        // because the new firmware is not read back here.
                        complete(callback, versionBundle(device, device.getVersion()));
                        return;
                    }
                    // The Wi-Fi path announces four steps in this order: download, transfer,
                    // restart, done.
                    step(callback, 4, 1, "download");
                    byte[] firmware = download(fileUrl);
                    step(callback, 4, 2, "transfer");
                    transfer(device, firmware, resume);
                    step(callback, 4, 3, "restart");
                    // The version is read after the transfer so that the bundle carries what the
                    // device reports now.
                    String version = readVersion(device);
                    step(callback, 4, 4, "done");
                    complete(callback, versionBundle(device, version));
                } catch (IOException e) {
                    error(callback, new MSmartErrorMessage(ERROR_OTA, "Update failed: " + e.getMessage(), null));
                }
            }
        });
    }

    private String readVersion(Device2 device) throws IOException {
        // Blocking request and reply; the reply body is the version text, decoded as UTF-8 and
        // trimmed.
        DeviceStateData reply = DeviceStateManager.getInstance().exchange(device,
                new DeviceStateData(MessageType.VERSION_QUERY.getValue(), null));
        String version = new String(reply.getBody(), Charset.forName("UTF-8")).trim();
        // The new version goes to the in-memory device and to the DAO row looked up by SN, so a
        // later cached query sees it. The row is only updated when it exists.
        device.setVersion(version);
        Device2 stored = ServiceLocator.getInstance().getDeviceDao().findBySn(device.getSn());
        if (stored != null) {
            stored.setVersion(version);
            ServiceLocator.getInstance().getDeviceDao().update(stored);
        }
        return version;
    }

    private void transfer(Device2 device, byte[] firmware, boolean resume) throws IOException {
        int offset = 0;
        synchronized (sentBytes) {
            Integer sent = sentBytes.get(device.getSn());
            // Resuming needs a saved count below this file's length. Otherwise, including a count
            // equal to or beyond the length, sending starts at 0.
            if (resume && sent != null && sent < firmware.length) {
                offset = sent;
            }
        }
        // Example: a 2500-byte file is sent in frames at offsets 0, 1024 and 2048, carrying 1024,
        // 1024 and 452 data bytes.
        while (offset < firmware.length) {
            int length = Math.min(CHUNK, firmware.length - offset);
            byte[] body = new byte[4 + length];
            // The offset is written as a big-endian 32-bit value; offset 2048 gives the header
            // bytes 00 00 08 00.
            body[0] = (byte) (offset >>> 24);
            body[1] = (byte) (offset >>> 16);
            body[2] = (byte) (offset >>> 8);
            body[3] = (byte) offset;
            System.arraycopy(firmware, offset, body, 4, length);
            DeviceStateData reply = DeviceStateManager.getInstance().exchange(device,
                    new DeviceStateData(MessageType.OTA_DATA.getValue(), body));
            // A reply of any other type stops the loop before offset advances, so sentBytes keeps
            // the last acknowledged count for a resumed call.
            if (reply.getType() != MessageType.OTA_DATA.getValue()) {
                throw new SstException(SstException.BAD_MESSAGE);
            }
            offset += length;
            // Progress is stored after each acknowledged frame. The lock is needed because the
            // HashMap is shared by the transfers of all devices and is not synchronized itself.
            synchronized (sentBytes) {
                sentBytes.put(device.getSn(), offset);
            }
        }
        synchronized (sentBytes) {
            // A finished transfer drops the entry, so the next update of this SN starts at 0 even
            // when resume is set.
            sentBytes.remove(device.getSn());
        }
    }

    private static byte[] download(String fileUrl) throws IOException {
        if (TextUtils.isEmpty(fileUrl)) {
            throw new IOException("No firmware URL");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(BaseApi.resolveUrl(fileUrl)).openConnection();
        // The connection gets 15 s to connect and 30 s for each read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Only HTTP 200 is accepted; any other code fails the update.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Download answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The whole file is buffered in memory because transfer slices it by offset.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // finally releases the connection both on success and on every exception.
            connection.disconnect();
        }
    }

    private static Device2 findDevice(String deviceId) {
        Device2 device = DeviceManager.getInstance().getDevice(deviceId);
        // The live device from DeviceManager is preferred. Otherwise the stored record is looked
        // up by id, and the result is null if neither has the device.
        return device != null ? device : ServiceLocator.getInstance().getDeviceDao().findById(deviceId);
    }

    private static Bundle versionBundle(Device2 device, String version) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceID", device.getDeviceId());
        bundle.putString("otaVersion", version);
        return bundle;
    }

    private void step(final MSmartStepDataCallback<Bundle> callback, final int total, final int current,
            String name) {
        // stepName carries the label, while total and current give the position; the transfer
        // step, for example, is 4 and 2.
        final Bundle bundle = new Bundle();
        bundle.putString("stepName", name);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStepChanged(total, current, bundle);
            }
        });
    }

    private void complete(final MSmartStepDataCallback<Bundle> callback, final Bundle result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
    }

    private void error(final MSmartStepDataCallback<Bundle> callback, final MSmartErrorMessage error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
