/*
 * Lazily created singleton that sends status queries and control frames to air conditioners and
 * dehumidifiers through BusinessApi and RequestUtils, and fetches per-appliance records from
 * server endpoints. Each reply is written back onto the Device passed in, and some dehumidifier
 * replies are also stored in Content.currdeHumi. Control calls share the App "controlling" flag
 * with their callers: control replies clear it, and the dehumidifier poll ignores replies while it
 * is set, so a poll cannot overwrite state that a control command is still changing. Device type
 * is chosen by comparing getType() with "0xAC" ignoring case; any other string counts as a
 * dehumidifier.
 */
package com.branoro.aircondition.obm.newversion.manager;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.meisdk.utils.SLKCallBack;
import com.branoro.ac.oversea.beans.DMBean;
import com.branoro.ac.oversea.beans.DMWaterLevel;
import com.branoro.ac.oversea.beans.Express;
import com.branoro.ac.oversea.beans.Firmware;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.api.BusinessApi;
import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.dehumidificator.DataBodyDeHumiRequest;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.api.interfaces.CommandB1Response;
import com.branoro.api.interfaces.CommandB5DeHumiResponse;
import com.branoro.api.interfaces.CommandC0Response;
import com.branoro.api.interfaces.QueryDeviceInfoResponse;
import com.branoro.api.shareperference.MideaSharePerference;
import com.branoro.api.status.IDataBody;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

public class Manager {

    /**
     * Set on the first getInstance() call and reused after that; nothing resets it.
     */
    private static Manager instance;

    public static Manager getInstance() {
        if (instance == null) {
            instance = new Manager();
        }
        return instance;
    }

    /**
     * Asks an air conditioner for its B5 capability data. Both the reply and the error path clear
     * the device's B5-send flag, so the caller can issue another query afterwards.
     */
    public void queryB5ForAirCondition(final Device device) {
        BusinessApi.getInstance().queryAcB5(device.getApplianceInfo(), MideaSharePerference.getInstance(App.getInstance().getApplicationContext()), new QueryDeviceInfoResponse() {
            @Override
            public void notifyData(int code, DeviceBean status, DeviceBean b5) {
                device.setCmdB5Send(false);
                // A reply is kept only when it is non-null, is not a plain DeviceStatus, and the
                // code is 0 or -99. Any other code leaves the previous B5 in place.
                if (!(b5 instanceof DeviceStatus) && b5 != null && (code == 0 || code == -99)){
                    device.setB5(b5);
                }
            }

            @Override
            public void notifyErrorData(BaseMessage baseMessage, DeviceBean status, DeviceBean b5) {
                device.setCmdB5Send(false);
            }
        });

    }

    /**
     * Dehumidifier form of the B5 query. A successful reply is stored only if it is a
     * DeHumiFunctions.
     */
    public void queryB5ForDeHumi(final Device device) {
        BusinessApi.getInstance().transportCmdB5ForDeHumi(device.getApplianceInfo(), MideaSharePerference.getInstance(App.getInstance().getApplicationContext()), new CommandB5DeHumiResponse() {
            @Override
            public void notifyData(DeviceBean deviceBean) {
                if (deviceBean instanceof DeHumiFunctions){
                    device.setB5(deviceBean);
                }
            }

            @Override
            public void notifyErrorData(BaseMessage baseMessage, DeHumiFunctions deHumiFunctions) {
                // The error path stores whatever DeHumiFunctions the API passes back, even null,
                // so it can replace an earlier B5.
                device.setB5(deHumiFunctions);
            }
        });
    }

    /**
     * Sends command 0x41 to read the current status. Null or offline devices are skipped, and
     * errors are ignored.
     */
    public void query41ForDevice(final Device device) {
        if (device == null || !device.isOnline()) {
            return;
        }
        // The type must be non-null. It is compared case-insensitively with "0xAC", so "0xac"
        // matches; every other type string sends the dehumidifier type.
        BusinessApi.getInstance().transportCmd41(device.getApplianceInfo(), new CommandC0Response() {
            @Override
            public void notifyData(DeviceBean deviceBean) {
                // The whole status is replaced with the reply, using the two-argument setter with
                // true.
                device.setStatus(deviceBean, true);
            }

            @Override
            public void notifyErrorData(BaseMessage baseMessage, DeviceBean deviceBean) {

            }
        }, "0xAC".toUpperCase().equals(device.getType().toUpperCase()) ? IDataBody.TYPE_AIR_CONDITIONER : IDataBody.TYPE_DEHUMIDIFIER);
    }

