/*
 * Collects server hosts, complete request URLs and relative API paths as string constants. Hosts
 * are bare names with no scheme or path, and the *_SIT and *_UAT region values are complete https
 * URLs. Every other value is a path starting with "/", so a scheme and host must be put in front
 * of it before it can be requested.
 */
package com.branoro.message;

/**
 * Server hosts and api paths
 */
public interface ServerPath {

    /**
     * Host names only, with no scheme, port or trailing slash, so joining one directly to a path
     * below gives host/path with a single slash.
     */
    public static final String SERVICE_HOST_US = "service-us.example";
    public static final String SERVICE_HOST_EU = "service-eu.example";
    public static final String SERVICE_HOST_EU_SIT = "service-eu-test.example";

    /**
     * The SIT set of full region URLs. Where a relative constant exists below, the path part is
     * the same; for example, the list URL ends in URL_GET_REGION_LIST's path.
     */
    public static final String URL_GET_REGION_LIST_WITHOUT_SDK_SIT = "https://region-test.example/region/oversea/app/region/list";
    public static final String URL_SETUP_USER_REGION_WITHOUT_SDK_SIT = "https://region-test.example/deviceinfo/oversea/app/region/set";
    public static final String URL_REMOVE_REGION_WITHOUT_SDK_SIT = "https://region-test.example/deviceinfo/oversea/app/region/remove";

    /**
     * The UAT set mirrors the SIT set path for path and differs only in host.
     */
    public static final String URL_GET_REGION_LIST_WITHOUT_SDK_UAT = "https://region-prod.example/region/oversea/app/region/list";
    public static final String URL_SETUP_USER_REGION_WITHOUT_SDK_UAT = "https://region-prod.example/deviceinfo/oversea/app/region/set";
    public static final String URL_REMOVE_REGION_WITHOUT_SDK_UAT = "https://region-prod.example/deviceinfo/oversea/app/region/remove";

    public static final String URL_GET_REGION_LIST = "/region/oversea/app/region/list";
    /**
     * URL_GET_USER_REGION has no full-URL variant above, and the remove URLs above have no
     * relative counterpart here.
     */
    public static final String URL_GET_USER_REGION = "/deviceinfo/oversea/app/region/get";
    public static final String URL_SETUP_USER_REGION = "/deviceinfo/oversea/app/region/set";
    public static final String URL_REBATE_CHECK = "/rebate/oversea/app/rebate/check";
    public static final String URL_GET_EXPRESS = "/expressRun/get";
    public static final String URL_DEL_EXPRESS = "/expressRun/remove";
    public static final String URL_UPDATE_EXPRESS = "/expressRun/update";
    public static final String URL_SCHEDULE_ADD = "/schedule/add";
    public static final String URL_SCHEDULE_UPDATE = "/schedule/update";
    public static final String URL_SCHEDULE_REMOVE = "/schedule/remove";
    public static final String URL_SCHEDULE_OPEN = "/schedule/open";
    public static final String URL_SCHEDULE_CLOSE = "/schedule/close";
    public static final String URL_GET_SCHEDULE_LIST = "/schedule/getList";

    public static final String URL_GET_DM_DATA = "/appliance/getDmParameter";
    public static final String URL_GET_DM_WATER_LEVEL = "/appliance/computeDmWaterLevel";
    public static final String URL_SET_DM_DATA = "/appliance/setDmParameter";

    //ota
    public static final String QUERY_OTA_VERSION = "/ota/version";
    public static final String START_OTA = "/ota/upgradeWifi";
    /**
     * The path text is spelled "queryOtaStaus" and is sent exactly as written, so any edit changes
     * which endpoint is called.
     */
    public static final String QUERY_OTA_STATUS = "/ota/queryOtaStaus";
    public static final String SET_AUTO_OTA = "/ota/setAutoUpgradeWifi";
    public static final String CANCEL_OTA = "/ota/abandonUpgradeWifi";

    public static final String APPOINT_LIST = "/applianceappoint/getApplianceAppointList";
    public static final String APPOINT_UPDATE = "/applianceappoint/updateApplianceAppoint";
    public static final String APPOINT_CLOSE = "/applianceappoint/closeApplianceAppoint";
    public static final String APPOINT_START = "/applianceappoint/startApplianceAppoint";
    public static final String APPOINT_ADD = "/applianceappoint/addApplianceAppoint";


    public static final String CHECK_DEVICE = "/acCheck/startACCheck";
    public static final String CHECK_DETAILS = "/acCheck/acCheckDetails";


    public static final String QUERY_DEVICE_DIS_PAGE = "/appliance/aboutDeviceDescription";

    public static final String ENERGY_OPEN = "/electricityLimit/startLimit";
    public static final String ENERGY_QUERY = "/electricity/queryElec";
    public static final String ENERGY_CLOSE = "/electricityLimit/stopLimit";
    public static final String ENERGY_LIMIT_QUERY = "/electricityLimit/queryLimit";
    public static final String ENERGY_LIMIT_QUERY_RANGE = "/electricityLimit/queryRatio";

    /**
     * SLEEP_* and CURVE_* below all share the "/sleepcurve/" prefix but name four different
     * operations.
     */
    public static final String SLEEP_UPDATE = "/sleepcurve/updateSleepCurve";
    public static final String SLEEP_GET = "/sleepcurve/getSleepCurveStatus";

    /**
     * QUERY_PRIVACY_STATUS and QUERY_PRIVACY_AGREE hold the same path, as do UPDATE_PRIVACY_STATUS
     * and UPDATE_PRIVACY_AGREE, so either name reaches the same endpoint.
     */
    public static final String QUERY_PRIVACY_STATUS= "/privacy/queryAgree";
    public static final String UPDATE_PRIVACY_STATUS = "/privacy/insertAgree";
    public static final String QUERY_PRIVACY_AGREE= "/privacy/queryAgree";
    public static final String UPDATE_PRIVACY_AGREE = "/privacy/insertAgree";

    public static final String CURVE_START = "/sleepcurve/startSleepCurve";
    public static final String CURVE_STOP = "/sleepcurve/closeSleepCurve";

    public static final String GET_LASTED_VERSION = "/overseaVersion/getLastedVersion";

    public static final String QUERY_FAQ_PAGE="/faq/getPage";

    public static final String ALEXA_DEVICE_NAME_LIST="/alexa/deviceNameList";

    public static final String  GET_DISCOVER_URL = "/product/getMainPage";
}
