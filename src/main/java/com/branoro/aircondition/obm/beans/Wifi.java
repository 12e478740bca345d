/*
 * Wraps one ScanResult together with a selection flag, so a list can mark the chosen network
 * without changing the scan result itself. A new object starts unselected and has no result.
 */
package com.branoro.aircondition.obm.beans;

import android.net.wifi.ScanResult;

/**
 * One scanned network, with the mark the Wi-Fi list shows for the chosen one.
 */
public class Wifi {

    private ScanResult scanResult;
    private boolean selected;

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // A wrapper that has no result yet prints a fixed text instead of reading fields through
        // the null.
        if (scanResult == null) {
            return "Wifi{null}";
        }
        return "Wifi{SSID='" + scanResult.SSID + "', level=" + scanResult.level
                + ", frequency=" + scanResult.frequency + ", capabilities='" + scanResult.capabilities
                + "', selected=" + selected + "}";
    }
}
