package com.branoro.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branoro.ac.oversea.tools.BaseRequestUtils;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.api.command.DataBodyControlB0;
import com.branoro.api.command.DataBodyDevB1;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.api.command.humidificator.Humidification;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.api.handler.ResponseIncludeErrorHandler;
import com.branoro.api.interfaces.CommandB0Response;
import com.branoro.api.interfaces.CommandB1Response;
import com.branoro.api.interfaces.CommandB5DeHumiResponse;
import com.branoro.api.interfaces.CommandC0Response;
import com.branoro.api.interfaces.CommandResponse;
import com.branoro.api.interfaces.QueryDeviceInfoResponse;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.api.model.CurveSleep;
import com.branoro.api.model.DeviceAppoint;
import com.branoro.api.response.CheckDetailsResponse;
import com.branoro.api.response.CheckDeviceResponse;
import com.branoro.api.response.GetAppointListResponse;
import com.branoro.api.response.GetSleepCurveStatusResponse;
import com.branoro.api.shareperference.MideaSharePerference;
import com.branoro.api.status.IDataBody;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.json.CheckBean;
import com.branoro.json.CheckDetails;
import com.branoro.message.ServerPath;
import com.branoro.util.ContextUtil;
import com.branoro.util.L;
import com.branoro.util.NetUtils;
import com.branoro.util.ResponseCallback;
import com.branoro.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's business calls: frames to appliances (sent through the SDK's device manager and
 * parsed by {@link UICallback}) and the cloud services behind the control screens (energy limit,
 * self-check, appointments, sleep curves). Every answer is delivered on the main thread.
 * <p>
 * Cloud calls POST a JSON body to a path of {@link ServerPath} on the service host (the one
 * RequestUtils uses); the system property {@code branoro.server} (e.g. {@code http://127.0.0.1:8080})
 * replaces the host. Answers are {"errCode":..,"errMsg":..,"result":..}.
 */
public class BusinessApi {

    private static final String TAG = "BusinessApi";

    /** Error code of a request that could not be built or got an unreadable answer. */
    public static final int ERROR_LOCAL = -1;
    /** Error code of a cloud call that got no answer. */
    public static final int ERROR_NETWORK = -2;

    /** Keys in MideaSharePerference. */
    private static final String KEY_CMD_B5 = "CmdB5_";
    private static final String KEY_DEHUMI_FUNCTIONS = "DeHumiFunctions_";
    private static final String KEY_FUNCTION_TYPE = "FunctionType_";

    /** Capability replies of more frames than this are cut off. */
    private static final int MAX_B5_FRAMES = 8;

    private static BusinessApi instance;

    /** Last status each kind of appliance reported. */
    private static DeviceStatus sDeviceStatus;
    private static DeHumidification sDeHumidification;
    private static Humidification sHumidification;

    private final Map<String, CmdB5> mCmdB5Cache = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** One daemon worker runs the cloud calls in order, so the app can exit while one waits. */
    private final ExecutorService mCloudExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BusinessApi-cloud");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized BusinessApi getInstance() {
        if (instance == null) {
            instance = new BusinessApi();
        }
        return instance;
    }

    private BusinessApi() {
    }

    // ------------------------------------------------------------------ last reported states

    public static void setDeviceStatus(DeviceStatus status) {
        sDeviceStatus = status;
    }

    public static void setDeHumidification(DeHumidification status) {
        sDeHumidification = status;
    }

    public static void setHumidification(Humidification status) {
        sHumidification = status;
    }

    // ------------------------------------------------------------------ capability frames in progress

    /**
     * Capability record being assembled from a multi-frame B5 reply of the appliance key.
     */
    public synchronized CmdB5 getCmdB5(String key) {
        return mCmdB5Cache.get(key);
    }

    public synchronized void putCmdB5(String key, CmdB5 b5) {
        mCmdB5Cache.put(key, b5);
    }

    public synchronized void removeCmdB5(String key) {
        mCmdB5Cache.remove(key);
    }

    // ------------------------------------------------------------------ appliance frames

    /**
     * Status query (0x41) to an air conditioner (type 0xAC) or dehumidifier (0xA1).
     */
    public void transportCmd41(ApplianceInfo info, final CommandC0Response response, byte type) {
        sendFrame(info, FactoryDataBody.queryRequest(type).toBytes(), relay(response));
    }

    /**
     * Sends a full-status control frame already built (FactoryDataBody.cmdRequest(..).toBytes()).
     */
    public void transportCmd40(byte[] frame, ApplianceInfo info, final CommandC0Response response, byte type) {
        sendFrame(info, frame, relay(response));
    }

    /**
     * Sends the display toggle frame (FactoryDataBody.cmdLightRequest().toBytes()).
     */
    public void transportCmd41ForLight(byte[] frame, ApplianceInfo info, final CommandC0Response response) {
        transportCmd40(frame, info, response, IDataBody.TYPE_AIR_CONDITIONER);
    }

    /**
     * B0 property control or B1 property query built by DataBodyControlB0 from the same five
     * values. A combination DataBodyControlB0 does not know is reported as an error.
     */
    public void transportCmdB0(ApplianceInfo info, final CommandB0Response response, int cmd, byte value,
                               byte[] values, byte sound, byte cmdType) {
        byte[] frame = new DataBodyControlB0(cmd, value, values, sound, cmdType).toBytes();
        sendFrame(info, frame, relay(response));
    }

    /**
     * B1 query of every property the capability record lists.
     */
    public void transportCmdB1(ApplianceInfo info, CmdB5 b5, final CommandB1Response response) {
        sendFrame(info, new DataBodyDevB1(b5).toBytes(), relay(response));
    }

    /**
     * B1 query when the capability record is not known: asks for the properties a unit has by
     * default (a fresh CmdB5).
     */
    public void transportCmdB1(ApplianceInfo info, CommandB1Response response) {
        transportCmdB1(info, new CmdB5(), response);
    }

    /**
     * Capability (B5) query of an air conditioner. Multi-frame replies are collected until the
     * last frame. When the unit gives no capability record, the record saved from its last
     * answer is used, else the unit type the user chose (setFunctions), else a default record
     * with code -99 so the user is asked for the type.
     */
    public void queryAcB5(final ApplianceInfo info, final MideaSharePerference pref, final QueryDeviceInfoResponse response) {
        if (info == null) {
            postError(new Runnable() {
                @Override
                public void run() {
                    response.notifyErrorData(new BaseMessage(ERROR_LOCAL, "no appliance"), null, null);
                }
            });
            return;
        }
        final String key = info.getApplianceId();
        // A finished reply may still be cached under this key; start from a fresh record.
        removeCmdB5(key);
        byte[] body = new CmdB5().toBytes();
        sendB5Frame(info, FactoryDataBody.buildFrame(body, IDataBody.TYPE_AIR_CONDITIONER,
                FactoryDataBody.getProtocol(), IDataBody.MSG_TYPE_QUERY), pref, response, 1);
    }

    /** Hands the reply to a frame, or its error, to the command's response. */
    private static FrameReply relay(final CommandResponse response) {
        return new FrameReply() {
            @Override
            void onBean(DeviceBean bean) {
                response.notifyData(bean);
            }

            @Override
            void onError(BaseMessage message) {
                response.notifyErrorData(message, null);
            }
        };
    }

    private void sendB5Frame(final ApplianceInfo info, byte[] frame, final MideaSharePerference pref,
                             final QueryDeviceInfoResponse response, final int frameCount) {
        final String key = info.getApplianceId();
        sendFrame(info, frame, new FrameReply() {
            @Override
            void onBean(DeviceBean bean) {
                if (!(bean instanceof CmdB5)) {
                    removeCmdB5(key);
                    useSavedFunctions(info, pref, response, null);
                    return;
                }
                CmdB5 b5 = (CmdB5) bean;
                if (b5.zNum != 0 && frameCount < MAX_B5_FRAMES) {
                    // Asks for the next frame: {B5, 01, 01, frame number, CRC}.
                    byte[] next = {(byte) 0xB5, 0x01, 0x01, b5.zNum, 0x00};
                    next[4] = (byte) Utils.getCRC(next, 4);
                    sendB5Frame(info, FactoryDataBody.buildFrame(next, IDataBody.TYPE_AIR_CONDITIONER,
                            FactoryDataBody.getProtocol(), IDataBody.MSG_TYPE_QUERY), pref, response, frameCount + 1);
                    return;
                }
                removeCmdB5(key);
                b5.zNum = 0;
                b5.setCode(DeviceBean.CODE_OK);
                if (pref != null) {
                    pref.updateObject(KEY_CMD_B5 + key, b5);
                }
                response.notifyData(DeviceBean.CODE_OK, null, b5);
            }

            @Override
            void onError(BaseMessage message) {
                removeCmdB5(key);
                useSavedFunctions(info, pref, response, message);
            }
        });
    }

    /**
     * Answers a B5 query the unit could not answer; see queryAcB5. With a transport error and
     * nothing saved, the error is passed on.
     */
    private void useSavedFunctions(ApplianceInfo info, MideaSharePerference pref, QueryDeviceInfoResponse response,
                                   BaseMessage error) {
        String key = info.getApplianceId();
        Object saved = pref != null ? pref.getObject(KEY_CMD_B5 + key) : null;
        if (saved instanceof CmdB5) {
            ((CmdB5) saved).setCode(DeviceBean.CODE_OK);
            response.notifyData(DeviceBean.CODE_OK, null, (CmdB5) saved);
            return;
        }
        Object type = pref != null ? pref.getObject(KEY_FUNCTION_TYPE + key) : null;
        if (type instanceof Integer) {
            response.notifyData(DeviceBean.CODE_OK, null, functionsOf((Integer) type));
            return;
        }
        if (error != null) {
            response.notifyErrorData(error, null, null);
            return;
        }
        CmdB5 unknown = new CmdB5();
        unknown.setBaseFunc();
        unknown.setCode(DeviceBean.CODE_UNKNOWN_TYPE);
        response.notifyData(DeviceBean.CODE_UNKNOWN_TYPE, null, unknown);
    }

    /**
     * Status query, then capability query, of an air conditioner; both results come back
     * together.
     */
    public void queryDeviceInfo(final ApplianceInfo info, final MideaSharePerference pref,
                                final QueryDeviceInfoResponse response) {
        transportCmd41(info, new CommandC0Response() {
            @Override
            public void notifyData(final DeviceBean status) {
                queryAcB5(info, pref, new QueryDeviceInfoResponse() {
                    @Override
                    public void notifyData(int code, DeviceBean ignored, DeviceBean b5) {
                        response.notifyData(code, status, b5);
                    }

                    @Override
                    public void notifyErrorData(BaseMessage message, DeviceBean ignored, DeviceBean b5) {
                        response.notifyErrorData(message, status, b5);
                    }
                });
            }

            @Override
            public void notifyErrorData(BaseMessage message, DeviceBean bean) {
                response.notifyErrorData(message, null, null);
            }
        }, IDataBody.TYPE_AIR_CONDITIONER);
    }

    /**
     * The capability record of the unit type the user chose, which is saved for the appliance:
     * 0 cooling only, 1 cooling and heating, 2 heating only, 3 cooling and fan.
     */
    public CmdB5 setFunctions(ApplianceInfo info, int type, MideaSharePerference pref) {
        if (info != null && pref != null) {
            pref.updateObject(KEY_FUNCTION_TYPE + info.getApplianceId(), Integer.valueOf(type));
        }
        return functionsOf(type);
    }

    private static CmdB5 functionsOf(int type) {
        CmdB5 b5 = new CmdB5();
        b5.setBaseFunc();
        switch (type) {
            case CmdB5.COLD_HOT_AC:
                b5.toAllEnable();
                break;
            case CmdB5.HOT_AC:
                b5.toOnlyHot();
                break;
            case CmdB5.COLD_AC_SUB:
                b5.toSubCool();
                break;
            case CmdB5.COLD_AC:
            default:
                b5.toOnlyCool();
                break;
        }
        b5.hotcold = type;
        b5.setCode(DeviceBean.CODE_OK);
        return b5;
    }

    /**
     * Capability (B5) query of a dehumidifier. A good answer is saved; when the unit gives none,
     * the error callback gets the saved record, or a default one.
     */
    public void transportCmdB5ForDeHumi(final ApplianceInfo info, final MideaSharePerference pref,
                                        final CommandB5DeHumiResponse response) {
        byte[] frame = FactoryDataBody.buildFrame(new DeHumiFunctions().toBytes(), IDataBody.TYPE_DEHUMIDIFIER,
                FactoryDataBody.getProtocol(), IDataBody.MSG_TYPE_QUERY);
        sendFrame(info, frame, new FrameReply() {
            @Override
            void onBean(DeviceBean bean) {
                if (bean instanceof DeHumiFunctions && pref != null && info != null) {
                    pref.updateObject(KEY_DEHUMI_FUNCTIONS + info.getApplianceId(), bean);
                }
                if (bean == null) {
                    onError(new BaseMessage(ERROR_LOCAL, "no capability record"));
                    return;
                }
                response.notifyData(bean);
            }

            @Override
            void onError(BaseMessage message) {
                Object saved = pref != null && info != null ? pref.getObject(KEY_DEHUMI_FUNCTIONS + info.getApplianceId()) : null;
                response.notifyErrorData(message, saved instanceof DeHumiFunctions ? (DeHumiFunctions) saved : new DeHumiFunctions());
            }
        });
    }

    /**
     * Tells the appliance's Wi-Fi module to drop its network settings (used before the appliance
     * is deleted): frame to type 0xFF, body {0x70, 0x01, CRC}. The module's raw answer is passed
     * on.
     */
    public void resetWiFiModule(String applianceId, final MSmartDataCallback<byte[]> callback) {
        byte[] body = {0x70, 0x01, 0x00};
        body[2] = (byte) Utils.getCRC(body, 2);
        byte[] frame = FactoryDataBody.buildFrame(body, IDataBody.TYPE_NETWORK_MODULE,
                FactoryDataBody.getProtocol(), IDataBody.MSG_TYPE_CONTROL);
        MSmartUserDeviceManager manager = deviceManager();
        if (manager == null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new MSmartErrorMessage(ERROR_LOCAL, "SDK not started", null));
                }
            });
            return;
        }
        manager.sendDeviceData(applianceId, frame, callback);
    }

    // ------------------------------------------------------------------ frame transport

    /**
     * What a sent frame gives back: the parsed bean (on the main thread) or an error.
     */
    private abstract static class FrameReply {
        abstract void onBean(DeviceBean bean);

        abstract void onError(BaseMessage message);
    }

    private static MSmartUserDeviceManager deviceManager() {
        try {
            return MSmartSDKHelper.getUserDeviceManager();
        } catch (RuntimeException e) {
            L.e(TAG, "device manager", e);
            return null;
        }
    }

    /**
     * Sends frame to the appliance through the SDK; UICallback parses the answer by its body
     * type and hands it over on the main thread.
     */
    private void sendFrame(ApplianceInfo info, byte[] frame, final FrameReply reply) {
        if (info == null || info.getApplianceId() == null || frame == null) {
            final String why = frame == null ? "command not supported" : "no appliance";
            postError(new Runnable() {
                @Override
                public void run() {
                    reply.onError(new BaseMessage(ERROR_LOCAL, why));
                }
            });
            return;
        }
        final MSmartUserDeviceManager manager = deviceManager();
        if (manager == null) {
            postError(new Runnable() {
                @Override
                public void run() {
                    reply.onError(new BaseMessage(ERROR_LOCAL, "SDK not started"));
                }
            });
            return;
        }
        final String applianceId = info.getApplianceId();
        final UICallback uiCallback = new UICallback() {
            @Override
            public void onUISuccess(Object obj) {
                if (obj instanceof DeviceBean) {
                    reply.onBean((DeviceBean) obj);
                } else {
                    reply.onError(new BaseMessage(ERROR_LOCAL, "unexpected answer"));
                }
            }

            @Override
            public void onUIFailure(Map<String, Object> map) {
                Object code = map.get("errorCode");
                reply.onError(new BaseMessage(code instanceof Integer ? (Integer) code : ERROR_LOCAL,
                        (String) map.get("errorMsg")));
            }
        };
        L.i(TAG, "send " + applianceId + ": " + java.util.Arrays.toString(Utils.parseBytes2HexStr(frame)));
        manager.sendDeviceData(applianceId, frame, new MSmartDataCallback<byte[]>() {
            @Override
            public void onComplete(byte[] data) {
                // UICallback reads the body type at byte 10 and needs a whole frame.
                if (!FactoryDataBody.isValidFrame(data)) {
                    uiCallback.onFailure(applianceId, new MSmartErrorMessage(ERROR_LOCAL, "bad frame", null));
                    return;
                }
                uiCallback.onSuccess(applianceId, data);
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                uiCallback.onFailure(applianceId, errorMessage != null ? errorMessage
                        : new MSmartErrorMessage(ERROR_LOCAL, "no answer", null));
            }
        });
    }

    private void postError(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    // ------------------------------------------------------------------ cloud services

    public void energyLimitQuery(String applianceId, ResponseHandler handler) {
        postJson(ServerPath.ENERGY_LIMIT_QUERY, idBody(applianceId), handler);
    }

    public void energyLimitQueryRange(String applianceId, ResponseHandler handler) {
        postJson(ServerPath.ENERGY_LIMIT_QUERY_RANGE, idBody(applianceId), handler);
    }

    /**
     * Starts limiting the appliance to power kWh over hours hours.
     */
    public void energyLimitOpen(String applianceId, float power, int hours, ResponseHandler handler) {
        JSONObject body = idBody(applianceId);
        body.put("electricityConsumption", power);
        body.put("time", hours);
        postJson(ServerPath.ENERGY_OPEN, body, handler);
    }

    public void energyLimitClose(String applianceId, ResponseHandler handler) {
        postJson(ServerPath.ENERGY_CLOSE, idBody(applianceId), handler);
    }

    /**
     * Sleep curves of the appliance; type selects the curve family (2 for air conditioners).
     */
    public void getSleepCurveStatus(String applianceId, int type, final GetSleepCurveStatusResponse response) {
        JSONObject body = idBody(applianceId);
        body.put("type", type);
        postJson(ServerPath.SLEEP_GET, body, new ResponseIncludeErrorHandler() {
            @Override
            public void DataReceive(String json) {
                BaseMessage message = messageOf(json);
                CurveSleep[] curves = null;
                JSONArray result = resultArray(json);
                if (result != null) {
                    curves = result.toJavaList(CurveSleep.class).toArray(new CurveSleep[0]);
                }
                response.receiveData(message, curves);
            }

            @Override
            public void onError(String error) {
                response.receiveData(new BaseMessage(ERROR_NETWORK, error), null);
            }
        });
    }

    /**
     * Starts the curve on the appliance; the raw answer goes to handler.
     */
    public void startSleepCurve(String applianceId, CurveSleep curve, ResponseHandler handler) {
        JSONObject body = idBody(applianceId);
        if (curve != null) {
            body.put("curveId", curve.getCurveId());
            body.put("curveMode", curve.getCurveMode());
            body.put("curveData", curve.getCurveData());
        }
        postJson(ServerPath.CURVE_START, body, handler);
    }

    public void stopSleepCurve(String applianceId, ResponseHandler handler) {
        postJson(ServerPath.CURVE_STOP, idBody(applianceId), handler);
    }

    public void getAppointList(String applianceId, final GetAppointListResponse response) {
        postJson(ServerPath.APPOINT_LIST, idBody(applianceId), new ResponseIncludeErrorHandler() {
            @Override
            public void DataReceive(String json) {
                List<DeviceAppoint> list = new ArrayList<>();
                JSONArray result = resultArray(json);
                if (result != null) {
                    list.addAll(result.toJavaList(DeviceAppoint.class));
                }
                response.receiveData(messageOf(json), list);
            }

            @Override
            public void onError(String error) {
                response.receiveData(new BaseMessage(ERROR_NETWORK, error), new ArrayList<DeviceAppoint>());
            }
        });
    }

    /**
     * Starts the appliance self-check; the answer tells how many items were checked and how
     * many are normal.
     */
    public void checkDevice(String applianceId, final CheckDeviceResponse response) {
        postJson(ServerPath.CHECK_DEVICE, idBody(applianceId), new ResponseIncludeErrorHandler() {
            @Override
            public void DataReceive(String json) {
                BaseMessage message = messageOf(json);
                CheckBean bean = null;
                if (message.getCode() == 0) {
                    bean = parse(json, CheckBean.class);
                    if (bean == null || bean.result == null) {
                        bean = null;
                        message = new BaseMessage(ERROR_LOCAL, "unreadable answer");
                    }
                }
                response.receiveData(message, bean);
            }

            @Override
            public void onError(String error) {
                response.receiveData(new BaseMessage(ERROR_NETWORK, error), null);
            }
        });
    }

    public void getCheckDetails(String applianceId, final CheckDetailsResponse response) {
        postJson(ServerPath.CHECK_DETAILS, idBody(applianceId), new ResponseIncludeErrorHandler() {
            @Override
            public void DataReceive(String json) {
                BaseMessage message = messageOf(json);
                CheckDetails bean = message.getCode() == 0 ? parse(json, CheckDetails.class) : null;
                response.receiveData(message, bean);
            }

            @Override
            public void onError(String error) {
                response.receiveData(new BaseMessage(ERROR_NETWORK, error), null);
            }
        });
    }

    private static JSONObject idBody(String applianceId) {
        JSONObject body = new JSONObject();
        body.put("applianceId", applianceId);
        return body;
    }

    /**
     * errCode/errMsg of an answer; an unreadable answer gives ERROR_LOCAL.
     */
    private static BaseMessage messageOf(String json) {
        try {
            JSONObject object = JSON.parseObject(json);
            if (object != null && object.containsKey("errCode")) {
                return new BaseMessage(object.getIntValue("errCode"), object.getString("errMsg"));
            }
        } catch (RuntimeException e) {
            L.e(TAG, "answer " + json, e);
        }
        return new BaseMessage(ERROR_LOCAL, "unreadable answer");
    }

    /**
     * The "result" array of an answer (also when it is sent as JSON text), or null.
     */
    private static JSONArray resultArray(String json) {
        try {
            JSONObject object = JSON.parseObject(json);
            if (object == null) {
                return null;
            }
            Object result = object.get("result");
            if (result instanceof JSONArray) {
                return (JSONArray) result;
            }
            if (result instanceof String) {
                return JSON.parseArray((String) result);
            }
        } catch (RuntimeException e) {
            L.e(TAG, "result " + json, e);
        }
        return null;
    }

    private static <T> T parse(String json, Class<T> type) {
        try {
            return JSON.parseObject(json, type);
        } catch (RuntimeException e) {
            L.e(TAG, "parse " + json, e);
            return null;
        }
    }

    /**
     * URL of a cloud service path: on the app's service host (RequestUtils), redirected to the
     * branoro.server base when that property is set.
     */
    static String serviceUrl(String path) {
        return BaseRequestUtils.resolveUrl(RequestUtils.getServiceBaseUrl() + path);
    }

    /**
     * POSTs body to path on a worker thread; the answer text goes to handler on the main thread.
     * A failed request goes to onError of a ResponseIncludeErrorHandler, otherwise to DataReceive
     * with the error text ("" when there is none), so every handler hears back once.
     */
    private void postJson(final String path, final JSONObject body, final ResponseHandler handler) {
        final String url = serviceUrl(path);
        mCloudExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NetUtils.getInstance(ContextUtil.getApplicationContext()).post(url, body.toJSONString(), new ResponseCallback() {
                    @Override
                    public void receiveMessage(final String json) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (handler != null) {
                                    handler.DataReceive(json);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final String error) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (handler instanceof ResponseIncludeErrorHandler) {
                                    ((ResponseIncludeErrorHandler) handler).onError(error);
                                } else if (handler != null) {
                                    handler.DataReceive(error == null ? "" : error);
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