    /**
     * Queries B1 or B0 data. If the stored B5 is a CmdB5, it is passed along. Otherwise the
     * overload without B5 is used.
     */
    public void queryB1ForDevice(final Device device){
        if (device.getB5() != null && device.getB5() instanceof CmdB5) {
            BusinessApi.getInstance().transportCmdB1(device.getApplianceInfo(), (CmdB5) device.getB5(), new CommandB1Response() {
                @Override
                public void notifyErrorData(BaseMessage baseMessage, DeviceBean deviceBean) {
                    // Both callbacks clear the controlling flag, so a failed query does not leave
                    // control locked.
                    App.getInstance().setControlling(false);
                }

                @Override
                public void notifyData(DeviceBean deviceBean) {
                    // The reply may be either type, and each goes to its own field. Any other type
                    // is dropped, but the flag is still cleared.
                    if (deviceBean instanceof B0Status) {
                        device.setB0((B0Status) deviceBean);
                    } else if (deviceBean instanceof B1Status) {
                        device.setB1((B1Status) deviceBean);
                    }
                    App.getInstance().setControlling(false);
                }
            });
        } else {
            // Same handling as the branch above, but the call carries no capability data.
            BusinessApi.getInstance().transportCmdB1(device.getApplianceInfo(), new CommandB1Response() {
                @Override
                public void notifyErrorData(BaseMessage baseMessage, DeviceBean deviceBean) {
                    App.getInstance().setControlling(false);
                }

                @Override
                public void notifyData(DeviceBean deviceBean) {
                    if (deviceBean instanceof B0Status) {
                        device.setB0((B0Status) deviceBean);
                    } else if (deviceBean instanceof B1Status) {
                        device.setB1((B1Status) deviceBean);
                    }
                    App.getInstance().setControlling(false);
                }
            });
        }
    }

    /**
     * Flips power in the cached status object itself and then sends it. Only a value of 1 turns
     * into 0; any other value, such as 0 or 2, becomes 1.
     */
    public void switchPower(Device device) {
        int type = "0xAC".toUpperCase().equals(device.getType().toUpperCase()) ? IDataBody.TYPE_AIR_CONDITIONER : IDataBody.TYPE_DEHUMIDIFIER;
        if (type == IDataBody.TYPE_AIR_CONDITIONER && device.getStatus() != null && device.getStatus() instanceof DeviceStatus) {
            DeviceStatus ds = (DeviceStatus) device.getStatus();
            if (ds.powerStatus == 1) {
                ds.powerStatus = 0;
            } else {
                ds.powerStatus = 1;
            }
            device.setStatus(ds);
        } else if (type == IDataBody.TYPE_DEHUMIDIFIER && device.getStatus() != null && device.getStatus() instanceof DeHumidification) {
            DeHumidification dh = (DeHumidification) device.getStatus();
            if (dh.powerMode == 1) {
                dh.powerMode = 0;
            } else {
                dh.powerMode = 1;
            }
            device.setStatus(dh);
        }
        // Runs even when the status is null or of the wrong class, in which case the unchanged
        // status is sent.
        device.sendControlCmd();
    }

    /**
     * Builds a factory 0x40 control frame from the cached status and sends it. The reply becomes
     * the new status.
     */
    public void send40ToDevice(final Device device) {

        int type = "0xAC".toUpperCase().equals(device.getType().toUpperCase()) ? IDataBody.TYPE_AIR_CONDITIONER : IDataBody.TYPE_DEHUMIDIFIER;
        // Only the air-conditioner frame is built with the stored B5, cast to CmdB5. Dehumidifiers
        // pass null.
        FactoryDataBody factoryDataBody = FactoryDataBody.cmdRequest((byte) type, type == IDataBody.TYPE_AIR_CONDITIONER ? (CmdB5) device.getB5() : null);
        // The frame is set to protocol value 3 before the status is copied in and the frame is
        // encoded with toBytes().
        factoryDataBody.updateProtocol((byte) 3);
        factoryDataBody.setDataBodyStatus(device.getStatus());
        BusinessApi.getInstance().transportCmd40(factoryDataBody.toBytes(), device.getApplianceInfo(), new CommandC0Response() {
            @Override
            public void notifyData(DeviceBean deviceBean) {
                // The flag is cleared before the status is stored, on both the reply and the error
                // path.
                App.getInstance().setControlling(false);
                device.setStatus(deviceBean, true);
            }

            @Override
            public void notifyErrorData(BaseMessage baseMessage, DeviceBean deviceBean) {
                App.getInstance().setControlling(false);
            }
        }, (byte) type);
    }

