/*
 * Shows the user's appliances in a pull-to-refresh grid and sends taps to device control screens,
 * device deletion, a function-type chooser and the add-device flow. The device list lives in the
 * App singleton: this fragment reads it on every access, refreshes it through the SDK on resume
 * and on pull, and redraws the grid once a second through a runnable that reposts itself on the
 * base handler. A tap on an online device opens a control screen only once its status and B5 data
 * have arrived; until then each tap requests the next missing piece. Before it navigates, the
 * chosen device is stored in static Content fields and in App.setCurrentDevice. Handler messages
 * drive device-list queries, error toasts and returns to sign-in.
 */
package com.branoro.aircondition.obm.newversion.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.aircondition.obm.activity.net.ChooseMethodActivity;
import com.branoro.aircondition.obm.activity.net.ConfigNet3_1;
import com.branoro.aircondition.obm.config.fragment.DataBase;
import com.branoro.aircondition.obm.newversion.activity.AirConditionActivity;
import com.branoro.aircondition.obm.newversion.activity.DMActivity;
import com.branoro.aircondition.obm.newversion.activity.DehumidifierActivity;
import com.branoro.aircondition.obm.newversion.adapter.MainAdapter;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.aircondition.obm.tools.CustomDialog;
import com.branoro.aircondition.obm.tools.DeviceConnectUtil;
import com.branoro.aircondition.obm.tools.OfflineReminderDialog;
import com.branoro.aircondition.obm.tools.PermissionPageUtils;
import com.branoro.aircondition.obm.tools.ReminderDialog;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.view.DmBasicInformationDialog;
import com.branoro.api.BusinessApi;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.shareperference.MideaSharePerference;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.command.CmdB5;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * Uses the root view, handler, navigate and showToast helpers of JBaseFragment and adds
 * device-list refresh and popup cleanup to its lifecycle.
 */
public class MainFragment extends JBaseFragment {
    private View mAddIcon;
    /**
     * Message codes handled in handleMsg: GET_DEVICE_LIST triggers queryDeviceList and
     * ACTION_REFRESH redraws the grid.
     */
    private static final int GET_DEVICE_LIST = 0x66;
    private static final int ACTION_REFRESH = 0x65;
    /**
     * Delay in milliseconds between redraw ticks, so the grid is redrawn about once a second.
     */
    private static final int ACTION_REFRESH_PER_TIME = 1000;

    /**
     * Reads the list from the App singleton on every call, so the adapter, the click handlers and
     * onResume all work on the same shared list.
     */
    public List<Device> getDeviceList() {
        return App.getInstance().getDeviceList();
    }

    private SmartRefreshLayout mRefreshView;

    private MainAdapter mMainAdapter;
    private GridView mGridView;

    public MainAdapter getMainAdapter() {
        return mMainAdapter;
    }

