/*
 * Scans Wi-Fi and lists either the appliance's own access points or the home networks, then stores
 * the network picked in the shared add-device data. initView sets up the list and starts the first
 * scan, and the title-bar right icon starts another. Every scan outcome goes through showResults,
 * which filters with accept, drops repeated SSIDs and pre-selects the row matching the SSID
 * already saved. mScanning allows one scan at a time. Picking a row writes the SSID to DataBase's
 * config bean (home networks also to ConfigManger and Content.FAMiLY_SSID) and closes the screen.
 */
package com.branoro.aircondition.obm.activity.net;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.activity.net.ble.ConfigManger;
import com.branoro.aircondition.obm.beans.Wifi;
import com.branoro.aircondition.obm.config.fragment.DataBase;
import com.branoro.aircondition.obm.tools.DeviceConnectUtil;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.tools.WifiSearcher;
import com.branoro.cons.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a Wi-Fi network from a scan.
 * <ul>
 * <li>With extra "type" = ConfigManger.TYPE_MIDEA_WIFI: the appliance's own access points whose
 * SSID starts with extra "sub_type" (e.g. "net_ac_"). The one picked becomes the appliance SSID
 * of the add-device data, and the system Wi-Fi settings open so the phone can join it.</li>
 * <li>Otherwise: the home networks (2.4 GHz, not appliance access points). The one picked
 * becomes the router SSID.</li>
 * </ul>
 * The right icon of the title bar scans again.
 */
public class WifiListActivity extends JBaseActivity {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_SUB_TYPE = "sub_type";
    /**
     * Signal floor in dBm for home networks, applied as a strict "greater than": a level of -85 is
     * rejected and -84 is kept.
     */
    private static final int MIN_LEVEL = -85;

    private String mType;
    private String mSubType;
    private ListView mListView;
    private TextView mEmptyTxt;
    private WifiAdapter mAdapter;
    private final List<Wifi> mWifiList = new ArrayList<>();
    /**
     * True from the start of search until the listener reports success or failure; while it is
     * set, further refresh taps do nothing.
     */
    private boolean mScanning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wifi_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        Intent intent = getIntent();
        // A missing intent or extra leaves mType null, so isDeviceWifi is false and the screen
        // works in home-network mode.
        mType = intent == null ? null : intent.getStringExtra(EXTRA_TYPE);
        mSubType = intent == null ? null : intent.getStringExtra(EXTRA_SUB_TYPE);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        // Reads mType, so loadData must have stored it first; while mType is null the home-network
        // title is used.
        initTitle(isDeviceWifi() ? R.string.wifi_list_title_device : R.string.wifi_list_title_home);
        initTopRight(true, TOP_RIGHT_ICON, R.drawable.wifi_list_refresh);
    }

    @Override
    public void initView() {
        super.initView();
        mListView = (ListView) findViewById(R.id.wifi_list);
        mEmptyTxt = (TextView) findViewById(R.id.wifi_list_empty);
        mAdapter = new WifiAdapter(this, mWifiList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> onWifiPicked(mAdapter.getItem(position)));
        // The first scan starts as soon as the list is wired; mEmptyTxt must already be found here
        // because search writes to it.
        search();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.layout_top_right_icon) {
            search();
        }
    }

    private boolean isDeviceWifi() {
        return ConfigManger.TYPE_MIDEA_WIFI.equals(mType);
    }

    private void search() {
        if (mScanning) {
            return;
        }
        mScanning = true;
        mEmptyTxt.setVisibility(View.VISIBLE);
        mEmptyTxt.setText(R.string.wifi_list_searching);
        new WifiSearcher(this, new WifiSearcher.SearchWifiListener() {
            @Override
            public void onSearchWifiSuccess(List<ScanResult> scanResultList) {
                mScanning = false;
                showResults(scanResultList);
            }

            @Override
            public void onSearchWifiFailed(WifiSearcher.ErrorType type) {
                mScanning = false;
                // A failed scan is shown like an empty one, so the user sees the "no networks"
                // text and can tap refresh.
                showResults(new ArrayList<>());
            }
        }).search();
    }

    private void showResults(List<ScanResult> results) {
        // The scan callback can arrive after the screen has begun closing; its views are then left
        // untouched.
        if (isFinishing()) {
            return;
        }
        mWifiList.clear();
        // The SSID saved earlier for this mode; a null value matches no result, so nothing is
        // pre-selected.
        String current = isDeviceWifi() ? DataBase.getInstance().getDeviceConfigBean().getDeviceSSID()
                : DataBase.getInstance().getDeviceConfigBean().getRouterSSID();
        for (ScanResult result : results) {
            // One row per SSID: when several access points share a name, only the first accepted
            // one in scan order is kept.
            if (!accept(result) || contains(result.SSID)) {
                continue;
            }
            Wifi wifi = new Wifi();
            wifi.setScanResult(result);
            wifi.setSelected(result.SSID.equals(current));
            mWifiList.add(wifi);
        }
        mAdapter.setScanResultList(mWifiList);
        if (mWifiList.isEmpty()) {
            mEmptyTxt.setVisibility(View.VISIBLE);
            mEmptyTxt.setText(isDeviceWifi() ? R.string.wifi_list_no_device_wifi : R.string.wifi_list_no_wifi);
        } else {
            mEmptyTxt.setVisibility(View.GONE);
        }
    }

    private boolean accept(ScanResult result) {
        if (result == null || StringUtils.isNullOrEmpty(result.SSID)) {
            return false;
        }
        if (isDeviceWifi()) {
            // Without sub_type the prefix is "net_"; both sides are lower-cased, so "NET_AC_1234"
            // matches the prefix "net_ac_".
            String prefix = StringUtils.isNotEmpty(mSubType) ? mSubType : "net_";
            return result.SSID.toLowerCase().startsWith(prefix.toLowerCase());
        }
        // Home mode keeps a network only if it is not an appliance access point, not 5 GHz and
        // stronger than MIN_LEVEL.
        return !DeviceConnectUtil.isMideaAP(result.SSID)
                && !DeviceConnectUtil.isWifi5G(result.frequency)
                && result.level > MIN_LEVEL;
    }

    /**
     * Exact, case-sensitive comparison against the rows already added in this pass.
     */
    private boolean contains(String ssid) {
        for (Wifi wifi : mWifiList) {
            if (ssid.equals(wifi.getScanResult().SSID)) {
                return true;
            }
        }
        return false;
    }

    private void onWifiPicked(Wifi wifi) {
        if (wifi == null || wifi.getScanResult() == null) {
            return;
        }
        String ssid = wifi.getScanResult().SSID;
        if (isDeviceWifi()) {
            DataBase.getInstance().getDeviceConfigBean().setDeviceSSID(ssid);
            // The settings screen opens only when the phone is not already on the picked access
            // point; if nothing can handle the settings intent, only the toast appears.
            if (!ssid.equals(DeviceConnectUtil.getCurrentSSID(this))) {
                showToast(getString(R.string.wifi_list_connect_to, ssid));
                Intent settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                if (settings.resolveActivity(getPackageManager()) != null) {
                    startActivity(settings);
                }
            }
        } else {
            DataBase.getInstance().getDeviceConfigBean().setRouterSSID(ssid);
            // setHomeWifi also sets ConfigManger's router SSID and keeps the scan result, from
            // which its capabilities and frequency are later read.
            ConfigManger.getInstance().getConfigBean().setHomeWifi(wifi);
            Content.FAMiLY_SSID = ssid;
        }
        finish();
    }
}
