package com.branoro.aircondition.obm.config.fragment;

import com.branoro.aircondition.obm.activity.net.ble.ConfigBean;

/**
 * Holds the add-device data for the whole flow. The bean is the same object as
 * Content.mNetBean, so what the method screen writes (type, device SSID) is what the later steps
 * read.
 */
public class DataBase {

    private static volatile DataBase sInstance;

    private final ConfigBean mDeviceConfigBean = new ConfigBean();

    private DataBase() {
    }

    public static DataBase getInstance() {
        if (sInstance == null) {
            synchronized (DataBase.class) {
                if (sInstance == null) {
                    sInstance = new DataBase();
                }
            }
        }
        return sInstance;
    }

    public ConfigBean getDeviceConfigBean() {
        return mDeviceConfigBean;
    }
}
