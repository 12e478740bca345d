/*
 * Shows the signed-in user's appliances in two lists, one for devices the user owns and one for
 * devices shared with them, and sends each tap to the matching control screen. getDeviceList
 * fetches the account's devices from the SDK and caches them in App, and showDeviceList splits
 * them between the two adapters. While the fragment is started, each fetch posts GET_DEVICE_LIST
 * to the base handler again, so the list refreshes every ten seconds. A tap stores the device in
 * Content.currDevice and queries it; the result comes back through handler messages 2, 7 or -1,
 * which handleMsg turns into screens, the mode-choice dialog or error toasts. MyReceiver applies
 * broadcast updates to the cached App list and then redraws or refetches.
 */
package com.branoro.aircondition.obm.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.AirConditionActivity;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.DehumidifierActivity;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.aircondition.obm.activity.net.ChooseMethodActivity;
import com.branoro.aircondition.obm.activity.net.ConfigNet3_1;
import com.branoro.aircondition.obm.adapter.HomeDeviceAdapter;
import com.branoro.aircondition.obm.config.fragment.DataBase;
import com.branoro.aircondition.obm.newversion.fragment.JBaseFragment;
import com.branoro.aircondition.obm.service.PollingService;
import com.branoro.aircondition.obm.tools.CustomDialog;
import com.branoro.aircondition.obm.tools.DeviceConnectUtil;
import com.branoro.aircondition.obm.tools.PollingUtils;
import com.branoro.aircondition.obm.tools.ReminderDialog;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.api.BusinessApi;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.interfaces.CommandB5DeHumiResponse;
import com.branoro.api.interfaces.QueryDeviceInfoResponse;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.api.shareperference.MideaSharePerference;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends JBaseFragment {
    public static final String TAG = "MainFragment";
    private View mFragmentLayout; // 主View
    MyReceiver mReceiver;
    /**
     * Built from the package name when the class loads, so App.getInstance() must already exist by
     * then; senders must use this action with the id under DEVICE_ID_KEY.
     */
    public static final String DELETE_DEVICE_UPDATE = App.getInstance().getPackageName() + "delete_device_update";
    public static final String DEVICE_ID_KEY = "deviceId";

    /**
     * Set to true once the layout is first inflated in onCreateView.
     */
    private boolean isPrepared;

    private BusinessApi mApi = BusinessApi.getInstance();
    MSmartUserDeviceManager mSLKDeviceManager;
    MSmartUserManager mSLKUserManager;
    PopupWindow popupWindow;
    private ImageView function_iv_cool;  //仅制冷
    private ImageView function_iv_heat;  //仅制热
    private ImageView function_iv_cool_heat; // 冷暖
    private ImageView function_iv_cool_fan;
    private Button function_bt_ok;
    Dialog functionDialog;
    private ListView mDeviceListView;
    private ListView mSharedDeviceListView;
    private SmartRefreshLayout mPullToRefresh;
    private HomeDeviceAdapter mDeviceListAdapter;
    private HomeDeviceAdapter mSharedDeviceListAdapter;
    /**
     * Holds every device, owned and shared, refilled by showDeviceList along with the two lists
     * below; no adapter is bound to it.
     */
    private List<HomeDeviceAdapter.DeviceItemData> mAllDeviceItemList;
    /**
     * The adapters keep these exact list instances, so they are cleared and refilled in place and
     * never reassigned once the adapters exist.
     */
    private List<HomeDeviceAdapter.DeviceItemData> mDeviceItemList;
    private List<HomeDeviceAdapter.DeviceItemData> mSharedDeviceItemList;

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        dismissLoadDialog();
        // The dialog is dismissed before this check, so a detached fragment still drops its
        // spinner but never toasts or starts activities.
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            // Sent once the device's function set is known, or when no function data came back at
            // all.
            case 2:
                Content.isVirtual = false;
                startActivity(new Intent(getActivity(), AirConditionActivity.class));
                break;
            // Sent when the device answers with code -99; the dialog built in initTopBar then asks
            // the user to pick a mode.
            case 7: //显示设备选择界面
                if (null != functionDialog) {
                    functionDialog.show();
                }
                break;
            case 0:
                break;
            // Shows the message's own text. For codes 3106, 3205 and 4103 it also opens sign-in,
            // but unlike case -1 it leaves the hosting activity running.
            case 1:
                BaseMessage baseMessage = (BaseMessage) msg.obj;
                Toast.makeText(getActivity(), baseMessage.toString(), Toast.LENGTH_SHORT).show();
                if (baseMessage.getCode() == 3106 || baseMessage.getCode() == 3205 || baseMessage.getCode() == 4103) {
                    LoginActivity.toSignInActivity(getActivity());
                }
                break;
            // Shows the error code as text through StringUtils. The same three codes open sign-in
            // and also finish the hosting activity.
            case -1:
                BaseMessage bMessage = (BaseMessage) msg.obj;
                Toast.makeText(getActivity(), StringUtils.errorCodeToString(bMessage.getCode()), Toast.LENGTH_SHORT).show();
                if (bMessage.getCode() == 3106 || bMessage.getCode() == 3205 || bMessage.getCode() == 4103) {
                    LoginActivity.toSignInActivity(getActivity());
                    getActivity().finish();
                }
                break;
            // Always sends the user to sign in and closes the host activity, whatever the message
            // carries.
            case -2: //与服务器的通信超时
                Toast.makeText(getActivity(), R.string.The_request_is_over_time_Please_Login, Toast.LENGTH_SHORT).show();
                LoginActivity.toSignInActivity(getActivity());
                getActivity().finish();
                break;
            // Polling tick: the fetch callbacks post this again ten seconds later while mIsRunning
            // is true.
            case GET_DEVICE_LIST:
                getDeviceList();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so initTopBar, with its dialog and
        // listeners, runs only on the first call.
        if (mFragmentLayout == null) {
            mFragmentLayout = inflater.inflate(
                    R.layout.fragment_conditioner, container, false);
            initTopBar();
            isPrepared = true;
        }
        // The kept view may still sit in the container from a previous view lifetime; Android
        // throws if a view that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) mFragmentLayout.getParent();
        if (parent != null) {
            parent.removeView(mFragmentLayout);
        }

        // A new receiver is registered for each view lifetime and unregistered in onDestroyView,
        // so the two calls pair up.
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PollingService.SDK_UPDATE);
        filter.addAction(DELETE_DEVICE_UPDATE);
        getActivity().registerReceiver(mReceiver, filter);

        return mFragmentLayout;
    }

    /**
     * Controls whether fetch callbacks reschedule the next poll; it is true only between onStart
     * and onStop, so polling stops once the fragment stops.
     */
    private boolean mIsRunning = false;

    @Override
    public void onStart() {
        super.onStart();
        mIsRunning = true;
    }

    @Override
    public void onStop() {
        mIsRunning = false;
        super.onStop();
    }

    /**
     * Clears the global on/off appointment values and week strings, then fetches the list, which
     * also restarts the polling chain.
     */
    @Override
    public void onResume() {
        super.onResume();
        Content.on_appoint = null;
        Content.off_appoint = null;
        Content.on_week = "";
        Content.off_week = "";
        // Fallback only: onCreateView normally sets mReceiver first. This path registers just
        // SDK_UPDATE and does not handle DELETE_DEVICE_UPDATE.
        if (mReceiver == null) {
            mReceiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(PollingService.SDK_UPDATE);
            getActivity().registerReceiver(mReceiver, filter);
        }
        getDeviceList();
    }

    /**
     * Needs mFragmentLayout already inflated, since every lookup below searches it. It also takes
     * the SDK managers that the fetch and delete code use later.
     */
    private void initTopBar() {
        mSLKDeviceManager = MSmartSDKHelper.getUserDeviceManager();
        mSLKUserManager = MSmartSDKHelper.getUserManager();

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View dialogView = layoutInflater.inflate(R.layout.myfunctiondialog, null);
        // Back and outside taps cannot close this dialog; the OK case in onClick dismisses it once
        // a mode is chosen.
        functionDialog = new Dialog(getActivity(), R.style.my_loading_dialog);
        functionDialog.setCanceledOnTouchOutside(false);
        functionDialog.setCancelable(false);
        functionDialog.setContentView(dialogView);

        function_iv_cool = (ImageView) dialogView.findViewById(R.id.function_iv_cool);
        function_iv_heat = (ImageView) dialogView.findViewById(R.id.function_iv_heat);
        function_iv_cool_heat = (ImageView) dialogView.findViewById(R.id.function_iv_cool_heat);
        function_iv_cool_fan = (ImageView) dialogView.findViewById(R.id.function_iv_cool_fan);
        RelativeLayout function_only_cool = (RelativeLayout) dialogView.findViewById(R.id.function_only_cool);
        RelativeLayout function_only_heat = (RelativeLayout) dialogView.findViewById(R.id.function_only_heat);
        RelativeLayout function_cool_heat = (RelativeLayout) dialogView.findViewById(R.id.function_cool_heat);
        RelativeLayout function_cool_fan = (RelativeLayout) dialogView.findViewById(R.id.function_cool_fan);

        // All four mode rows and the OK button are handled by onClick below, keyed on view id.
        function_cool_fan.setOnClickListener(this);
        function_only_cool.setOnClickListener(this);
        function_only_heat.setOnClickListener(this);
        function_cool_heat.setOnClickListener(this);

        function_bt_ok = (Button) dialogView.findViewById(R.id.function_bt_ok);
        function_bt_ok.setOnClickListener(this);

        ((TextView) mFragmentLayout.findViewById(R.id.layout_top_title)).setText(R.string.Appliance);
        ImageView topRightIcon = (ImageView) mFragmentLayout.findViewById(R.id.layout_top_right_icon);
        // The icon is hidden but keeps its click handler, which runs the same network-setup flow
        // as the add-device row.
        topRightIcon.setVisibility(View.GONE);
        topRightIcon.setImageResource(R.drawable.icon_add);
        topRightIcon.setOnClickListener(this);
        mFragmentLayout.findViewById(R.id.layout_top_left).setVisibility(View.GONE);
        mFragmentLayout.findViewById(R.id.layout_add_device).setOnClickListener(this);
        mFragmentLayout.findViewById(R.id.layout_add_shared_device).setOnClickListener(this);
        mPullToRefresh = (SmartRefreshLayout) mFragmentLayout.findViewById(R.id.layout);

        // Only pull-to-refresh is enabled. Each pull starts a fetch, and both fetch callbacks call
        // finishRefresh to stop the spinner.
        mPullToRefresh.setEnableAutoLoadMore(false);
        mPullToRefresh.setEnableLoadMore(false);
        mPullToRefresh.setOnRefreshListener(refreshLayout -> getDeviceList());

        initDeviceListView();
        initSharedDeviceListView();
    }

    /**
     * The adapter is built over mDeviceItemList; showDeviceList later refills that list and
     * notifies the adapter.
     */
    private void initDeviceListView() {
        mDeviceListView = (ListView) mFragmentLayout.findViewById(R.id.device_list_view);
        if (mDeviceItemList == null) {
            mDeviceItemList = new ArrayList<>();
        }
        mDeviceListAdapter = new HomeDeviceAdapter(getActivity(), mDeviceItemList);
        mDeviceListView.setAdapter(mDeviceListAdapter);
        mDeviceListView.setOnItemClickListener((parent, view, position, id) -> {
            HomeDeviceAdapter.DeviceItemData data = (HomeDeviceAdapter.DeviceItemData) parent.getItemAtPosition(position);
            // Rows of any other adapter type are ignored and leave Content.currDevice untouched.
            if (data.getType() != HomeDeviceAdapter.TYPE_ITEM_DATA) {
                return;
            }
            // Set before any query, because queryB5ForDehumi, queryDeviceInfo and the dialog's OK
            // case all read this global.
            Content.currDevice = data.getApplianceInfo();
            if (Content.currDevice == null) {
                return;
            }
            // Both sides are upper-cased, so "0xa1" and "0xA1" both match. Types other than 0xA1
            // and 0xAC only set currDevice and do nothing else.
            if (Content.currDevice.getApplianceType().toUpperCase().equals("0xA1".toUpperCase())) {
                if (Content.currDevice.isOnlineStatus()) {
                    queryB5ForDehumi();
                } else {
                    // An offline device triggers a refetch so its shown status can catch up, and a
                    // toast explains why nothing opened.
                    getDeviceList();
                    Toast.makeText(getActivity(), R.string.Deviceisoffline, Toast.LENGTH_SHORT).show();
                }
            } else if (Content.currDevice.getApplianceType().toUpperCase().equals("0xAC".toUpperCase())) {
                if (Content.currDevice.isOnlineStatus()) {
                    queryDeviceInfo();
                } else {
                    getDeviceList();
                    Toast.makeText(getActivity(), R.string.Deviceisoffline, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Returning true consumes the long press so no click follows. Delete is offered only when
        // the row holds an appliance.
        mDeviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                HomeDeviceAdapter.DeviceItemData data = (HomeDeviceAdapter.DeviceItemData) parent.getItemAtPosition(position);
                if (data.getType() != HomeDeviceAdapter.TYPE_ITEM_DATA) {
                    return true;
                }
                final ApplianceInfo info = data.getApplianceInfo();
                if (info != null) {
                    showDeleteDialog(info.getApplianceId());
                }
                return true;
            }
        });
    }

    /**
     * Same tap and long-press rules as the owned list, applied to devices shared with the user.
     */
    private void initSharedDeviceListView() {
        mSharedDeviceListView = (ListView) mFragmentLayout.findViewById(R.id.shared_device_list_view);
        if (mSharedDeviceItemList == null) {
            mSharedDeviceItemList = new ArrayList<>();
        }
        mSharedDeviceListAdapter = new HomeDeviceAdapter(getActivity(), mSharedDeviceItemList);
        mSharedDeviceListView.setAdapter(mSharedDeviceListAdapter);

        mSharedDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeDeviceAdapter.DeviceItemData data = (HomeDeviceAdapter.DeviceItemData) parent.getItemAtPosition(position);
                if (data.getType() != HomeDeviceAdapter.TYPE_ITEM_DATA) {
                    return;
                }
                Content.currDevice = data.getApplianceInfo();
                if (Content.currDevice == null) {
                    return;
                }
                if (Content.currDevice.getApplianceType().toUpperCase().equals("0xA1".toUpperCase())) {
                    if (Content.currDevice.isOnlineStatus()) {
                        queryB5ForDehumi();
                    } else {
                        getDeviceList();
                        Toast.makeText(getActivity(), R.string.Deviceisoffline, Toast.LENGTH_SHORT).show();
                    }
                } else if (Content.currDevice.getApplianceType().toUpperCase().equals("0xAC".toUpperCase())) {
                    if (Content.currDevice.isOnlineStatus()) {
                        queryDeviceInfo();
                    } else {
                        getDeviceList();
                        Toast.makeText(getActivity(), R.string.Deviceisoffline, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mSharedDeviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                HomeDeviceAdapter.DeviceItemData data = (HomeDeviceAdapter.DeviceItemData) parent.getItemAtPosition(position);
                if (data.getType() != HomeDeviceAdapter.TYPE_ITEM_DATA) {
                    return true;
                }
                final ApplianceInfo info = data.getApplianceInfo();
                if (info != null) {
                    showDeleteDialog(info.getApplianceId());
                }
                return true;
            }
        });
    }

    /**
     * Set only by the four mode rows in onClick, which turn one flag on and the other three off;
     * all start false, so OK first asks for a choice.
     */
    boolean isfunction_iv_cool;  //仅制冷
    boolean isfunction_iv_heat;  //仅制热
    boolean isfunction_iv_cool_heat; // 冷暖
    boolean isfunction_iv_cool_fan;

    /**
     * Shows the tick image for the chosen mode and hides the other three. If no flag is set, the
     * images stay as they were.
     */
    public void updateFunctionDialog() {
        if (isfunction_iv_cool) {
            function_iv_cool.setVisibility(View.VISIBLE);
            function_iv_heat.setVisibility(View.GONE);
            function_iv_cool_heat.setVisibility(View.GONE);
            function_iv_cool_fan.setVisibility(View.GONE);
        } else if (isfunction_iv_heat) {
            function_iv_cool.setVisibility(View.GONE);
            function_iv_heat.setVisibility(View.VISIBLE);
            function_iv_cool_heat.setVisibility(View.GONE);
            function_iv_cool_fan.setVisibility(View.GONE);
        } else if (isfunction_iv_cool_heat) {
            function_iv_cool.setVisibility(View.GONE);
            function_iv_heat.setVisibility(View.GONE);
            function_iv_cool_heat.setVisibility(View.VISIBLE);
            function_iv_cool_fan.setVisibility(View.GONE);
        } else if (isfunction_iv_cool_fan) {
            function_iv_cool.setVisibility(View.GONE);
            function_iv_heat.setVisibility(View.GONE);
            function_iv_cool_heat.setVisibility(View.GONE);
            function_iv_cool_fan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the current Wi-Fi SSID as the router SSID unless DeviceConnectUtil.isMideaAP matches
     * it, so an earlier saved router SSID is kept in that case. It then copies that SSID and the 5
     * GHz flag into Content before opening the method chooser.
     */
    private void jumpToConfigNetFlow() {
        if (!DeviceConnectUtil.isMideaAP(DeviceConnectUtil.getCurrentSSID(getContext()))) {
            DataBase.getInstance().getDeviceConfigBean().setRouterSSID(DeviceConnectUtil.getCurrentSSID(getContext()));
        }
        Content.FAMiLY_SSID = DataBase.getInstance().getDeviceConfigBean().getRouterSSID();
        Content.isFamilyId5G = DeviceConnectUtil.isWifi5G(getContext());
        navigate(ChooseMethodActivity.class);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add_device:
                // If the reminder flag is not yet true, the reminder dialog opens and its OK
                // starts setup. Otherwise there is no break, so control falls into the next case
                // and setup starts at once.
                if (!SharedPreferencesTool.getBooleanBySharedPreferences(getContext(), "isRemindered", "0")) {
                    showReminderDialog();
                    break;
                }
            case R.id.layout_top_right_icon:
                jumpToConfigNetFlow();
                break;
            // Opens network setup with SCALE_TYPE set to 1, which the shared-device entry uses to
            // start ConfigNet3_1.
            case R.id.layout_add_shared_device:
                Intent it = new Intent(getActivity(), ConfigNet3_1.class);
                it.putExtra("SCALE_TYPE", 1);
                navigate(it);
                break;
            case R.id.layout_top_left: // 左上角
                startActivity(new Intent(getContext(), ConfigNet3_1.class));
                break;
            case R.id.function_only_cool:
                isfunction_iv_cool = true;
                isfunction_iv_heat = false;
                isfunction_iv_cool_heat = false;
                isfunction_iv_cool_fan = false;
                updateFunctionDialog();
                break;
            case R.id.function_only_heat:
                isfunction_iv_cool = false;
                isfunction_iv_heat = true;
                isfunction_iv_cool_heat = false;
                isfunction_iv_cool_fan = false;
                updateFunctionDialog();
                break;
            case R.id.function_cool_heat:
                isfunction_iv_cool = false;
                isfunction_iv_heat = false;
                isfunction_iv_cool_heat = true;
                isfunction_iv_cool_fan = false;
                updateFunctionDialog();
                break;
            case R.id.function_cool_fan:
                isfunction_iv_cool = false;
                isfunction_iv_heat = false;
                isfunction_iv_cool_heat = false;
                isfunction_iv_cool_fan = true;
                updateFunctionDialog();
                break;
            case R.id.function_bt_ok:
                // OK does nothing but toast until a mode row has been tapped.
                if (!(isfunction_iv_cool || isfunction_iv_heat || isfunction_iv_cool_heat
                        || isfunction_iv_cool_fan)) {
                    Toast.makeText(getActivity(), R.string.Please_choose_the_device_type,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // Maps the chosen mode to the type passed to setFunctions: cool gives 0, cool_heat
                // 1, heat 2 and cool_fan 3. Tapping the heat row then OK, for example, passes 2.
                int type = 0;
                if (isfunction_iv_cool) {
                    type = 0;
                } else if (isfunction_iv_heat) {
                    type = 2;
                } else if (isfunction_iv_cool_heat) {
                    type = 1;
                } else if (isfunction_iv_cool_fan) {
                    type = 3;
                }
                // Both globals get a function set built for the chosen type and for
                // Content.currDevice, which the list tap set, before the control screen opens.
                Content.funcs = mApi.setFunctions(Content.currDevice, type,
                        MideaSharePerference
                                .getInstance(getActivity()));
                Content.currFuncs = mApi.setFunctions(Content.currDevice, type,
                        MideaSharePerference
                                .getInstance(getActivity()));
                // 跳转到空调控制界面
                functionDialog.dismiss();
                startActivity(new Intent(getActivity(), AirConditionActivity.class));
                Content.isVirtual = false;
                break;
        }
    }

    /**
     * 获取设备列表
     */
    public void getConfiguredDeviceList() {
        Log.i("JUNE", "--------------DeviceList  begin -------------");
        mSLKDeviceManager.getAllDeviceList(new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onError(MSmartErrorMessage msgError) {
                Log.i("JUNE", StringUtils.handleErrorMessage(msgError));
                if (mIsRunning) {
                    // Removing any pending tick first keeps at most one queued. A manual pull
                    // three seconds into a cycle, for example, restarts the full ten-second wait.
                    getHandler().removeMessages(GET_DEVICE_LIST);
                    getHandler().sendEmptyMessageDelayed(GET_DEVICE_LIST, GET_DEVICE_TIME);
                }
                if (mPullToRefresh != null) {
                    mPullToRefresh.finishRefresh();
                }
            }

            @Override
            public void onComplete(List<Bundle> bundles) {
                Log.i("JUNE", "deviceSize = " + bundles.size());
                List<ApplianceInfo> applianceInfoList = new ArrayList<>();
                // Each SDK bundle is mapped field by field into an ApplianceInfo using the SDK's
                // key names; a missing boolean key reads as false.
                for (Bundle bundle : bundles) {
                    ApplianceInfo applianceInfo = new ApplianceInfo();
                    applianceInfo.setApplianceId(bundle.getString("deviceID"));
                    applianceInfo.setName(bundle.getString("deviceName"));
                    applianceInfo.setOnlineStatus(bundle.getBoolean("isOnline"));
                    applianceInfo.setApplianceType(bundle.getString("deviceType"));
                    applianceInfo.setApplianceSN(bundle.getString("deviceSN"));
                    applianceInfo.setActiveStatus(bundle.getBoolean("isActivated"));
                    applianceInfo.setDeviceOwner(bundle.getBoolean("isDeviceOwner"));
                    applianceInfoList.add(applianceInfo);
                }
                Log.i("JUNE", "deviceInfo-->" + applianceInfoList.toString());

                // The App cache is the same list that MyReceiver later changes in place.
                App.getInstance().setDeviceInfos(applianceInfoList);
                Content.device_size = applianceInfoList.size();
                showDeviceList(applianceInfoList);

                if (mIsRunning) {
                    getHandler().removeMessages(GET_DEVICE_LIST);
                    getHandler().sendEmptyMessageDelayed(GET_DEVICE_LIST, GET_DEVICE_TIME);
                }
                if (mPullToRefresh != null) {
                    mPullToRefresh.finishRefresh();
                }
            }
        });
    }

    /**
     * The lists are cleared and rebuilt from the given devices and split by isDeviceOwner. With
     * three devices of which two are owned, for example, the owned list gets 2 rows, the shared
     * list 1 and the full list 3.
     */
    private void showDeviceList(List<ApplianceInfo> applianceInfoList) {
        if (mAllDeviceItemList == null) {
            mAllDeviceItemList = new ArrayList<>();
        }
        if (mDeviceItemList == null) {
            mDeviceItemList = new ArrayList<>();
        }
        if (mSharedDeviceItemList == null) {
            mSharedDeviceItemList = new ArrayList<>();
        }
        mAllDeviceItemList.clear();
        mDeviceItemList.clear();
        mSharedDeviceItemList.clear();
        for (ApplianceInfo item : applianceInfoList) {
            if (item.isDeviceOwner()) {
                mDeviceItemList.add(new HomeDeviceAdapter.DeviceItemData(HomeDeviceAdapter.TYPE_ITEM_DATA, item));
            } else {
                mSharedDeviceItemList.add(new HomeDeviceAdapter.DeviceItemData(HomeDeviceAdapter.TYPE_ITEM_DATA, item));
            }
            mAllDeviceItemList.add(new HomeDeviceAdapter.DeviceItemData(HomeDeviceAdapter.TYPE_ITEM_DATA, item));
        }

        // Both adapters are notified because either list may have changed, including becoming
        // empty.
        mDeviceListAdapter.notifyDataSetChanged();
        mSharedDeviceListAdapter.notifyDataSetChanged();
    }

    /**
     * The single entry point used by onResume, pull-to-refresh, polling ticks, offline taps and
     * the SDK update broadcast.
     */
    private void getDeviceList() {
        getConfiguredDeviceList();
    }

    /**
     * 获取设备的B5功能参数
     */
    private void queryB5ForDehumi() {
        // Needs a current device, which the list tap sets just before calling this.
        if (Content.currDevice == null) {
            return;
        }

        showLoadDialog();
        // Asks the SDK for the dehumidifier B5 data. A DeviceStatus answer only updates
        // Content.currstatus; any other answer opens the dehumidifier screen.
        mApi.transportCmdB5ForDeHumi(Content.currDevice,
                MideaSharePerference.getInstance(getActivity().getApplicationContext()),
                new CommandB5DeHumiResponse() {
                    @Override
                    public void notifyData(DeviceBean commandResponse) {
                        // The spinner is dismissed before the detach check so it closes even when
                        // no screen can be opened.
                        dismissLoadDialog();
                        if (getActivity() == null) {
                            return;
                        }
                        if (commandResponse instanceof DeviceStatus) {
                            Content.currstatus = (DeviceStatus) commandResponse;
                        } else {
                            Intent intent = new Intent(getActivity(), DehumidifierActivity.class);
                            // A null answer still opens the screen, just without extras. A
                            // non-null answer that is not a DeviceStatus is treated as
                            // DeHumiFunctions and passed along whole, with AutoDehumi also sent on
                            // its own.
                            if (commandResponse != null) {
                                DeHumiFunctions functions = (DeHumiFunctions) commandResponse;
                                intent.putExtra("AutoDehumi", functions.AutoDehumi);
                                intent.putExtra("DeHumiFunctions_KEY", functions);
                            }
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void notifyErrorData(BaseMessage baseMessage, DeHumiFunctions functions) {
                        dismissLoadDialog();
                        if (getActivity() == null) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), DehumidifierActivity.class);
                        if (functions != null) {
                            intent.putExtra("AutoDehumi", functions.AutoDehumi);
                            intent.putExtra("DeHumiFunctions_KEY", functions);
                        }
                        startActivity(intent);
                    }
                });

    }

    /**
     * 获取B5功能参数
     */
    private void queryDeviceInfo() {
        // Results reach the UI only as handler messages, so handleMsg does the toasts and
        // navigation.
        showLoadDialog();
        mApi.queryDeviceInfo(Content.currDevice, MideaSharePerference.getInstance(getActivity().getApplicationContext()), new QueryDeviceInfoResponse() {
            @Override
            public void notifyData(int code, DeviceBean status, DeviceBean b5) {
                Log.i("li_y", "null == funcs " + (null == b5));
                // With no B5 data, or status data in its place, it goes straight to control
                // without setting funcs. This return skips the dismiss below, but handleMsg
                // dismisses the spinner on every message.
                if (b5 instanceof DeviceStatus || b5 == null) {
                    getHandler().sendEmptyMessage(2);   //跳转到控制界面
                    return;
                }
                if (code == 0) {//返回函数参数
                    // Both globals point to the same CmdB5 object here.
                    Content.funcs = Content.currFuncs = (CmdB5) b5;
                    Log.i("yun", "B5*  " + Content.currFuncs.toString());
                    getHandler().sendEmptyMessage(2);
                } else if (code == -99) {//设备选择界面
                    Content.funcs = Content.currFuncs = (CmdB5) b5;
                    Log.i("yun", "B5**  " + Content.currFuncs.toString());
                    getHandler().sendEmptyMessage(7);
                }
                dismissLoadDialog();
            }
            @Override
            public void notifyErrorData(BaseMessage baseMessage, DeviceBean status, DeviceBean b5) {
                dismissLoadDialog();
                // Sends the SDK error to case -1 in handleMsg, which may force a new sign-in.
                getHandler().obtainMessage(-1, baseMessage).sendToTarget();
            }
        });
    }

    /**
     * The dialog's agree checkbox toggles on tap. OK saves its state under "isRemindered", so the
     * next add-device tap skips this dialog only if the box was ticked. Setup continues either
     * way.
     */
    public void showReminderDialog() {
        final ReminderDialog.Builder builder = new ReminderDialog.Builder(getActivity());
        builder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches the clicked view and its children for the agree image and flips its
                // selected state.
                ImageView imageView = v.findViewById(R.id.iv_agree);
                imageView.setSelected(!imageView.isSelected());
            }
        });
        builder.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesTool.saveBooleanBySharedPreferences(getContext(), "isRemindered", builder.getAgreeImg().isSelected());
                builder.getDialog().dismiss();
                jumpToConfigNetFlow();
            }
        });
        builder.create().show();
    }

    /**
     * On confirm, two independent asynchronous calls start: a Wi-Fi module reset whose result is
     * ignored, and removal of the device from the account with a toast for the outcome. The dialog
     * closes right away without waiting. The list is not redrawn here; the change shows on the
     * next poll or DELETE_DEVICE_UPDATE broadcast.
     */
    public void showDeleteDialog(final String applianceId) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(R.string.Delete_device);
        builder.setMessage(R.string.delete_device_content);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.yes_but, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BusinessApi.getInstance().resetWiFiModule(applianceId, new MSmartDataCallback<byte[]>() {
                    @Override
                    public void onError(MSmartErrorMessage mSmartErrorMessage) {
                    }

                    @Override
                    public void onComplete(byte[] bytes) {
                    }
                });
                mSLKDeviceManager.deleteDevice(applianceId, new MSmartCallback() {
                    @Override
                    public void onError(MSmartErrorMessage msgError) {
                        // The callback may arrive after the fragment is detached, and then nothing
                        // is shown.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), StringUtils.handleErrorMessage(msgError), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.delete_device_successful, Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("JUNE", "onReceive() ----- " + PollingService.SDK_UPDATE.equals(intent.getAction()));
            if (PollingService.SDK_UPDATE.equals(intent.getAction())) {
                // Codes 4100 and 4101 copy the online status to the cached device with the same
                // id. Code 4104 gives the cached device whose id equals the old id the new id. Any
                // other code, including the default 0, changes nothing but still triggers the
                // refetch.
                int code = intent.getIntExtra("code", 0);
                Log.i("JUNE", "onReceive**************code" + code);
                ApplianceInfo applianceInfo = (ApplianceInfo) intent.getSerializableExtra("applianceInfo");
                List<ApplianceInfo> applianceInfoList = App.getInstance().getDeviceInfos();
                // A broadcast with no appliance, or one that arrives before any list was cached,
                // is dropped without a refetch.
                if (applianceInfo == null || applianceInfoList == null) {
                    return;
                }
                for (int i = 0; i < applianceInfoList.size(); i++) {
                    ApplianceInfo tempAppliance = applianceInfoList.get(i);
                    if (code == 4101 || code == 4100) {
                        if (tempAppliance.getApplianceId().equals(applianceInfo.getApplianceId())) {
                            tempAppliance.setOnlineStatus(applianceInfo.isOnlineStatus());
                            break;
                        }
                    } else if (code == 4104) {
                        if (tempAppliance.getApplianceId().equals(applianceInfo.getOldApplianceId())) {
                            tempAppliance.setApplianceId(applianceInfo.getApplianceId());
                            break;
                        }
                    }
                }
                getDeviceList();

            } else if (DELETE_DEVICE_UPDATE.equals(intent.getAction())) {
                String deviceId = intent.getStringExtra(DEVICE_ID_KEY);
                List<ApplianceInfo> applianceInfoList = App.getInstance().getDeviceInfos();
                if (applianceInfoList == null || applianceInfoList.size() <= 0) {
                    return;
                }
                ApplianceInfo match = null;
                for (ApplianceInfo item : applianceInfoList) {
                    if (item.getApplianceId().equals(deviceId)) {
                        match = item;
                        break;
                    }
                }
                if (match != null) {
                    applianceInfoList.remove(match);
                }
                showDeviceList(applianceInfoList);
            }
        }
    }

    private void onLoad() {
    }

    /**
     * Stops the polling service alarm and clears every queued handler message so no
     * GET_DEVICE_LIST tick runs after destruction.
     */
    @Override
    public void onDestroy() {
        PollingUtils.stopPolling(getActivity(), PollingService.class, PollingService.ACTION);
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Pairs with the registration in onCreateView for this view lifetime.
     */
    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Makes sure the loading dialog does not outlive the host.
     */
    @Override
    public void onDetach() {
        dismissLoadDialog();
        super.onDetach();
    }

    /**
     * Closes the popup if one exists, so it does not stay on screen over another activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * A compile-time constant, so it can be a case label in handleMsg. It is distinct from the
     * message codes 2, 7, 0, 1, -1 and -2.
     */
    private final int GET_DEVICE_LIST = 101;
    /**
     * Polling interval in milliseconds: 10000 ms gives one refresh every ten seconds while
     * started.
     */
    private final long GET_DEVICE_TIME = 10000;
}
