/*
 * Drives one device configuration on a worker thread and reports its progress, completion or
 * failure to a callback through the main looper. startConfigure refuses a second run while
 * configuring is set; otherwise runConfigure picks one of four flows by ConfigType. Each flow
 * reports numbered steps, hands the router credentials to the device where needed, finds the
 * device with findOnLan and registers it with activate. A ConfigException carries a failure up to
 * the worker, which clears the state and then posts onError, or onComplete after a normal return.
 * stop and resume work on the volatile flags and pauseLock shared with the worker: stop sets
 * stopped, wakes a paused wait and interrupts the thread, and checkStopped turns this into error
 * 12291.
 */
package com.branoro.iot.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs one device configuration at a time on its own thread and reports its steps to the
 * callback on the main thread:
 * <ul>
 * <li>TYPE_ADD_LAN: find the device on the LAN by its SN, then activate it in the family.</li>
 * <li>TYPE_AP: connect to the device (its access point, reached at the LAN address), hand it the
 * router's credentials in a NETWORK_CONFIG frame (it answers with its SN and type), pause while
 * the phone is still on the device's Wi-Fi, find the device on the LAN, activate it.</li>
 * <li>TYPE_MLC: send the credentials as datagrams to the LAN address, find the device on the LAN
 * by its SSID, activate it.</li>
 * <li>TYPE_WIFI_BLE: connect to the device over BLE, write the credentials to its configuration
 * characteristic, find the device on the LAN by its SSID (its BLE name), activate it.</li>
 * </ul>
 * Activation is the internal event 16386 (handled by the device manager), which asks the cloud.
 * onComplete gets the device Bundle (deviceID, deviceSN, deviceName, deviceType, deviceSubType,
 * deviceSSID, isOnline, isActivated).
 */
public class ConfigManager {

    public enum ConfigType {
        TYPE_ADD_LAN, TYPE_AP, TYPE_MLC, TYPE_WIFI_BLE
    }

    /** BLE service and characteristic of the appliance's Wi-Fi configuration. */
    public static final UUID BLE_CONFIG_SERVICE = UUID.fromString("0000ff80-0000-1000-8000-00805f9b34fb");

    public static final UUID BLE_CONFIG_CHARACTERISTIC = UUID.fromString("0000ff81-0000-1000-8000-00805f9b34fb");

    /**
     * Codes placed in the MSmartErrorMessage that the callback receives; ERROR_STOPPED is the code
     * reported after stop().
     */
    private static final int ERROR_STOPPED = 12291;
    private static final int ERROR_CONNECT_DEVICE = 12292;
    private static final int ERROR_SEND_ROUTER_INFO = 12293;
    private static final int ERROR_DEVICE_NOT_FOUND = 12294;
    private static final int ERROR_ACTIVATE = 12295;
    private static final int ERROR_BLE = 12296;

    /**
     * FIND_TIMEOUT caps the whole LAN search in milliseconds, and SCAN_ROUND is passed to each
     * LanScanTask. BLE_TIMEOUT is in seconds and applies to each single BLE wait.
     */
    private static final int FIND_TIMEOUT = 60000;
    private static final int SCAN_ROUND = 5000;
    private static final int BLE_TIMEOUT = 20;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Object pauseLock = new Object();

    /**
     * Volatile, because the worker reads these flags while stop, resume and startConfigure write
     * them from other threads.
     */
    private volatile boolean configuring;

    private volatile boolean paused;

    private volatile boolean stopped;

