package com.branoro.aircondition.obm.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One Wi-Fi scan: search() turns Wi-Fi on if needed, starts a scan and reports the networks found
 * (or why none) once, on the main thread. A scan that gives no answer within SCAN_TIMEOUT_MS
 * reports the results the system already has.
 */
public class WifiSearcher {

    public static final long SCAN_TIMEOUT_MS = 10 * 1000;

    public enum ErrorType {
        /** Wi-Fi is off and could not be turned on. */
        WIFI_DISABLED,
        /** The scan could not be started or found nothing. */
        NO_WIFI_FOUND,
        /** The scan gave no answer in time and the system had no results. */
        SEARCH_TIMEOUT
    }

    public interface SearchWifiListener {
        void onSearchWifiSuccess(List<ScanResult> scanResultList);

        void onSearchWifiFailed(ErrorType type);
    }

    private final Context mContext;
    private final SearchWifiListener mListener;
    private final WifiManager mWifiManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDone;
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                deliver(false);
            }
        }
    };

    private final Runnable mTimeout = () -> deliver(true);

    public WifiSearcher(Context context, SearchWifiListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mListener = listener;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public void search() {
        mDone = false;
        if (mWifiManager == null) {
            finishFailed(ErrorType.WIFI_DISABLED);
            return;
        }
        if (!mWifiManager.isWifiEnabled()) {
            boolean enabled = false;
            try {
                enabled = mWifiManager.setWifiEnabled(true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (!enabled && !mWifiManager.isWifiEnabled()) {
                finishFailed(ErrorType.WIFI_DISABLED);
                return;
            }
        }
        try {
            mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            mRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean started;
        try {
            started = mWifiManager.startScan();
        } catch (SecurityException e) {
            started = false;
        }
        if (!started) {
            // Scans are throttled by the system; the last results still tell what is around.
            mHandler.post(() -> deliver(true));
        } else {
            mHandler.postDelayed(mTimeout, SCAN_TIMEOUT_MS);
        }
    }

    private void deliver(boolean fallback) {
        if (mDone) {
            return;
        }
        List<ScanResult> results = null;
        try {
            results = mWifiManager.getScanResults();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (results == null || results.isEmpty()) {
            finishFailed(fallback ? ErrorType.SEARCH_TIMEOUT : ErrorType.NO_WIFI_FOUND);
            return;
        }
        finish();
        if (mListener != null) {
            mListener.onSearchWifiSuccess(new ArrayList<>(results));
        }
    }

    private void finishFailed(ErrorType type) {
        finish();
        if (mListener != null) {
            mListener.onSearchWifiFailed(type);
        }
    }

    private void finish() {
        mDone = true;
        mHandler.removeCallbacks(mTimeout);
        if (mRegistered) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRegistered = false;
        }
    }
}
