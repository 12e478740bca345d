package com.branoro.iot.sdk.openapi.event;

import android.os.Bundle;

/**
 * An SDK event: a code (4097 login, 4098 logout, 4099 logged in elsewhere, 4100 device status
 * report, 4101 device online change, 4103 server message, 8193.. family changes, 16385.. internal
 * device events), a message and optional extra data.
 */
public class MSmartEvent {

    public int eventCode;
    public String eventMessage;
    public Bundle extraData;

    public MSmartEvent(int eventCode, String eventMessage) {
        this(eventCode, eventMessage, null);
    }

    public MSmartEvent(int eventCode, String eventMessage, Bundle extraData) {
        this.eventCode = eventCode;
        this.eventMessage = eventMessage;
        this.extraData = extraData;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getEventMessage() {
        return eventMessage;
    }

    public Bundle getExtraData() {
        return extraData;
    }

    @Override
    public String toString() {
        return "MSmartEvent{eventCode=" + eventCode + ", eventMessage='" + eventMessage + "', extraData="
                + extraData + "}";
    }
}
