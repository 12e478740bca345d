package com.branoro.iot.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceState;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * Queries and changes the running state of devices over the LAN: each request is one device
 * frame (see DeviceStateData) sent over a TCP connection to the device, answered by one frame.
 * Results go to the callbacks on the main thread.
 */
public class DeviceStateManager implements DeviceSyncNotifier.Listener {

    private static final DeviceStateManager INSTANCE = new DeviceStateManager();

    private static final int READ_TIMEOUT = 5000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean autoQuery;

    public static DeviceStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param autoQuery whether each device a sync adds gets its state queried at once
     */
    public void init(Context context, boolean autoQuery) {
        this.autoQuery = autoQuery;
        DeviceSyncNotifier.getInstance().addListener(this);
    }

    @Override
    public void onDeviceAdded(String deviceId, String sn) {
        if (!autoQuery) {
            return;
        }
        Device2 device = DeviceManager.getInstance().getDeviceBySn(sn);
        if (device != null && device.isLanOnline()) {
            queryState(device, false, null, null);
        }
    }

    /** Asks the device for its state; the state is kept in DeviceManager. */
    public void queryState(final Device2 device, final boolean needStateMap, final Map<String, Object> desiredMap,
            final MSmartDataCallback<MSmartDeviceState> callback) {
        ExecutorFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceStateData reply = exchange(device, new DeviceStateData(MessageType.QUERY.getValue(),
                            encodeMap(desiredMap)));
                    MSmartDeviceState state = applyReply(device, reply, needStateMap);
                    success(callback, state);
                } catch (IOException e) {
                    failure(callback, e);
                }
            }
        });
    }

    /** Sends the appliance frame of the map to the device; the state it answers is kept in DeviceManager. */
    public void updateState(final Device2 device, final Map<String, Object> desiredMap,
            final MSmartDataCallback<MSmartDeviceState> callback) {
        ExecutorFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceStateData reply = exchange(device, new DeviceStateData(MessageType.CONTROL.getValue(),
                            encodeMap(desiredMap)));
                    MSmartDeviceState state = applyReply(device, reply, true);
                    success(callback, state);
                } catch (IOException e) {
                    failure(callback, e);
                }
            }
        });
    }

    /** Sends an appliance frame to the device and hands back the appliance frame it answers. */
    public void sendData(final Device2 device, final byte[] data, final MSmartDataCallback<byte[]> callback) {
        ExecutorFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The appliance frame rides as the body of a device frame of its own message
                    // type (byte 9); the answer's body is the appliance's answer frame.
                    byte type = data.length > 9 ? data[9] : MessageType.QUERY.getValue();
                    DeviceStateData frame = exchange(device, new DeviceStateData(type, data));
                    if (frame.getType() == MessageType.STATUS_REPORT.getValue()) {
                        DeviceManager.getInstance().updateDeviceState(device.getSn(), frame.getBody());
                    }
                    success(callback, frame.getBody());
                } catch (IOException e) {
                    failure(callback, e);
                }
            }
        });
    }

    /** Sends one frame and reads the answer frame, on the calling thread. */
    public DeviceStateData exchange(Device2 device, DeviceStateData request) throws IOException {
        SstTcpSocket socket = null;
        try {
            socket = open(device);
            socket.getOutputStream().write(request.toBytes());
            socket.getOutputStream().flush();
            byte[] reply = socket.readFrame();
            DeviceStateData frame = DeviceStateData.parse(reply);
            if (frame == null) {
                throw new SstException(SstException.BAD_MESSAGE);
            }
            setLocalConnected(device, true);
            return frame;
        } catch (IOException e) {
            setLocalConnected(device, false);
            throw e;
        } finally {
            close(socket);
        }
    }

    /** Whether the device answered over the LAN the last time it was asked. */
    private static void setLocalConnected(Device2 device, boolean connected) {
        device.setLocalConnected(connected);
        Device2 held = DeviceManager.getInstance().getDeviceBySn(device.getSn());
        if (held != null && held != device) {
            held.setLocalConnected(connected);
        }
    }

    private SstTcpSocket open(Device2 device) throws IOException {
        SstTcpSocket socket = new SstTcpSocket(device.getSn(), DeviceManager.getInstance().getLanPort(device.getSn()));
        socket.setSoTimeout(READ_TIMEOUT);
        return socket;
    }

    private MSmartDeviceState applyReply(Device2 device, DeviceStateData reply, boolean needStateMap) {
        DeviceManager.getInstance().updateDeviceState(device.getSn(), reply.getBody());
        MSmartDeviceState state = DeviceManager.getInstance().getDeviceState(device.getSn());
        if (state == null) {
            state = new MSmartDeviceState(device.getDeviceId(), null, reply.getBody());
        }
        if (needStateMap) {
            state.putState("data", HexUtils.toHexString(reply.getBody()));
        }
        return state;
    }

    /**
     * The appliance frame a map carries under "data", in hex as the state map gives it; none
     * without "data" (a query then asks for the appliance's status).
     */
    private static byte[] encodeMap(Map<String, Object> map) {
        return ByteUtils.hexToBytes(map == null || map.get("data") == null ? "" : map.get("data").toString());
    }

    private <T> void success(final MSmartDataCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
    }

    private <T> void failure(final MSmartDataCallback<T> callback, IOException e) {
        Logger.warn("Device request failed: " + e);
        if (callback == null) {
            return;
        }
        int code = e instanceof SstException ? ((SstException) e).getCode()
                : e instanceof SocketTimeoutException ? SstException.RECEIVE_TIMEOUT : SstException.IO_FAIL;
        final MSmartErrorMessage error = new MSmartErrorMessage(4610, code, "Device not reachable: " + e.getMessage(),
                null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }

    private static void close(SstTcpSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