    /**
     * Polls a dehumidifier for its state. Air conditioners are ignored.
     */
    public void sendDehumiQueryCmdToDevice(final Device device) {
        int type = "0xAC".toUpperCase().equals(device.getType().toUpperCase()) ? IDataBody.TYPE_AIR_CONDITIONER : IDataBody.TYPE_DEHUMIDIFIER;
        if (type == IDataBody.TYPE_DEHUMIDIFIER) {
            final FactoryDataBody factoryDataBody = FactoryDataBody.queryRequest((byte) type);
            RequestUtils.send(device.getDeviceId(), factoryDataBody, new MSmartDataCallback<byte[]>() {
                @Override
                public void onComplete(byte[] data) {
                    // Drops the reply while a control command is in flight, so stale polled state
                    // cannot overwrite values the user just set.
                    if (App.getInstance().isControlling()) {
                        return;
                    }
                    // Only replies whose byte at index 10 equals (byte) 200 are decoded. Other
                    // replies are discarded quietly.
                    if (data != null && data.length > 0 && data[10] == (byte) 200) {
                        FactoryDataBody responseBody = FactoryDataBody.cmdResponse(IDataBody.TYPE_DEHUMIDIFIER, 0);
                        DeHumidification humidification = (DeHumidification) responseBody.toObject(data);
                        if (humidification != null) {
                            // A decoded state is published to the shared Content.currdeHumi as
                            // well as to the device.
                            Content.currdeHumi = humidification;
                            device.setStatus(humidification);
                        }
                    }
                }

                @Override
                public void onError(MSmartErrorMessage errorMessage) {

                }
            });
        }
    }

