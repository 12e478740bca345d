package com.branoro.cons;

import com.branoro.aircondition.obm.activity.net.ble.ConfigBean;
import com.branoro.aircondition.obm.beans.Region;
import com.branoro.aircondition.obm.config.fragment.DataBase;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.api.model.CurveSleep;
import com.branoro.api.model.DeviceAppoint;
import com.branoro.api.model.User;
import com.branoro.api.model.UserInfo;
import com.branoro.bean.command.CmdB5;

/**
 * The app's shared state: the signed-in user, the appliance on screen and the add-device data.
 */
public class Content {

    /** Number of appliances in the last device list. */
    public static int device_size;

    /** The signed-in user, its session id and its profile. */
    public static User currUser;
    public static String SessionID;
    public static UserInfo userInfo;

    /** The region stored for the user (RegionHelper). */
    public static Region mRegion;

    /** The appliance being controlled and what was last read from it. */
    public static ApplianceInfo currDevice;
    public static Device mCurrentDevice;
    public static DeviceStatus currstatus;
    public static DeHumidification currdeHumi;
    public static CmdB5 funcs;
    public static CmdB5 currFuncs;
    public static CurveSleep currCurve;
    /** True when the screen shows a demo appliance with no cloud behind it. */
    public static boolean isVirtual;

    /** First switch-on / switch-off appointment of the dehumidifier and their week texts. */
    public static DeviceAppoint on_appoint;
    public static DeviceAppoint off_appoint;
    public static String on_week = "";
    public static String off_week = "";
    public static String set_on_week = "";
    public static String set_off_week = "";

    /** Add-device flow: home router SSID, whether the phone is on a 5 GHz network, the picked kind. */
    public static String FAMiLY_SSID;
    public static boolean isFamilyId5G;
    public static ConfigBean mNetBean = DataBase.getInstance().getDeviceConfigBean();
}
