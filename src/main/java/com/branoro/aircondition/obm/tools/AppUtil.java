/*
 * Static helpers with no shared state: each call asks PackageManager or ConnectivityManager
 * afresh, and most lookup failures come back as fallback values, such as the package name, an
 * empty version, false, or an unchanged network binding, rather than as exceptions.
 */
package com.branoro.aircondition.obm.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * App and network facts: name, version, installed packages, connectivity.
 */
public class AppUtil {

    /**
     * Tries the label the PackageManager reports first, then the label resource, and falls back to
     * the package name when both are empty or the lookup throws.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            CharSequence label = pm.getApplicationLabel(info);
            if (label != null && label.length() > 0) {
                return label.toString();
            }
            if (info.labelRes != 0) {
                return context.getString(info.labelRes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getPackageName();
    }

    /**
     * Returns an empty string both when the package is not found and when it has no version name,
     * so callers never receive null.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName == null ? "" : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A package counts as installed exactly when getPackageInfo finds it; null or empty input
     * gives false without asking.
     */
    public static boolean isPkgInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Judges only the active network, so a network that is up but not the default does not count
     * here.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Makes the app's traffic go over Wi-Fi while a Wi-Fi network is up, even when it has no
     * internet (the appliance's own access point during set-up), so the system does not move it
     * to mobile data. With no Wi-Fi the binding is released and the default network is used.
     */
    public static void setDataConnectionState(Context context) {
        // bindProcessToNetwork exists only from API 23, so older systems keep their default
        // routing untouched.
        if (context == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        Network wifi = null;
        try {
            // The first network with Wi-Fi transport wins, even if others exist; when none has it,
            // wifi stays null and the bind call clears the binding.
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    wifi = network;
                    break;
                }
            }
            cm.bindProcessToNetwork(wifi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
