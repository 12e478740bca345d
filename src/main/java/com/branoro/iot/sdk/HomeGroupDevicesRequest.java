/*
 * Builds cloud requests about appliances: device lists per user and per family, the type list,
 * activation and binding, device info, product codes, deletion, renaming, adding by QR code,
 * firmware checks and upgrades, and answers to share requests. Each method starts from newRequest
 * with an endpoint path and adds its parameters. It then returns either a POST ApiCall typed with
 * its response class or, for Void results, the result of voidCall. applianceRequest adds the
 * applianceId for endpoints about one known appliance.
 */
package com.branoro.iot.sdk;

/**
 * Requests of the appliances of the signed-in user and their families.
 */
public class HomeGroupDevicesRequest extends BaseApi {

    /**
     * 获取用户所有家庭的设备列表
     */
    public ApiCall<HomeListResponse> getHomeDeviceList() {
        // Covers every family of the user in one request; getFamilyDevices asks about a single
        // family.
        ApiRequest request = newRequest("appliance/home/list/get");
        return new ApiCall<HomeListResponse>(request, new ResponseType<HomeListResponse>(HomeListResponse.class), "POST");
    }

    /**
     * 获取一个家庭的设备列表
     */
    public ApiCall<ApplianceListResponse> getFamilyDevices(String homegroupId) {
        ApiRequest request = newRequest("appliance/list/get");
        request.addParam("homegroupId", homegroupId);
        return new ApiCall<ApplianceListResponse>(request,
                new ResponseType<ApplianceListResponse>(ApplianceListResponse.class), "POST");
    }

    /**
     * Same request as {@link #getFamilyDevices(String)}.
     */
    public ApiCall<ApplianceListResponse> getHomeGroupDevices(String homegroupId) {
        // Only forwards, so both names send the same path and parameter.
        return getFamilyDevices(homegroupId);
    }

    /**
     * 获取设备类型列表
     */
    public ApiCall<DeviceTypeResponse> getDeviceTypes() {
        // Each returned item has the same type and name fields as the columns of DeviceTypeDao.
        ApiRequest request = newRequest("appliance/type/list/get");
        return new ApiCall<DeviceTypeResponse>(request, new ResponseType<DeviceTypeResponse>(DeviceTypeResponse.class), "POST");
    }

    /**
     * 激活设备并绑定到家庭
     *
     * @param homegroupId 家庭ID
     * @param sn          设备SN
     * @param name        设备名称
     * @param type        设备类型，如 0xAC
     * @param modelNumber 设备子类型
     * @param tsn         可选
     * @param des         设备描述，可选
     * @param masterId    网关设备ID（子设备），可选
     */
    public ApiCall<ActivateResponse> activeDevice(String homegroupId, String sn, String name, String type,
            String modelNumber, String tsn, String des, String masterId) {
        // Identifies the device by sn and homegroupId, not by applianceId, unlike the
        // applianceRequest methods.
        ApiRequest request = newRequest("appliance/active/bind");
        request.addParam("homegroupId", homegroupId);
        request.addParam("sn", sn);
        request.addParam("name", name);
        request.addParam("type", type);
        request.addParam("modelNumber", modelNumber);
        // The optional values tsn, des and masterId are added like the required ones, as given.
        request.addParam("tsn", tsn);
        request.addParam("des", des);
        request.addParam("masterId", masterId);
        return new ApiCall<ActivateResponse>(request, new ResponseType<ActivateResponse>(ActivateResponse.class), "POST");
    }

    /**
     * 获取设备信息（绑定、激活、在线状态）
     */
    public ApiCall<DeviceInfoResponse> getDeviceInfo(String applianceId) {
        ApiRequest request = applianceRequest("appliance/info/get", applianceId);
        return new ApiCall<DeviceInfoResponse>(request, new ResponseType<DeviceInfoResponse>(DeviceInfoResponse.class), "POST");
    }

    /**
     * 上传设备的产品编码
     */
    public ApiCall<Void> uploadProductCode(String sn, String productCode) {
        ApiRequest request = newRequest("appliance/productcode/upload");
        // Keyed by sn rather than applianceId.
        request.addParam("sn", sn);
        request.addParam("productCode", productCode);
        return voidCall(request);
    }

    /**
     * 删除设备
     */
    public ApiCall<Void> deleteDevice(String applianceId) {
        return voidCall(applianceRequest("appliance/delete", applianceId));
    }

    /**
     * 修改设备名称和描述
     */
    public ApiCall<Void> modifyDevice(String applianceId, String name, String des) {
        ApiRequest request = applianceRequest("appliance/info/modify", applianceId);
        request.addParam("name", name);
        request.addParam("des", des);
        return voidCall(request);
    }

    /**
     * 扫描二维码添加设备（2G设备）
     */
    public ApiCall<QrDeviceInfo> addDeviceByQrCode(String cryptSn, String homegroupId) {
        ApiRequest request = newRequest("appliance/qrcode/add");
        // cryptSn is added as received; nothing here reads or changes it.
        request.addParam("cryptSn", cryptSn);
        request.addParam("homegroupId", homegroupId);
        return new ApiCall<QrDeviceInfo>(request, new ResponseType<QrDeviceInfo>(QrDeviceInfo.class), "POST");
    }

    /**
     * 检查设备固件
     */
    public ApiCall<OtaFirmwareInfo> checkOtaFirmware(String applianceId) {
        ApiRequest request = applianceRequest("appliance/ota/firmware/check", applianceId);
        return new ApiCall<OtaFirmwareInfo>(request, new ResponseType<OtaFirmwareInfo>(OtaFirmwareInfo.class), "POST");
    }

    /**
     * 查询设备的固件版本
     */
    public ApiCall<OtaVersionResponse> queryOtaVersion(String applianceId) {
        ApiRequest request = applianceRequest("appliance/ota/version/get", applianceId);
        return new ApiCall<OtaVersionResponse>(request, new ResponseType<OtaVersionResponse>(OtaVersionResponse.class), "POST");
    }

    /**
     * 开始设备固件升级
     *
     * @param immediately true 立即升级，false 等设备空闲时升级
     */
    public ApiCall<Void> startOta(String applianceId, boolean immediately) {
        ApiRequest request = applianceRequest("appliance/ota/start", applianceId);
        // The flag is sent as text: immediately=true sends "1", false sends "0".
        request.addParam("immediately", immediately ? "1" : "0");
        return voidCall(request);
    }

    /**
     * 回应其他用户分享设备的申请
     *
     * @param userId 申请的用户
     * @param accept true 同意分享
     */
    public ApiCall<Void> confirmShareApply(String applianceId, String userId, boolean accept) {
        ApiRequest request = applianceRequest("appliance/share/apply/confirm", applianceId);
        request.addParam("userId", userId);
        // Uses the same "1"/"0" text form; "1" means accepted, as in the accept field of the
        // family push messages.
        request.addParam("accept", accept ? "1" : "0");
        return voidCall(request);
    }

    /**
     * Shared by seven methods: getDeviceInfo, deleteDevice, modifyDevice, checkOtaFirmware,
     * queryOtaVersion, startOta and confirmShareApply. Each of them adds its own parameters after
     * this one.
     */
    private ApiRequest applianceRequest(String path, String applianceId) {
        ApiRequest request = newRequest(path);
        request.addParam("applianceId", applianceId);
        return request;
    }
}
