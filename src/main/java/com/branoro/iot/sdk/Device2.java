/*
 * Holds one appliance's identity, model, ownership and connection flags as plain fields. DeviceDao
 * copies these fields to and from a table row, and DeviceManager keeps the objects in memory.
 * getParentDevice is the only method with logic: it resolves parentId against the in-memory
 * devices first and falls back to the table. localConnected is transient and has no column, so it
 * is lost on Java serialization and on a round trip through the table. When a device replaces one
 * with the same key, DeviceManager.addDevice carries over only a true value.
 */
package com.branoro.iot.sdk;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * An appliance as the SDK keeps it: in the device table (DeviceDao) and in memory
 * (DeviceManager). The SN is the plain serial number, deviceId the appliance ID of the cloud.
 */
public class Device2 implements Serializable {

    /**
     * Fixed value so that serialized objects stay readable after compatible field changes;
     * changing it makes earlier serialized Device2 objects fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * When non-empty, this is the key that both DeviceManager and DeviceDao.update match on;
     * otherwise they fall back to deviceId.
     */
    private String sn;
    /**
     * DeviceManager.getDeviceById matches this with equals over all held devices, and other
     * devices' parentId points at this value.
     */
    private String deviceId;
    private String applianceId;
    private String type;
    private String subType;
    private String name;
    private String des;
    private String ssid;
    private String version;
    private String masterId;
    private String modelNumber;
    private String modelName;
    private String ownerId;
    /**
     * Null or empty means no gateway; otherwise it is the parent's deviceId, not its SN.
     */
    private String parentId;
    /**
     * The four flags are stored as 0/1 INTEGER columns; DeviceManager sets a state's "online"
     * entry to online OR lanOnline.
     */
    private boolean online;
    private boolean lanOnline;
    private boolean bound;
    private boolean activated;

    /** True when the appliance answered over the LAN the last time it was asked; not stored. */
    private transient boolean localConnected;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * Writes the same field as setDes, so whichever of the two runs last wins.
     */
    public void setDescription(String description) {
        this.des = description;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * The gateway device this one hangs off, or null for a device of its own (an empty parent
     * ID). Looked up in DeviceManager, then in the device table.
     */
    public Device2 getParentDevice() {
        // TextUtils.isEmpty covers both null and "", so neither causes a lookup.
        if (TextUtils.isEmpty(parentId)) {
            return null;
        }
        // Memory is checked first because the held object carries the live flags and
        // localConnected, which a row cannot restore.
        Device2 parent = DeviceManager.getInstance().getDeviceById(parentId);
        if (parent == null) {
            // A table hit is a fresh object on every call and is not added to DeviceManager, so
            // changes made to it are seen by no other holder.
            parent = ServiceLocator.getInstance().getDeviceDao().findById(parentId);
        }
        return parent;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isLanOnline() {
        return lanOnline;
    }

    public void setLanOnline(boolean lanOnline) {
        this.lanOnline = lanOnline;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isLocalConnected() {
        return localConnected;
    }

    public void setLocalConnected(boolean localConnected) {
        this.localConnected = localConnected;
    }

    @Override
    public String toString() {
        // Includes only the identity, type, name and the two online flags; model, owner, parent
        // IDs and localConnected do not appear.
        return "Device2{sn='" + sn + "', deviceId='" + deviceId + "', type='" + type + "', subType='" + subType
                + "', name='" + name + "', online=" + online + ", lanOnline=" + lanOnline + '}';
    }
}
