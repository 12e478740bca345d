/*
 * Lists the app-wide device list and opens the firmware update screen for a tapped online device.
 * The rows come from App.getInstance().getDeviceList(): showDeviceList rebuilds one row per Device
 * into the list the adapter holds, then notifies the adapter. refresh() repeats that redraw; it
 * runs on onResume, after a pull-to-refresh succeeds, and after a tap clears a device's firmware
 * reminder. A tap on any device row clears the reminder, then either navigates (online) or shows a
 * toast (offline).
 */
package com.branoro.aircondition.obm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.adapter.HomeDeviceAdapter;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class FirmwareListActivity extends JBaseActivity {

    private ListView mDeviceListView;
    private HomeDeviceAdapter mDeviceListAdapter;
    private SmartRefreshLayout mRefreshView;
    /**
     * Backing list shared with mDeviceListAdapter; showDeviceList clears and refills this same
     * instance rather than replacing it, so notifyDataSetChanged is enough for the adapter to see
     * new rows.
     */
    private List<HomeDeviceAdapter.DeviceItemData> mDeviceItemList;

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_firmware_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.me_firmware_update);
        initTopRight(false, 0, 0);
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        mRefreshView = findViewById(R.id.layout);
        // Load-more is turned off, so pull-to-refresh is the only gesture this layout answers.
        mRefreshView.setEnableAutoLoadMore(false);
        mRefreshView.setEnableLoadMore(false);
        mRefreshView.setOnRefreshListener(refreshLayout -> refreshDeviceList());
        mDeviceListView = findViewById(R.id.device_list_view);

        // Keeps a list that showDeviceList may already have created, so the adapter and
        // showDeviceList always work on one instance.
        if (mDeviceItemList == null) {
            mDeviceItemList = new ArrayList<>();
        }

        mDeviceListAdapter = new HomeDeviceAdapter(this, mDeviceItemList);
        mDeviceListView.setAdapter(mDeviceListAdapter);

        mDeviceListView.setOnItemClickListener((adapterView, view, i, l) -> {
            HomeDeviceAdapter.DeviceItemData itemData = (HomeDeviceAdapter.DeviceItemData) adapterView.getItemAtPosition(i);
            // Rows of any other type are ignored, as are rows without an applianceId below.
            if (itemData.getType() != HomeDeviceAdapter.TYPE_ITEM_DATA) {
                return;
            }
            if (itemData.getApplianceInfo() == null || itemData.getApplianceInfo().getApplianceId() == null) {
                return;
            }

            if (itemData.getApplianceInfo().isOnlineStatus()) {
                if (itemData.getApplianceInfo().isFirmwareUpdateNeedRemind()) {
                    // The reminder is cleared on App's Device as well as on the row, because
                    // refresh rebuilds every row from App's device list and would otherwise redraw
                    // the old flag.
                    App.getInstance().getDeviceById(itemData.getApplianceInfo().getApplianceId()).getApplianceInfo().setFirmwareUpdateNeedRemind(false);
                    itemData.getApplianceInfo().setFirmwareUpdateNeedRemind(false);
                    refresh();
                }
                printLog("applianceId=" + itemData.getApplianceInfo().getApplianceId());
                Intent intent = new Intent(this, FirmwareUpdateActivity.class);
                // FirmwareUpdateActivity reads this id in loadData and finishes at once if it is
                // missing or empty.
                intent.putExtra(FirmwareUpdateActivity.APPLIANCE_ID_KEY, itemData.getApplianceInfo().getApplianceId());
                navigate(intent);
            } else {
                if (itemData.getApplianceInfo().isFirmwareUpdateNeedRemind()) {
                    App.getInstance().getDeviceById(itemData.getApplianceInfo().getApplianceId()).getApplianceInfo().setFirmwareUpdateNeedRemind(false);
                    itemData.getApplianceInfo().setFirmwareUpdateNeedRemind(false);
                    refresh();
                }
                // An offline device still has its reminder cleared, but no update screen is
                // opened.
                showToast("Please keep the device online");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the screen so reminder changes made elsewhere show up.
        refresh();
    }

    @Override
    public void loadData() {
        super.loadData();
        // With a null or empty cache only a query is started; no rows are drawn here in that case.
        if (getDeviceList() == null || getDeviceList().isEmpty()) {
            App.getInstance().queryDeviceList();
        } else {
            showDeviceList(getDeviceList());
        }
    }

    private void refreshDeviceList() {
        App.getInstance().updateSDKDeviceList(new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onComplete(List<Bundle> bundles) {
                mRefreshView.finishRefresh();
                // Rows are redrawn only on success; on error the spinner stops and the old rows
                // stay.
                refresh();
            }

            @Override
            public void onError(MSmartErrorMessage mSmartErrorMessage) {
                mRefreshView.finishRefresh();
            }
        });
    }

    /**
     * 刷新
     */
    @Override
    public void refresh() {
        super.refresh();
        showDeviceList(getDeviceList());
    }

    /**
     * 获取设备列表
     */
    public List<Device> getDeviceList() {
        return App.getInstance().getDeviceList();
    }

    /**
     * 展示设备列表
     */
    private void showDeviceList(List<Device> list) {
        if (mDeviceItemList == null) {
            mDeviceItemList = new ArrayList<>();
        }

        mDeviceItemList.clear();

        // One TYPE_ITEM_DATA row per Device in App's order; three devices give three rows.
        for (Device device : list) {
            HomeDeviceAdapter.DeviceItemData data = new HomeDeviceAdapter.DeviceItemData(HomeDeviceAdapter.TYPE_ITEM_DATA, device.getApplianceInfo());
            mDeviceItemList.add(data);
        }

        // Before initView the adapter is null; the filled list is then shown once the adapter is
        // built on it.
        if (mDeviceListAdapter != null) {
            mDeviceListAdapter.notifyDataSetChanged();
        }
    }

}