    /**
     * Read and written only under this object's monitor; null when no configuration runs.
     */
    private Thread worker;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isConfiguring() {
        return configuring;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Synchronized, so checking and setting configuring cannot interleave with another start or
     * with stop. A rejected call posts error 12290 and leaves the running configuration alone.
     */
    public synchronized void startConfigure(final ConfigType type, final BaseConfig config,
            final MSmartStepDataCallback<Bundle> callback) {
        if (configuring) {
            postError(callback, new MSmartErrorMessage(12290, "Configure is running!", null));
            return;
        }
        configuring = true;
        // Resets the flags of an earlier run; a stopped flag left over from it would otherwise
        // abort the new run at its first step.
        paused = false;
        stopped = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                MSmartErrorMessage error = null;
                Bundle result = null;
                try {
                    result = runConfigure(type, config, callback);
                } catch (ConfigException e) {
                    error = e.error;
                } finally {
                    // The state is cleared before the result is posted, so a callback that calls
                    // startConfigure from onError or onComplete is accepted.
                    synchronized (ConfigManager.this) {
                        configuring = false;
                        paused = false;
                        worker = null;
                    }
                }
                if (error != null) {
                    Logger.warn("Configure " + type + " failed: " + error);
                    postError(callback, error);
                } else {
                    postComplete(callback, result);
                }
            }
        }, "DeviceConfigure");
        worker.start();
    }

    /** Continues a paused configuration. */
    public void resume() {
        // Setting the flag under pauseLock and calling notifyAll wakes waitForResume. When nothing
        // is paused, this only clears the flag.
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    /** Ends the running configuration; its callback gets error 12291. */
    public synchronized void stop() {
        if (!configuring) {
            return;
        }
        // stopped is set before resume() and interrupt, so the woken or interrupted worker finds
        // it set and throws ERROR_STOPPED.
        stopped = true;
        resume();
        if (worker != null) {
            worker.interrupt();
        }
    }

    private Bundle runConfigure(ConfigType type, BaseConfig config, MSmartStepDataCallback<Bundle> callback)
            throws ConfigException {
        Logger.debug("Start configure " + type + ": " + config);
        // The config object must be of the class that matches the type, because each case casts
        // it.
        switch (type) {
            case TYPE_ADD_LAN:
                return addLan((AddDeviceConfig) config, callback);
            case TYPE_AP:
                return configureAp((ApConfig) config, callback);
            case TYPE_MLC:
                return configureMsc((MscConfig) config, callback);
            case TYPE_WIFI_BLE:
                return configureWifiBle((WifiBleConfig) config, callback);
            default:
                throw new ConfigException(12289, "Invalid configure type");
        }
    }

    private Bundle addLan(AddDeviceConfig config, MSmartStepDataCallback<Bundle> callback) throws ConfigException {
        step(callback, 2, 1, "findDevice");
        LanDeviceInfo info = findOnLan(config.getDeviceSn(), null);
        step(callback, 2, 2, "activateDevice");
        // A device id given in the config takes precedence over the id found on the LAN.
        return activate(info, config.getDeviceId(), config.getFamilyId(), null);
    }

    private Bundle configureAp(ApConfig config, MSmartStepDataCallback<Bundle> callback) throws ConfigException {
        step(callback, 4, 1, "connectDevice");
        JSONObject answer;
        SstTcpSocket socket = null;
        try {
            socket = new SstTcpSocket(null, LanAddress.DEFAULT_DEVICE_PORT);
            // A 10 s read timeout turns a silent device into an IOException, and so into
            // ERROR_CONNECT_DEVICE, instead of a hang.
            socket.setSoTimeout(10000);
            step(callback, 4, 2, "sendRouterInfo");
            // A NETWORK_CONFIG frame whose body is the UTF-8 JSON from routerInfo, without a
            // bssid.
            byte[] request = new DeviceStateData(MessageType.NETWORK_CONFIG.getValue(),
                    routerInfo(config, null).getBytes(UTF8)).toBytes();
            socket.getOutputStream().write(request);
            socket.getOutputStream().flush();
            DeviceStateData reply = DeviceStateData.parse(socket.readFrame());
            // Any reply other than a parsed NETWORK_CONFIG frame means the credentials were not
            // taken.
            if (reply == null || reply.getType() != MessageType.NETWORK_CONFIG.getValue()) {
                throw new ConfigException(ERROR_SEND_ROUTER_INFO, "Device did not accept the router info");
            }
            answer = new JSONObject(new String(reply.getBody(), UTF8));
        } catch (IOException e) {
            // Checked first, so an I/O error after stop() is reported as ERROR_STOPPED rather than
            // ERROR_CONNECT_DEVICE.
            checkStopped();
            throw new ConfigException(ERROR_CONNECT_DEVICE, "Connect device failed: " + e.getMessage());
        } catch (JSONException e) {
            throw new ConfigException(ERROR_SEND_ROUTER_INFO, "Bad answer of the device: " + e.getMessage());
        } finally {
            // Runs on success and on every failure path.
            closeQuietly(socket);
        }
        // A missing or empty "sn" in the answer ends the flow, because the LAN search needs the
        // SN.
        String sn = answer.optString("sn", null);
        if (TextUtils.isEmpty(sn)) {
            throw new ConfigException(ERROR_SEND_ROUTER_INFO, "Device answered without SN");
        }

        // The phone must be back on the router's Wi-Fi before the device can be found there.
        String currentSsid = WifiInfoProvider.getInstance().getCurrentSsid();
        // The flow pauses only when the phone is still on the device's own Wi-Fi. The pause bundle
        // tells the app which router SSID to switch to.
        if (!TextUtils.isEmpty(config.getDeviceSsid()) && config.getDeviceSsid().equals(currentSsid)) {
            Bundle pause = new Bundle();
            pause.putString("stepName", "switchWifi");
            pause.putString("routerSSID", config.getSsid());
            waitForResume(callback, pause);
        }

        step(callback, 4, 3, "findDevice");
        LanDeviceInfo info = findOnLan(sn, null);
        step(callback, 4, 4, "activateDevice");
        // The AP flow passes only the tsn to activate; the device id comes from the LAN answer.
        return activate(info, null, null, config.getTsn());
    }

    private Bundle configureMsc(MscConfig config, MSmartStepDataCallback<Bundle> callback) throws ConfigException {
        step(callback, 3, 1, "sendRouterInfo");
        // Without a LAN the datagrams could not be sent, so the flow fails before opening a
        // socket.
        if (!LanAddress.isEnabled()) {
            throw new ConfigException(ERROR_SEND_ROUTER_INFO, "No LAN available");
        }
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            byte[] data = routerInfo(config, config.getBssid()).getBytes(UTF8);
            InetAddress host = InetAddress.getByName(LanAddress.getHost());
            // The same datagram is sent three times, 200 ms apart, to the discovery port; UDP
            // gives no delivery confirmation. sleep can throw ERROR_STOPPED between sends.
            for (int i = 0; i < 3; i++) {
                socket.send(new DatagramPacket(data, data.length, host, LanAddress.getDiscoveryPort()));
                sleep(200);
            }
        } catch (IOException e) {
            throw new ConfigException(ERROR_SEND_ROUTER_INFO, "Send router info failed: " + e.getMessage());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        step(callback, 3, 2, "findDevice");
        // The device is matched by SSID, because this flow never learns its SN.
        LanDeviceInfo info = findOnLan(null, config.getDeviceSsid());
        step(callback, 3, 3, "activateDevice");
        return activate(info, null, null, config.getTsn());
    }

    private Bundle configureWifiBle(WifiBleConfig config, MSmartStepDataCallback<Bundle> callback)
            throws ConfigException {
        step(callback, 4, 1, "connectDevice");
        BleWriter writer = new BleWriter(config.getContext(), config.getBleMac());
        try {
            writer.connect();
            step(callback, 4, 2, "sendRouterInfo");
            // Unlike routerInfo, this JSON has no "cmd", capabilities or deviceSsid, but it adds
            // "frequency"; "tsn" is added only when set.
            JSONObject info = new JSONObject();
            info.put("ssid", config.getSsid());
            info.put("password", config.getPassword());
            info.put("frequency", config.getFrequency());
            if (config.getTsn() != null) {
                info.put("tsn", config.getTsn());
            }
            writer.write(info.toString().getBytes(UTF8));
        } catch (JSONException e) {
            throw new ConfigException(ERROR_SEND_ROUTER_INFO, e.getMessage());
        } finally {
            // The GATT connection is released on every path, including a failed connect or write.
            writer.close();
        }
        step(callback, 4, 3, "findDevice");
        LanDeviceInfo found = findOnLan(null, config.getDeviceSsid());
        step(callback, 4, 4, "activateDevice");
        return activate(found, null, null, config.getTsn());
    }

    /**
     * Builds the credential JSON shared by the AP and MLC flows; "bssid" is added only when given,
     * which only the MLC flow does, and "tsn" only when it is not null.
     */
    private String routerInfo(WifiConfig config, String bssid) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "config");
            json.put("ssid", config.getSsid());
            json.put("password", config.getPassword());
            json.put("capabilities", config.getCapabilities());
            json.put("deviceSsid", config.getDeviceSsid());
            if (bssid != null) {
                json.put("bssid", bssid);
            }
            if (config.getTsn() != null) {
                json.put("tsn", config.getTsn());
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Scans the LAN until the device with this SN, or this SSID, answers, for up to a minute. */
    private LanDeviceInfo findOnLan(String sn, String ssid) throws ConfigException {
        // Only the wanted SSID is normalized; it is compared with the SSID reported by the LAN as
        // is.
        String wantedSsid = QrCodeUtil.normalizeSsid(ssid);
        long end = System.currentTimeMillis() + FIND_TIMEOUT;
        // Each round checks for stop, then for the LAN, and runs one scan. Losing the LAN leaves
        // the loop early with ERROR_DEVICE_NOT_FOUND. With both sn and ssid null, nothing can
        // match, so the search lasts until the deadline.
        while (System.currentTimeMillis() < end) {
            checkStopped();
            if (!LanAddress.isEnabled()) {
                break;
            }
            try {
                List<LanDeviceInfo> found = new LanScanTask(sn, SCAN_ROUND).scan();
                for (LanDeviceInfo info : found) {
                    if ((sn != null && sn.equals(info.getSn()))
                            || (sn == null && wantedSsid != null && wantedSsid.equals(info.getSsid()))) {
                        // The device manager learns the found device's address before activation
                        // uses it.
                        DeviceManager.getInstance().setLanAddress(info.getSn(), info.getIp(), info.getPort());
                        return info;
                    }
                }
            } catch (IOException e) {
                Logger.warn("LAN scan while configuring failed: " + e);
                // After a failed round it waits 1 s and retries until the deadline.
                sleep(1000);
            }
        }
        throw new ConfigException(ERROR_DEVICE_NOT_FOUND, "Device not found on the LAN");
    }

    private Bundle activate(LanDeviceInfo info, String deviceId, String familyId, String tsn) throws ConfigException {
        checkStopped();
        // The type is formatted as "0x" plus the hex of the type byte, and the subtype as its int
        // value in decimal.
        String type = "0x" + HexUtils.byteToHex(info.getType());
        Device2 device = new Device2();
        device.setSn(info.getSn());
        device.setDeviceId(!TextUtils.isEmpty(deviceId) ? deviceId : info.getDeviceId());
        device.setType(type);
        device.setSubType(String.valueOf((int) info.getSubType()));
        device.setSsid(info.getSsid());
        device.setLanOnline(true);
        device.setVersion("0");
        DeviceTypeInfo typeInfo = ServiceLocator.getInstance().getDeviceTypeDao().findByType(type);
        device.setName(QrCodeUtil.buildDeviceName(typeInfo == null ? null : typeInfo.getName(), info.getSn(),
                info.getSsid()));

        Bundle extras = new Bundle();
        extras.putSerializable("device", device);
        extras.putString("familyID", familyId);
        extras.putString("tsn", tsn);
        // The event is dispatched and its result returned in this thread. A null result or code 0
        // counts as success; any other code is passed on to the callback unchanged.
        MSmartErrorMessage result = EventBus.getInstance().dispatch(new MSmartEvent(16386, "Active device", extras));
        if (result != null && result.getErrorCode() != 0) {
            throw new ConfigException(result);
        }
        // A device returned in the event's extras replaces the locally built one, so the result
        // bundle shows what the handler stored.
        Device2 active = device;
        if (result != null && result.getExtras() != null && result.getExtras().getSerializable("device") != null) {
            active = (Device2) result.getExtras().getSerializable("device");
        }
        // Without a device id after activation, the device counts as not activated.
        if (TextUtils.isEmpty(active.getDeviceId())) {
            throw new ConfigException(ERROR_ACTIVATE, "Device not activated");
        }
        DeviceManager.getInstance().setDeviceLanOnline(active.getSn(), true);

        Bundle bundle = new Bundle();
        bundle.putString("deviceID", active.getDeviceId());
        bundle.putString("deviceSN", active.getSn());
        bundle.putString("deviceName", active.getName());
        bundle.putString("deviceType", active.getType());
        bundle.putString("deviceSubType", active.getSubType());
        bundle.putString("deviceSSID", active.getSsid());
        // The device counts as online if either its online or its LAN-online flag is set.
        bundle.putBoolean("isOnline", active.isOnline() || active.isLanOnline());
        bundle.putBoolean("isActivated", true);
        return bundle;
    }

    private void waitForResume(MSmartStepDataCallback<Bundle> callback, Bundle info) throws ConfigException {
        // paused is set before the pause step is posted, so a resume() called from that callback
        // cannot be overwritten afterwards.
        synchronized (pauseLock) {
            paused = true;
        }
        // A step with total 0 and current 0 marks the pause; the bundle carries stepName and
        // routerSSID.
        postStep(callback, 0, 0, info);
        synchronized (pauseLock) {
            // The loop re-checks after each wake-up. An interrupt leaves the wait, and the stopped
            // flag that stop() set beforehand makes checkStopped throw.
            while (paused && !stopped) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        checkStopped();
    }

    private void step(MSmartStepDataCallback<Bundle> callback, int total, int current, String name)
            throws ConfigException {
        // Each step checks for stop first, so stop() takes effect at the next step boundary at the
        // latest.
        checkStopped();
        Bundle bundle = new Bundle();
        bundle.putString("stepName", name);
        bundle.putInt("totalStep", total);
        bundle.putInt("currentStep", current);
        postStep(callback, total, current, bundle);
    }

    private void checkStopped() throws ConfigException {
        // Checks both signals: the flag covers waits that are not interruptible, and the interrupt
        // status covers waits that ended through interrupt().
        if (stopped || Thread.currentThread().isInterrupted()) {
            throw new ConfigException(ERROR_STOPPED, "Configure stopped");
        }
    }

    private void sleep(long ms) throws ConfigException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restoring the interrupt status makes checkStopped throw even when the stopped flag
            // was not set.
            Thread.currentThread().interrupt();
            checkStopped();
        }
    }

    private void postStep(final MSmartStepDataCallback<Bundle> callback, final int total, final int current,
            final Bundle bundle) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStepChanged(total, current, bundle);
            }
        });
    }

    private void postComplete(final MSmartStepDataCallback<Bundle> callback, final Bundle result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
    }

    private void postError(final MSmartStepDataCallback<Bundle> callback, final MSmartErrorMessage error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }

    private static void closeQuietly(SstTcpSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing
            }
        }
    }

    /** A configuration step failed with this error. */
    private static final class ConfigException extends Exception {
        final MSmartErrorMessage error;

        ConfigException(int code, String message) {
            this(new MSmartErrorMessage(code, message, null));
        }

        /**
         * The exception message is the error's message, so logs show the same text as the
         * callback.
         */
        ConfigException(MSmartErrorMessage error) {
            super(error.getErrorMessage());
            this.error = error;
        }
    }

    /** One BLE connection to a device for writing its configuration characteristic. */
    @SuppressLint("MissingPermission")
    private final class BleWriter extends BluetoothGattCallback {
        private final Context context;
        private final String mac;
        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic characteristic;
        /**
         * Released by service discovery, by a disconnect, or when discoverServices throws a
         * SecurityException. written is released by the write result or by a disconnect.
         */
        private CountDownLatch ready = new CountDownLatch(1);
        private CountDownLatch written = new CountDownLatch(1);
        private volatile boolean writeOk;

        BleWriter(Context context, String mac) {
            this.context = context;
            this.mac = mac;
        }

        void connect() throws ConfigException {
            BluetoothManager manager = context == null ? null
                    : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            // checkBluetoothAddress rejects a MAC that is not in valid address format before
            // getRemoteDevice is called.
            if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
                throw new ConfigException(ERROR_BLE, "Bluetooth not available");
            }
            try {
                gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, this);
            } catch (SecurityException e) {
                throw new ConfigException(ERROR_BLE, "No Bluetooth permission");
            }
            await(ready);
            // A null characteristic after ready means the service or characteristic is missing, or
            // the link dropped first.
            if (characteristic == null) {
                throw new ConfigException(ERROR_CONNECT_DEVICE, "Device has no configuration service");
            }
        }

        void write(byte[] data) throws ConfigException {
            try {
                characteristic.setValue(data);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                // false means the write was never queued, so no onCharacteristicWrite will release
                // the latch.
                if (!gatt.writeCharacteristic(characteristic)) {
                    throw new ConfigException(ERROR_SEND_ROUTER_INFO, "BLE write refused");
                }
            } catch (SecurityException e) {
                throw new ConfigException(ERROR_BLE, "No Bluetooth permission");
            }
            await(written);
            // writeOk stays false when a disconnect, not a write result, released the latch.
            if (!writeOk) {
                throw new ConfigException(ERROR_SEND_ROUTER_INFO, "BLE write failed");
            }
        }

        void close() {
            if (gatt != null) {
                try {
                    gatt.disconnect();
                    gatt.close();
                } catch (SecurityException e) {
                    Logger.warn("BLE close failed: " + e);
                }
            }
        }

        private void await(CountDownLatch latch) throws ConfigException {
            try {
                // A wait longer than BLE_TIMEOUT seconds fails with ERROR_CONNECT_DEVICE. On an
                // interrupt, restoring the status makes checkStopped throw ERROR_STOPPED.
                if (!latch.await(BLE_TIMEOUT, TimeUnit.SECONDS)) {
                    throw new ConfigException(ERROR_CONNECT_DEVICE, "BLE device does not answer");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                checkStopped();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                try {
                    g.discoverServices();
                } catch (SecurityException e) {
                    ready.countDown();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect releases both waits, so neither one blocks until its timeout.
                ready.countDown();
                written.countDown();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(BLE_CONFIG_SERVICE);
            // The characteristic is set only when discovery succeeded and the configuration
            // service exists; ready is released in every case.
            if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
                characteristic = service.getCharacteristic(BLE_CONFIG_CHARACTERISTIC);
            }
            ready.countDown();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            writeOk = status == BluetoothGatt.GATT_SUCCESS;
            written.countDown();
        }
    }
}
