/*
 * Callback that Device.setStatus calls with the new status when the update is flagged external.
 */
package com.branoro.aircondition.obm.newversion.beans;

import com.branoro.bean.base.DeviceBean;

public interface OnStatusChangeListener {
    void onStatusChange(DeviceBean bean);
}
