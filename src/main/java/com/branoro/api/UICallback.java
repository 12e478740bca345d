/*
 * Turns appliance replies and errors into parsed beans and delivers them to subclass callbacks on
 * the main thread. onFailure packs the sub error code and the message into a map and posts it
 * tagged ERROR. onSuccess picks a parser from the reply-type byte data[10], and for some types
 * from data[2]. It stores some results and the protocol byte data[8] in BusinessApi and
 * FactoryDataBody static state, then posts the result tagged SUCCESS. The handler reads the tag
 * and calls onUIFailure or onUISuccess, the two methods a subclass must supply.
 */
package com.branoro.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.HumiFunctions;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.api.command.humidificator.Humidification;
import com.branoro.bean.command.CmdB5;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;
import com.branoro.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class UICallback {
    /**
     * Tags carried in Message.arg1 so one handler can tell failure posts from success posts.
     */
    private static final int ERROR = 100;
    private static final int SUCCESS = 101;

    /**
     * Bound to the main looper, so onUIFailure and onUISuccess run on the main thread whichever
     * thread calls onFailure or onSuccess.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // An arg1 value other than the two tags is ignored.
            switch (msg.arg1) {
                case ERROR:
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    // Exceptions thrown by onUIFailure are caught and printed, but those from
                    // onUISuccess propagate out of handleMessage.
                    try {
                        onUIFailure(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case SUCCESS:
                    onUISuccess(msg.obj);
                    break;
            }
        }
    };

    /**
     * The map has two keys, "errorCode" holding the sub error code and "errorMsg" holding the
     * text. A null errorMessage throws before anything is posted.
     */
    public void onFailure(String applianceId, MSmartErrorMessage errorMessage) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("errorCode", errorMessage.getSubErrorCode());
        map.put("errorMsg", errorMessage.getErrorMessage());
        // Obtained from mHandler, so sendToTarget delivers the message back to that same handler.
        Message msg = mHandler.obtainMessage();
        msg.arg1 = ERROR;
        msg.obj = map;
        msg.sendToTarget();
        L.i("li_y", "receive error - errorCode : " + errorMessage.getSubErrorCode() + " errorMsg : " + errorMessage.getErrorMessage());
    }

    /**
     * data must hold at least 11 bytes. If data[10], or the inner data[2], matches no case,
     * msg.obj stays null and onUISuccess still receives null.
     */
    public void onSuccess(String applianceId, byte[] data) {
        Message msg = mHandler.obtainMessage();
        msg.arg1 = SUCCESS;
        L.i("yun_success", "onSuccess receive :" + Arrays.toString(Utils.parseBytes2HexStr(data)));
        switch (data[10]) {
            case (byte) 0xA0: {

                // The 0xA0 and 0xA1 replies use the same parser, differing only in the second
                // argument, 0 or 1.
                DeviceStatus deviceStatus = (DeviceStatus) FactoryDataBody.cmdResponse((byte) 0xAC, 0).toObject(data);
                // The protocol byte is kept on the bean and also stored globally, so later
                // FactoryDataBody parsing sees it.
                deviceStatus.protocol = data[8];
                FactoryDataBody.setProtocol(data[8]);
                BusinessApi.setDeviceStatus(deviceStatus);
                msg.obj = deviceStatus;
                break;
            }
            case ((byte) 0xA1): {
                DeviceStatus deviceStatus = (DeviceStatus) FactoryDataBody.cmdResponse((byte) 0xAC, 1).toObject(data);
                deviceStatus.protocol = data[8];
                FactoryDataBody.setProtocol(data[8]);
                BusinessApi.setDeviceStatus(deviceStatus);
                msg.obj = deviceStatus;
                break;
            }
            case (byte) 0xB0: {
                B0Status b0Status = new B0Status();
                // The return value of getB0Status is not used; the instance it was called on is
                // posted.
                b0Status.getB0Status(data);
                msg.obj = b0Status;
                break;
            }
            case (byte) 0xB1: {
                B1Status status = new B1Status();
                // getB1Status fills and returns a new B1Status and leaves the receiver untouched,
                // so the result must be reassigned.
                status = status.getB1Status(data);
                msg.obj = status;
                break;
            }
            case (byte) 0xB5: {
                switch (data[2]) {
                    case (byte) 0xA1: {
                        DeHumiFunctions functions = new DeHumiFunctions();
                        functions = (DeHumiFunctions) functions.getDeviceBean(data);
                        msg.obj = functions;
                        break;
                    }
                    case (byte) 0xAC: {
                        CmdB5 b5 = new CmdB5();
                        // Capability replies can arrive in several frames, cached per appliance. The
                        // first frame is parsed fresh. Later frames are merged into the cached
                        // bean, and the cache entry is dropped once the merged zNum is 0.
                        if (BusinessApi.getInstance().getCmdB5(applianceId) == null) {
                            b5 = (CmdB5) b5.getDeviceBean(data);
                            BusinessApi.getInstance().putCmdB5(applianceId, b5);
                        } else {
                            b5 = b5.getB5DeviceBean(data, BusinessApi.getInstance().getCmdB5(applianceId));
                            if (b5.zNum == 0) {
                                BusinessApi.getInstance().removeCmdB5(applianceId);
                            }
                        }
                        msg.obj = b5;
                        break;
                    }
                    case (byte) 0xFD: {
                        HumiFunctions functions = new HumiFunctions();
                        functions = (HumiFunctions) functions.getDeviceBean(data);
                        msg.obj = functions;
                        break;
                    }
                }
                break;
            }
            // Within 0xC0, data[2] selects the dehumidifier (0xA1), humidifier (0xFD) or status
            // (0xAC) parser. Each one updates the global protocol and its BusinessApi slot.
            case (byte) 0xC0:
                switch (data[2]) {
                    case (byte) 0xA1:
                        DeHumidification humidity = (DeHumidification) FactoryDataBody.cmdResponse((byte) 0xA1, 2).toObject(data);
                        FactoryDataBody.setProtocol(data[8]);
                        BusinessApi.setDeHumidification(humidity);
                        msg.obj = humidity;
                        break;
                    case (byte) 0xFD: {
                        Humidification humi = (Humidification) FactoryDataBody.cmdResponse((byte) 0xFD, 2).toObject(data);
                        FactoryDataBody.setProtocol(data[8]);
                        BusinessApi.setHumidification(humi);
                        msg.obj = humi;
                        break;
                    }
                    case ((byte) 0xAC): {
                        DeviceStatus deviceStatus = (DeviceStatus) FactoryDataBody.cmdResponse((byte) 0xAC, 2).toObject(data);
                        deviceStatus.protocol = data[8];
                        FactoryDataBody.setProtocol(data[8]);
                        BusinessApi.setDeviceStatus(deviceStatus);
                        msg.obj = deviceStatus;
                        break;
                    }
                }
                break;
            // 0xC8 parses like 0xC0 but never updates the protocol byte and has no 0xAC case.
            case (byte) 0xC8: {
                switch (data[2]) {
                    case (byte) 0xA1:
                        DeHumidification humidity = (DeHumidification) FactoryDataBody.cmdResponse((byte) 0xA1, 2).toObject(data);
                        BusinessApi.setDeHumidification(humidity);
                        msg.obj = humidity;
                        break;
                    case (byte) 0xFD: {
                        Humidification humi = (Humidification) FactoryDataBody.cmdResponse((byte) 0xFD, 2).toObject(data);
                        BusinessApi.setHumidification(humi);
                        msg.obj = humi;
                        break;
                    }
                }
                break;
            }
            case (byte) 0xC1: {
                // The C1 request body is built here only to parse the reply.
                FactoryDataBody factoryDataBody = FactoryDataBody.cmdC1Request();
                msg.obj = factoryDataBody.toObject(data);
                break;
            }
        }
        // Sent on every path, even when no parser matched.
        msg.sendToTarget();
    }

    public abstract void onUISuccess(Object obj);

    public abstract void onUIFailure(Map<String, Object> map);
}
