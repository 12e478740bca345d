/*
 * Keeps app-wide device state on the Application object: a lazily created device list, the
 * selected Device, an Express value and a controlling flag. The list methods are synchronized on
 * the instance, so lookups, removals and bulk refills do not interleave. The current device,
 * Express and flag accessors are not synchronized. The class is abstract and declares
 * Thread.UncaughtExceptionHandler, which leaves uncaughtException to a concrete subclass.
 */
package com.branoro.aircondition.obm.newversion.application;

import android.support.multidex.MultiDexApplication;

import com.branoro.ac.oversea.beans.Express;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.util.L;

import java.util.ArrayList;
import java.util.List;

public abstract class DataCollection extends MultiDexApplication implements Thread.UncaughtExceptionHandler {
    boolean isControlling = false;
    /**
     * Stays null until getDeviceList first runs, so read the list through that method rather than
     * through this field.
     */
    List<Device> mDeviceList;
    private Device mCurrentDevice;
    private Express mExpress;

    public synchronized List<Device> getDeviceList() {
        if (mDeviceList == null) {
            setDeviceList(new ArrayList<>());
        }
        return mDeviceList;
    }

    public synchronized Device getDeviceById(String deviceId) {
        for (Device device : getDeviceList()) {
            if (deviceId.equals(device.getDeviceId())) {
                return device;
            }
        }
        // Never returns null. An unknown id yields a fresh, empty Device that is not added to the
        // list, and a null deviceId throws NullPointerException.
        return new Device();
    }

    public synchronized void removeDeviceById(String deviceId) {
        for (Device device : getDeviceList()) {
            if (deviceId.equals(device.getDeviceId())) {
                getDeviceList().remove(device);
                // Leaving the loop right after the removal keeps the for-each iterator from
                // stepping over a list it has just changed, which would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    private synchronized void setDeviceList(List<Device> deviceList) {
        this.mDeviceList = deviceList;
    }

    public synchronized void updateDeviceList(List<Device> deviceList) {
        // Refills the same list instance instead of replacing it, so a list reference taken
        // earlier from getDeviceList shows the new contents.
        getDeviceList().clear();
        getDeviceList().addAll(deviceList);
    }

    public Device getCurrentDevice() {
        return mCurrentDevice;
    }

    public void setCurrentDevice(Device device) {
        this.mCurrentDevice = device;
    }

    public Express getExpress() {
        return mExpress;
    }

    public void setExpress(Express express) {
        this.mExpress = express;
    }

    public boolean isControlling() {
        return isControlling;
    }

    /**
     * 设置有无操作
     */
    public void setControlling(boolean controlling) {
        L.i("JUNE", "isControlling=" + controlling);
        isControlling = controlling;
    }

}