    /**
     * Sends the dehumidifier's cached status as a control command. Air conditioners are ignored.
     */
    public void sendDehumiCtlCmdToDevice(final Device device) {
        int type = "0xAC".toUpperCase().equals(device.getType().toUpperCase()) ? IDataBody.TYPE_AIR_CONDITIONER : IDataBody.TYPE_DEHUMIDIFIER;
        if (type == IDataBody.TYPE_DEHUMIDIFIER) {
            // The cast relies on cmdRequest returning a DataBodyDeHumiRequest for the dehumidifier
            // type.
            DataBodyDeHumiRequest factoryDataBody = (DataBodyDeHumiRequest) FactoryDataBody.cmdRequest((byte) type);
            factoryDataBody.setDataBodyStatus(device.getStatus());

            RequestUtils.send(device.getDeviceId(), factoryDataBody, new MSmartDataCallback<byte[]>() {
                @Override
                public void onComplete(byte[] data) {
                    // The reply check and decode are the same as in the poll above. This path does
                    // not check the controlling flag, because it is the command that set it.
                    if (data != null && data.length > 0 && data[10] == (byte) 200) {
                        FactoryDataBody responseBody = FactoryDataBody.cmdResponse(IDataBody.TYPE_DEHUMIDIFIER, 0);
                        DeHumidification humidification = (DeHumidification) responseBody.toObject(data);
                        if (humidification != null) {
                            Content.currdeHumi = humidification;
                            device.setStatus(humidification);
                        }
                    }
                    // Cleared after every completion, whether the reply was decoded or not.
                    App.getInstance().setControlling(false);
                }

                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                    App.getInstance().setControlling(false);
                }
            });
        }
    }

    /**
     * Fetches the DM parameter record for the appliance. The body is built by concatenating the id
     * unquoted, so an id of 123 gives {"applianceId":123}.
     */
    public void requestDMBeanData(final Device device, final SLKCallBack slkCallBack) {
        RequestUtils.request("/appliance/getDmParameter", "{\"applianceId\":" + device.getDeviceId() + "}", new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle data) {
                // The bundle's "data" string is a ResultModel, and its result string is the JSON
                // for DMBean, so it is parsed twice.
                if (data.containsKey("data")) {
                    String jsonContent = JSON.parseObject(data.getString("data"), ResultModel.class).getResult();
                    if (StringUtils.isNotEmpty(jsonContent)) {
                        L.i("JUNE", "response json=" + jsonContent);
                        device.setDMBean(JSON.parseObject(jsonContent, DMBean.class));
                        if (device.getDMBean() != null) {
                            // The parsed bean is stamped with this device's id, so it can be sent
                            // back by updateDmDataToServer.
                            device.getDMBean().setApplianceId(device.getDeviceId());
                        }
                        L.i("JUNE", "Bean=" + device.getDMBean());
                    }
                }
                // The callback fires on every completion and error, including when no data came
                // back, so callers can always stop waiting.
                if (slkCallBack != null) {
                    slkCallBack.onSlkDone();
                }
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                if (slkCallBack != null) {
                    slkCallBack.onSlkDone();
                }
            }
        });
    }

    /**
     * Posts the cached DMBean back to the server. When the device or its bean is null it returns
     * at once, and the callback is never called.
     */
    public void updateDmDataToServer(final Device device, final SLKCallBack slkCallBack) {
        if (device == null || device.getDMBean() == null) {
            return;
        }
        RequestUtils.request("/appliance/setDmParameter", device.getDMBean(), new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle data) {
                if (slkCallBack != null) {
                    slkCallBack.onSlkDone();
                }
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                if (slkCallBack != null) {
                    slkCallBack.onSlkDone();
                }
            }
        });
    }

    /**
     * Asks the server to compute the DM water level. The request and parsing follow the same
     * pattern as requestDMBeanData, and the result is stored as a DMWaterLevel.
     */
    public void requestDMWaterLevel(final Device device, final SLKCallBack slkCallBack) {

        RequestUtils.request("/appliance/computeDmWaterLevel", "{\"applianceId\":" + device.getDeviceId() + "}", new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle data) {
                if (data.containsKey("data")) {
                    String jsonContent = JSON.parseObject(data.getString("data"), ResultModel.class).getResult();
                    if (StringUtils.isNotEmpty(jsonContent)) {
                        L.i("JUNE", "response json=" + jsonContent);
                        device.setDMWaterLevel(JSON.parseObject(jsonContent, DMWaterLevel.class));
                        if (device.getDMWaterLevel() != null) {
                            device.getDMWaterLevel().setApplianceId(device.getDeviceId());
                        }
                        L.i("JUNE", "Bean=" + device.getDMWaterLevel());
                    }
                }
                if (slkCallBack != null) {
                    slkCallBack.onSlkDone();
                }
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                if (slkCallBack != null) {
                    slkCallBack.onSlkDone();
                }
            }
        });
    }

    /**
     * Fetches the express-run settings for the appliance and stores them as an Express object.
     */
    public void requestExpressData(final Device device, final SLKCallBack slkCallBack) {
        RequestUtils.request("/expressRun/get", "{\"applianceId\":" + device.getDeviceId() + "}", new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle data) {
                if (data.containsKey("data")) {
                    String jsonContent = JSON.parseObject(data.getString("data"), ResultModel.class).getResult();
                    if (StringUtils.isNotEmpty(jsonContent)) {
                        L.i("JUNE", "response json=" + jsonContent);
                        device.setExpress(JSON.parseObject(jsonContent, Express.class));
                        if (device.getExpress() != null) {
                            device.getExpress().setApplianceId(device.getDeviceId());
                            // Converts with true only when the cached status is a DeviceStatus
                            // whose tempUnit is 1. A null or dehumidifier status gives false.
                            device.getExpress().toTemperature(device.getStatus() != null && device.getStatus() instanceof DeviceStatus ? ((DeviceStatus) device.getStatus()).tempUnit == 1 : false);
                        }
                    }
                }
                if (slkCallBack != null) {
                    slkCallBack.onSlkDone();
                }
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                if (slkCallBack != null) {
                    slkCallBack.onSlkDone();
                }
            }
        });
    }

    /**
     * Queries OTA status for this appliance and the logged-in user. With no Content.userInfo, no
     * request is sent and the callback is not called.
     */
    public void requestFirmwareVersion(final Device device, final SLKCallBack slkCallBack) {
        if (Content.userInfo != null) {
            RequestUtils.request("/ota/queryOtaStaus", "{\"applianceId\":" + device.getDeviceId() + ",\"userId\":" + Content.userInfo.getId() + "}", new MSmartDataCallback<Bundle>() {
                @Override
                public void onComplete(Bundle data) {
                    if (data.containsKey("data")) {
                        String jsonContent = JSON.parseObject(data.getString("data"), ResultModel.class).getResult();
                        if (StringUtils.isNotEmpty(jsonContent)) {
                            Log.i("JUNE", "response json=" + jsonContent);
                            // Unlike the other fetches, the Firmware object is stored without an
                            // appliance id being stamped on it.
                            device.setFirmware(JSON.parseObject(jsonContent, Firmware.class));
                        }
                    }
                    if (slkCallBack != null) {
                        slkCallBack.onSlkDone();
                    }
                }

                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                    if (slkCallBack != null) {
                        slkCallBack.onSlkDone();
                    }
                }
            });
        }
    }
}