    public void setMainAdapter(MainAdapter adapter) {
        this.mMainAdapter = adapter;
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Messages can arrive after the fragment has detached; without an activity the toasts and
        // sign-in navigation below cannot run, so the message is dropped.
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case GET_DEVICE_LIST:
                queryDeviceList();
                break;
            // Shows the message text; for codes 3106, 3205 and 4103 it also opens sign-in, but
            // unlike case -1 it leaves the host activity running.
            case 1: {
                BaseMessage message = (BaseMessage) msg.obj;
                Toast.makeText(getActivity(), message.toString(), Toast.LENGTH_SHORT).show();
                if (message.getCode() == 3106 || message.getCode() == 3205
                        || message.getCode() == 4103) {
                    LoginActivity.toSignInActivity(getActivity());
                }
                break;
            }
            // Request timeout: always sends the user to sign in and closes the host activity.
            case -2:
                Toast.makeText(getActivity(), R.string.The_request_is_over_time_Please_Login,
                        Toast.LENGTH_SHORT).show();
                LoginActivity.toSignInActivity(getActivity());
                getActivity().finish();
                break;
            // Same three codes as case 1, but the toast uses the translated error string and the
            // host activity is finished after sign-in opens.
            case -1:

                BaseMessage message = (BaseMessage) msg.obj;
                Toast.makeText(getActivity(), StringUtils.errorCodeToString(message.getCode()),
                        Toast.LENGTH_SHORT).show();
                if (message.getCode() == 3106 || message.getCode() == 3205
                        || message.getCode() == 4103) {
                    LoginActivity.toSignInActivity(getActivity());
                    getActivity().finish();
                }
                break;
            case ACTION_REFRESH:
                refresh();
                break;
            // Opens the screen for the appliance type of Content.currDevice, which the item click
            // handler assigns.
            case 2:
                jumpToDevicePage(Content.currDevice.getApplianceType());
                break;
            default:
                break;
        }
    }

    /**
     * Each tick first schedules the next tick one second ahead and then asks the handler to
     * redraw, so the loop keeps running until its callbacks are removed.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            refreshUI();
            getHandler().sendEmptyMessage(ACTION_REFRESH);
        }
    };

    /**
     * Removing pending posts first stops repeated onResume calls from starting a second redraw
     * loop alongside the first.
     */
    private void startTimerToRefreshUI() {
        stopTimerToRefreshUI();
        if (getHandler() != null) {
            getHandler().post(mRunnable);
        }
    }

    private void stopTimerToRefreshUI() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(mRunnable);
        }
    }

    /**
     * Schedules the next tick of mRunnable; if there is no handler, the loop ends.
     */
    private void refreshUI() {
        if (getHandler() != null) {
            getHandler().postDelayed(mRunnable, ACTION_REFRESH_PER_TIME);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the device-list query before any view exists; it reaches App only when the shared
        // list is null or empty.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDeviceList();
        // For each online device it always queries status, queries B1 only when the device reports
        // that it needs it, and queries B5 only if none is held yet; offline and null entries are
        // skipped.
        for (Device device : getDeviceList()) {
            if (device == null) {
                continue;
            }
            if (device.isOnline()) {
                device.queryStatusData();
                if (device.needQueryB1()) {
                    device.queryStatusDataB1();
                }

                if (device.getB5() == null) {
                    device.queryB5Data();
                }
            }
        }
        // Restarts the one-second redraw loop, clearing any earlier one first.
        startTimerToRefreshUI();
    }

    @Override
    public void onDestroy() {
        // Stops the loop before the base teardown so the runnable stops posting to the handler.
        stopTimerToRefreshUI();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused when the view is recreated, but initView still
        // runs each time and builds a new adapter.
        if (getRtView() == null) {
            setRtView(inflater.inflate(R.layout.fragment_main, container, false));
        }
        initView();
        initBar();
        return getRtView();
    }

    @Override
    public void loadData() {
        super.loadData();
        printLog("isLogin=" + App.getInstance().isLogin());
        queryDeviceList();

    }

    @Override
    public void initBar() {
        super.initBar();
    }

    @Override
    public void initView() {
        super.initView();
        mRefreshView = getRtView().findViewById(R.id.refresh_root_layout);
        // Load-more is turned off, so a pull only refreshes the device list.
        mRefreshView.setEnableAutoLoadMore(false);
        mRefreshView.setEnableLoadMore(false);
        mRefreshView.setOnRefreshListener(refreshlayout -> {
            refreshDeviceList();
        });
        mGridView = getRtView().findViewById(R.id.layout_container);
        // The adapter is bound to App's shared list; refreshDeviceList later rebinds it to
        // whatever list App then returns.
        setMainAdapter(new MainAdapter(getContext(), getDeviceList(), this));
        mGridView.setAdapter(getMainAdapter());
        mGridView.setOnItemClickListener((parent, view, position, id) -> {
            Device info = null;
            // A position outside the list, for example after a device was removed while the grid
            // still showed it, throws here; the exception is printed and the tap is ignored.
            try {
                info = getDeviceList().get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (info == null) {
                return;
            }
            // Offline devices only get the offline reminder dialog.
            if(info .isOnline()){
                // A control screen opens only once both status and B5 data are present; the device
                // is stored in Content and App before any branch, so later jumps and case 2 of
                // handleMsg can find it.
                if(info!=null &&info.getB5()!=null && info.getStatus()!=null){

                    Content.currDevice= info.getApplianceInfo();
                    Content.mCurrentDevice = info;
                    App.getInstance().setCurrentDevice(info);
                    // Type strings are compared without regard to case, so "0xa1" and "0xA1" both
                    // take this branch.
                    if ("0xA1".toUpperCase().equals(info.getType().toUpperCase())) {
                        if (info.getB5() instanceof DeHumiFunctions){
                            // DM dehumidifiers open only with a B5 code of 0. If there is no DM
                            // bean yet, the basic-information dialog appears first and its click
                            // makes the same jump. Other codes do nothing.
                            if (info.isDM()){
                                if (info.getB5().getCode()==0){
                                    if (info.getDMBean()== null){
                                        showDmBasicInformationDialog(position);
                                    }else {
                                        jumpToDevicePage(info,position );
                                    }
                                }
                            }else {
                                // Other dehumidifiers go to DehumidifierActivity with the B5
                                // functions object and its AutoDehumi flag as extras.
                                Intent intent = new Intent(getActivity(), DehumidifierActivity.class);
                                intent.putExtra("AutoDehumi", ((DeHumiFunctions)info.getB5()).AutoDehumi);
                                intent.putExtra("DeHumiFunctions_KEY",((DeHumiFunctions)info.getB5()));
                                navigate(intent);
                            }

                        }
                    } else if ("0xAC".toUpperCase().equals(info.getType().toUpperCase())) {

                        // An air conditioner with B5 code 0 publishes its B5 as both
                        // Content.currFuncs and Content.funcs and opens directly. With code -99
                        // the device is stored and the user is asked to pick a function type. Any
                        // other code does nothing.
                        if(info.getB5().getCode()==0){
                            Content.currFuncs=   ( CmdB5) info.getB5();
                            Content.funcs=   ( CmdB5)info.getB5();
                            jumpToDevicePage(info,position);
                        }else if(info.getB5().getCode()==-99){
                            mDevice=info;
                            showFunctionDialog();
                        }
                    }
                }else {
                    // Missing data is requested one piece per tap, in the order status, B5, B1, so
                    // repeated taps walk through them; the wait toast appears only when status was
                    // already present.
                    if(info.getStatus()==null){
                        info.queryStatusData();
                        L.i("query1","query1");

                    }else {
                        if(info.getB5()==null){
                            info.queryB5Data();
                            L.i("query2","query2");
                        }else {
                            if(info.getB1()==null&&info.needQueryB1()){
                                info.queryStatusDataB1();
                                L.i("query3","query3");
                            }
                        }
                        showToast(R.string.please_waite_for_a_moment);
                    }


                }




            }else {
                showOfflineReminderDialog();
            }

        });

        // A long press offers deletion; returning true consumes the event, so the item click does
        // not fire as well.
        mGridView.setOnItemLongClickListener((parent, view, position, id) -> {
            Device info = null;
            try {
                info = getDeviceList().get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(info != null){
                showDeleteDialog(info.getDeviceId());
            }
            return true;
        });

        mAddIcon = getRtView().findViewById(R.id.add_device);
        // The add icon opens the add-device popup through onClick.
        mAddIcon.setOnClickListener(this);

        if (mRefreshView != null) {
            // autoRefresh starts the pull animation and fires the refresh listener, so a
            // device-list update runs as soon as the view is set up.
            mRefreshView.autoRefresh();
        }
    }

    /**
     * Asks App to update its device list from the SDK. On success the adapter is pointed at the
     * list App now holds and redrawn; on either outcome the pull spinner is stopped.
     */
    private void refreshDeviceList() {
        App.getInstance().updateSDKDeviceList(new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onComplete(List<Bundle> listBundle) {
                //刷新设备列表
                if (getMainAdapter() != null) {
                    getMainAdapter().setInfoList(getDeviceList());
                    getMainAdapter().notifyDataSetChanged();
                }
                mRefreshView.finishRefresh();
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                mRefreshView.finishRefresh();
            }
        });
    }

    /**
     * State for the function-type dialog: onClick keeps the four flags mutually exclusive, and
     * mDevice is the air conditioner with B5 code -99 that the choice is applied to.
     */
    private Dialog mFunctionDialog;
    boolean is_function_iv_cool;
    boolean is_function_iv_heat;
    boolean is_function_iv_cool_heat;
    boolean is_function_iv_cool_fan;
    private ImageView function_iv_cool;
    private ImageView function_iv_heat;
    private ImageView function_iv_cool_heat;
    private ImageView function_iv_cool_fan;
    private Button function_bt_ok;
    private PopupWindow mPopupWindow;
    private Device mDevice;
    /**
     * The dialog is built once and reused, so the flags and checkmarks from the last choice are
     * still set the next time it opens.
     */
    private void showFunctionDialog() {

        if(mFunctionDialog==null){

            initFunctionDialog();
        }
        if(mFunctionDialog!=null &&!mFunctionDialog.isShowing()){
            mFunctionDialog.show();
        }
    }

    private void initFunctionDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.myfunctiondialog, null);

        mFunctionDialog = new Dialog(getActivity(), R.style.my_loading_dialog);
        // A tap outside does not close the dialog, but the back key does.
        mFunctionDialog.setCanceledOnTouchOutside(false);
        mFunctionDialog.setCancelable(true);
        mFunctionDialog.setContentView(dialogView);

        function_iv_cool = dialogView.findViewById(R.id.function_iv_cool);
        function_iv_heat = dialogView.findViewById(R.id.function_iv_heat);
        function_iv_cool_heat = dialogView.findViewById(R.id.function_iv_cool_heat);
        function_iv_cool_fan = dialogView.findViewById(R.id.function_iv_cool_fan);

        RelativeLayout function_only_cool = dialogView.findViewById(R.id.function_only_cool);
        RelativeLayout function_only_heat = dialogView.findViewById(R.id.function_only_heat);
        RelativeLayout function_cool_heat = dialogView.findViewById(R.id.function_cool_heat);
        RelativeLayout function_cool_fan = dialogView.findViewById(R.id.function_cool_fan);

        // The four option rows and the OK button all go to onClick, which sets the flags and calls
        // updateFunctionDialog.
        function_cool_fan.setOnClickListener(this);
        function_only_cool.setOnClickListener(this);
        function_only_heat.setOnClickListener(this);
        function_cool_heat.setOnClickListener(this);

        function_bt_ok = dialogView.findViewById(R.id.function_bt_ok);
        function_bt_ok.setOnClickListener(this);

    }
    /**
     * Shows only the checkmark of the selected option; with no flag set nothing changes, so the
     * layout's own visibility stays.
     */
    public void updateFunctionDialog(){
        if(is_function_iv_cool ){
            function_iv_cool.setVisibility(View.VISIBLE);
            function_iv_heat.setVisibility(View.GONE);
            function_iv_cool_heat.setVisibility(View.GONE);
            function_iv_cool_fan.setVisibility(View.GONE);
        }else if(is_function_iv_heat ){
            function_iv_cool.setVisibility(View.GONE);
            function_iv_heat.setVisibility(View.VISIBLE);
            function_iv_cool_heat.setVisibility(View.GONE);
            function_iv_cool_fan.setVisibility(View.GONE);
        }
        else if(is_function_iv_cool_heat ){
            function_iv_cool.setVisibility(View.GONE);
            function_iv_heat.setVisibility(View.GONE);
            function_iv_cool_heat.setVisibility(View.VISIBLE);
            function_iv_cool_fan.setVisibility(View.GONE);
        }
        else if(is_function_iv_cool_fan ){
            function_iv_cool.setVisibility(View.GONE);
            function_iv_heat.setVisibility(View.GONE);
            function_iv_cool_heat.setVisibility(View.GONE);
            function_iv_cool_fan.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (getMainAdapter() != null) {
            getMainAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive with no context, such as after detach, are ignored before they reach
        // the base handler.
        if (getContext() == null) {
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            // Adding a device: the reminder dialog shows until the user confirms it with the agree
            // box selected. After that, a missing location permission leads to the settings
            // prompt; otherwise network configuration opens.
            case R.id.layout_add_device:
                dismissPopWindow();
                if (!SharedPreferencesTool.getBooleanBySharedPreferences(getContext(), "isRemindered", "0")) {
                    showReminderDialog();
                } else {
                    if (checkLocationPermission()) {
                        showLocationPermissionDialog();
                    } else {
                        jumpToConfigNetPage();
                    }
                }
                break;
            case R.id.layout_add_shared_device:
                dismissPopWindow();
                // Adding a shared device opens ConfigNet3_1 with SCALE_TYPE set to 1.
                Intent intent = new Intent(getActivity(), ConfigNet3_1.class);
                intent.putExtra("SCALE_TYPE", 1);
                navigate(intent);
                break;
            case R.id.add_device:
                showPopWindow(v);
                break;
            case R.id.switcher:
                // The switch button carries its Device as the view tag; power is toggled only for
                // online devices, and the grid is redrawn at once instead of waiting for the
                // timer.
                Device info = (Device) v.getTag();
                if (info != null && info.isOnline()) {
                    info.switchPowerStatus();
                    if (getMainAdapter() != null) {
                        getMainAdapter().notifyDataSetChanged();
                    }
                } else {
                    showOfflineReminderDialog();
                }
                break;
            case R.id.function_only_cool:
                // Each option sets its own flag and clears the other three, so exactly one stays
                // selected.
                is_function_iv_cool=true;
                is_function_iv_heat=false;
                is_function_iv_cool_heat=false;
                is_function_iv_cool_fan=false;
                updateFunctionDialog();
                break;
            case R.id.function_only_heat:
                is_function_iv_heat=true;
                is_function_iv_cool=false;
                is_function_iv_cool_heat=false;
                is_function_iv_cool_fan=false;
                updateFunctionDialog();
                break;
            case R.id.function_cool_heat:
                is_function_iv_cool_heat=true;
                is_function_iv_cool=false;
                is_function_iv_heat=false;
                is_function_iv_cool_fan=false;
                updateFunctionDialog();
                break;
            case R.id.function_cool_fan:
                is_function_iv_cool_heat=false;
                is_function_iv_cool=false;
                is_function_iv_heat=false;
                is_function_iv_cool_fan=true;
                updateFunctionDialog();
                break;
            case R.id.function_bt_ok:
                CmdB5 b5;
                // The chosen option maps to a function type: cool only 0, cool and heat 1, heat
                // only 2, cool with fan 3. For example, choosing the heat row sends type 2 to
                // BusinessApi.setFunctions with Content.currDevice.
                if(is_function_iv_cool || is_function_iv_heat || is_function_iv_cool_heat||   is_function_iv_cool_fan){

                    int type=0;
                    if(is_function_iv_cool){
                        type=0;
                    }else  if(is_function_iv_heat){
                        type=2;
                    }else  if(is_function_iv_cool_heat){
                        type=1;
                    } else  if(is_function_iv_cool_fan){
                        type=3;
                    }
                    // The returned B5 is stored globally and on mDevice. The position of mDevice
                    // in the shared list is then passed as DEVICE_INDEX_KEY; indexOf gives -1 if
                    // the device is no longer in the list.
                    b5=BusinessApi.getInstance().setFunctions(Content.currDevice,type,MideaSharePerference.getInstance(getActivity()));
                    Content.funcs=b5;
                    Content.currFuncs=b5;
                    mFunctionDialog.dismiss();
                    if(mDevice!=null &&getDeviceList()!=null){
                        mDevice.setB5(b5);
                        jumpToDevicePage(mDevice,getDeviceList().indexOf(mDevice));
                    }
                }else {
                    Toast.makeText(getActivity(), R.string.Please_choose_the_device_type, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void initPopWindow() {
        // Builds the add-device popup only once and sends both menu rows to onClick; being
        // focusable and outside-touchable with a background drawable lets a tap outside close it.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(getContext());
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_add_device, null);
            mPopupWindow.setContentView(contentView);
            mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(() -> {

            });
            mPopupWindow.getContentView().findViewById(R.id.layout_add_device).setOnClickListener(this);
            mPopupWindow.getContentView().findViewById(R.id.layout_add_shared_device).setOnClickListener(this);
        }
    }

    private void dismissPopWindow() {
        // Makes sure the popup exists and then closes it if it is open; onStop and onDestroyView
        // call this so the popup does not outlive the view.
        if (mPopupWindow == null) {
            initPopWindow();
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void showPopWindow(View v) {
        if (mPopupWindow == null) {
            initPopWindow();
        }
        // A second tap on the add icon while the popup is open leaves it as it is.
        if (mPopupWindow.isShowing()) {
            return;
        }
        mPopupWindow.showAsDropDown(v);
    }

    @Override
    public void onStop() {
        dismissPopWindow();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        dismissPopWindow();
        super.onDestroyView();
    }

    public void queryDeviceList() {
        printLog("--------------DeviceList  begin -------------");
        // Fetches only when App has no devices yet; a non-empty list is left for refreshDeviceList
        // to update.
        if (getDeviceList() == null || getDeviceList().isEmpty()) {
            App.getInstance().queryDeviceList();
        }
    }

    /**
     * 删除设备
     *
     * @param applianceId
     */
    public void showDeleteDialog(String applianceId) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(R.string.Delete_device);
        builder.setMessage(R.string.delete_device_content);
        builder.setNegativeButton(R.string.Cancel, null);
        // On confirm it sends the Wi-Fi module reset and the account deletion together, ignores
        // the reset's result, and closes the dialog without waiting for either.
        builder.setPositiveButton(R.string.yes_but, (dialog, which) -> {

            BusinessApi.getInstance().resetWiFiModule(applianceId, new MSmartDataCallback<byte[]>() {
                @Override
                public void onComplete(byte[] data) {

                }

                @Override
                public void onError(MSmartErrorMessage errorMessage) {

                }
            });
            MSmartSDKHelper.getUserDeviceManager().deleteDevice(applianceId, new MSmartCallback() {
                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                    // The error toast is skipped once the fragment has no activity.
                    if (getActivity() == null) {
                        return;
                    }
                    showToast(StringUtils.handleErrorMessage(errorMessage));
                }

                @Override
                public void onComplete() {
                    // On success the device is removed from App's shared list by its id.
                    App.getInstance().removeDeviceById(applianceId);
                    showToast(R.string.delete_device_successful);
                }
            });

            dialog.cancel();

        });
        builder.create().show();

    }

    public void showReminderDialog() {
        ReminderDialog.Builder builder = new ReminderDialog.Builder(getActivity());
        // Tapping the agree image toggles its selection; the OK handler saves that selection as
        // isRemindered, so the reminder is skipped later only if the box was selected.
        builder.setOnClickListener(v -> {
            ImageView img = v.findViewById(R.id.iv_agree);
            img.setSelected(!img.isSelected());
        });
        builder.setOnOkClickListener(view -> {
            SharedPreferencesTool.saveBooleanBySharedPreferences(getContext(), "isRemindered", builder.getAgreeImg().isSelected());
            builder.getDialog().dismiss();
            // After the reminder, the same permission check as in onClick chooses between the
            // settings prompt and network configuration.
            if (checkLocationPermission()) {
                showLocationPermissionDialog();
            } else {
                jumpToConfigNetPage();
            }
        });
        builder.create().show();
    }

    public void showOfflineReminderDialog() {
        OfflineReminderDialog.Builder builder = new OfflineReminderDialog.Builder(getActivity());
        builder.setOnOkClickListener(v -> {
            builder.getDialog().dismiss();
        });
        builder.create().show();
    }

    public void showDmBasicInformationDialog(int pos) {
        DmBasicInformationDialog dialog = new DmBasicInformationDialog(getContext());
        // The jump uses App's current device, which the item click set before opening this dialog,
        // and the grid position the dialog was opened for.
        dialog.setOnClickListener(v -> jumpToDevicePage(App.getInstance().getCurrentDevice(),pos));
        dialog.builder().show();
    }

    private void jumpToConfigNetPage() {
        if (getContext() == null) return;
        // The current Wi-Fi SSID is saved as the router SSID unless DeviceConnectUtil reports it
        // as an access-point SSID; in that case the router SSID saved earlier is kept.
        if (!DeviceConnectUtil.isMideaAP(DeviceConnectUtil.getCurrentSSID(getContext()))) {
            DataBase.getInstance().getDeviceConfigBean().setRouterSSID(DeviceConnectUtil.getCurrentSSID(getContext()));
        }
        // The router SSID and whether the current network is 5 GHz are placed in Content before
        // ChooseMethodActivity opens.
        Content.FAMiLY_SSID = DataBase.getInstance().getDeviceConfigBean().getRouterSSID();
        Content.isFamilyId5G = DeviceConnectUtil.isWifi5G(getContext());
        navigate(ChooseMethodActivity.class);
    }

    /**
     * 根据设备类型跳转到设备对应页面
     *
     * @param applianceType
     */
    private void jumpToDevicePage(String applianceType) {
        // An empty type falls back to "0xAC"; only that type opens AirConditionActivity, and every
        // other type opens DehumidifierActivity.
        if (StringUtils.isNullOrEmpty(applianceType)) {
            applianceType = "0xAC";
        }
        Intent intent = new Intent(getActivity(), "0xAC".toUpperCase().equals(applianceType.toUpperCase())?
                AirConditionActivity.class:DehumidifierActivity.class);
        navigate(intent);
    }
    /**
     * Unlike the string overload, non-AC types open DMActivity here; the device becomes App's
     * current device first, and the grid position is passed as DEVICE_INDEX_KEY.
     */
    private void jumpToDevicePage(Device info, int pos) {
        App.getInstance().setCurrentDevice(info);
        Intent intent = new Intent(getActivity(), "0xAC".toUpperCase().equals(info.getType().toUpperCase())?
                AirConditionActivity.class:DMActivity.class);
        intent.putExtra("DEVICE_INDEX_KEY",pos);
        navigate(intent);
    }
    PermissionPageUtils permissionPageUtils;

    private boolean checkLocationPermission() {
        // Returns true when fine location is not granted, so true means the permission prompt is
        // needed.
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    public void showLocationPermissionDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle(R.string.location_permission_request_title);
        builder.setMessage(
                getString(R.string.location_permission_request_content, getString(R.string.app_name),
                        getString(R.string.app_name)));
        builder.setNegativeButton(R.string.location_permission_request_btn_cancel, null);
        // The prompt cannot be dismissed with back; its go button opens the permission settings
        // page through a helper that is created on first use.
        builder.setPositiveButton(R.string.location_permission_request_btn_go, (dialog, which) -> {
            if (permissionPageUtils == null) {
                permissionPageUtils = new PermissionPageUtils(getContext());
            }
            permissionPageUtils.jumpToPermissionPage();
            dialog.dismiss();
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

}
