package com.branoro.ac.oversea.beans;

import java.io.Serializable;

/**
 * Wi-Fi module firmware state of an appliance, as /ota/queryOtaStaus answers it.
 * status: 0 up to date, 1 an update is available, 2 updating, 3 the last update failed.
 */
public class Firmware implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;
    /** Installed version. */
    private String version;
    /** Version an update would install. */
    private String updateVersion;
    private String updateVersionDesc;
    /** 1 when updates install by themselves. */
    private int auto;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUpdateVersionDesc() {
        return updateVersionDesc;
    }

    public void setUpdateVersionDesc(String updateVersionDesc) {
        this.updateVersionDesc = updateVersionDesc;
    }

    public int getAuto() {
        return auto;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    @Override
    public String toString() {
        return "Firmware{status=" + status + ", version='" + version
                + "', updateVersion='" + updateVersion + "', updateVersionDesc='" + updateVersionDesc
                + "', auto=" + auto + '}';
    }
}
