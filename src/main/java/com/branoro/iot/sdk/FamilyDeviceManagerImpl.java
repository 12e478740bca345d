/*
 * Keeps the local DAO tables and the in-memory DeviceManager in step with the server's view of the
 * signed-in user's account, families and devices. It also exposes device add, activate, delete,
 * query, OTA, BLE and LAN scan, and Wi-Fi configuration calls. The login and manual sync paths
 * read server responses in a fixed order and return at the first failed one, so later tables are
 * left as they were. Many public calls do their work in an AsyncTask on EXECUTOR and answer on the
 * main thread in onPostExecute. Events from EventBus reach handleEvent, and device-to-family
 * relations are keyed by SN.
 */
package com.branoro.iot.sdk;

import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.business.internal.bluetooth.model.StopScanModel;
import com.branoro.iot.sdk.business.internal.bluetooth.obsever.BaseObserver;
import com.branoro.iot.sdk.business.internal.bluetooth.obsever.ScanMideaDeviceObserver;
import com.branoro.iot.sdk.business.internal.bluetooth.obsever.StopScanObserver;
import com.branoro.iot.sdk.openapi.MSmartFamilyDeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceState;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.event.MSmartDeviceScanListener;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供家庭关系设备管理和绑定
 */
public class FamilyDeviceManagerImpl extends BaseFamilyManager implements MSmartFamilyDeviceManager {

    /**
     * Membership table of MemberInfo rows, each pairing a family ID with a user ID plus a role and
     * a default flag. findMember(familyID, getUserId()) is the check, used across this class, that
     * the current user belongs to a family.
     */
    public HomeGroupMemberDao familyDao;

    /**
     * Relation table of FamilyMember rows, each linking one device SN to a family ID with an
     * activated flag. Every lookup here goes through findBySn, findByFamily or findAll, so each SN
     * is expected to map to a single relation row.
     */
    public MemberDao familyDeviceDao;

    /**
     * Family table of HomeGroup rows holding each family's name, number, address and similar
     * details. Only the two sync methods write to it.
     */
    public HomeGroupDao familyInfoDao;

    /**
     * Request object that supplies the family-list call used by both sync paths.
     */
    public SearchHomeGroupRequest familyApi;

    /**
     * Shared BLE scanner singleton. startScan adds a pair of observers to it for each call, and
     * stopScan stops it.
     */
    public BleScanner bleScanner;

    /**
     * Fills both the fields declared here and the inherited DAO fields from ServiceLocator before
     * registering on EventBus. Because of that order, handleEvent never runs on an instance whose
     * DAOs are still unset.
     */
    public FamilyDeviceManagerImpl() {
        familyDao = ServiceLocator.getInstance().getHomeGroupMemberDao();
        familyDeviceDao = ServiceLocator.getInstance().getMemberDao();
        familyInfoDao = ServiceLocator.getInstance().getHomeGroupDao();
        accountInfoDao = ServiceLocator.getInstance().getAccountInfoDao();
        deviceTypeDao = ServiceLocator.getInstance().getDeviceTypeDao();
        accountDao = ServiceLocator.getInstance().getAccountDao();
        familyApi = new SearchHomeGroupRequest();
        pushEventHandler = new PushEventHandler();
        EventBus.getInstance().register(this);
        bleScanner = BleScanner.getInstance();
    }

    @Override
    public MSmartErrorMessage handleEvent(MSmartEvent event) {
        switch (event.eventCode) {
            case 16386: {
                Logger.verbose("Handle internal active event!");
                Bundle args = event.getExtraData();
                Device2 deviceInfo = (Device2) args.getSerializable("device");
                String familyID = args.getString("familyID");
                // An empty or missing familyID falls back to the session's default family. For
                // example, a bundle with familyID "" activates the device into
                // getDefaultFamilyId().
                familyID = TextUtils.isEmpty(familyID) ? Session.getInstance().getDefaultFamilyId() : familyID;
                // The "tsn" value is passed through as-is and may be null. On success
                // activeAndAddDevice returns a code-0 message rather than null, so the event
                // result is non-null either way.
                return activeAndAddDevice(deviceInfo, familyID, args.getString("tsn"));
            }
            case 16385: {
                Logger.verbose("Handle internal add event!");
                Bundle args = event.getExtraData();
                Device2 deviceInfo = (Device2) args.getSerializable("device");
                String familyID = args.getString("familyID");
                familyID = TextUtils.isEmpty(familyID) ? Session.getInstance().getDefaultFamilyId() : familyID;
                // This branch writes only local rows and calls no server API. It falls back to the
                // default family in the same way as the branch above.
                return addDeviceToFamily(deviceInfo, familyID);
            }
            case 4097: {
                Logger.verbose("Handle login success internal event!");
                // The extra bundle must contain "userAccount", because syncAfterLogin reads it
                // while writing the login row.
                return syncAfterLogin(event.getExtraData());
            }
            case 4098:
                Logger.verbose("Handle logout success internal event!");
                // Logout clears only in-memory devices and scan listeners, whose shared BLE scan
                // callback it detaches. Database rows stay until syncAfterLogin wipes them at the
                // next login.
                DeviceManager.getInstance().clear();
                scanListeners.clear();
                BleScanManager.getInstance().removeScanCallback(scanCallback);
                return null;
            default:
                // Event codes not listed above are left to the superclass, whose result is
                // returned unchanged.
                return super.handleEvent(event);
        }
    }

    /**
     * 获取用户信息、家庭列表和设备列表等数据，检测本地缓存，更新过期的设备/家庭/用户数据
     */
    public final synchronized MSmartErrorMessage syncData() {
        // Refreshes the caches without wiping them first, unlike syncAfterLogin. It also does not
        // request device types. It runs synchronized, so it cannot interleave with syncAfterLogin
        // or the add and activate methods on the same instance.
        Logger.debug("Sync data!");

        // The start time is used only for the elapsed-time log at the end.
        long startTime = System.currentTimeMillis();

        Logger.debug("Begin request data");

        // 同步请求相关的数据
        ApiCall2<UserInfo2> userInfoCall = userApi.getUserInfo().execute(null);
        // All three calls are executed before any response is read. Responses are then handled in
        // the order user info, family list, devices. The first failure returns its converted
        // error, and no later response is applied.
        ApiCall2<FamilyListResponse> familyListCall = familyApi.getFamilyList().execute(null);
        ApiCall2<HomeListResponse> familyDeviceCall = deviceApi.getHomeDeviceList().execute(null);

        ApiResponse<UserInfo2> userInfo2Response = userInfoCall.getResponse();
        // The account row is keyed by the session's user ID, not by any ID in the response. Every
        // profile field is overwritten, including with null values the server omits.
        if (userInfo2Response.isSuccess()) {
            Logger.verbose("Sync user info success!");
            // 处理和更新接口返回数据
            UserInfo2 userInfo2 = userInfo2Response.getData();
            Account accountInfo = new Account();
            accountInfo.setUserId(Session.getInstance().getUserId());
            accountInfo.setMobile(userInfo2.mobile);
            accountInfo.setEmail(userInfo2.email);
            accountInfo.setAddress(userInfo2.address);
            accountInfo.setAge(userInfo2.age);
            accountInfo.setNickname(userInfo2.nickname);
            accountInfo.setSignature(userInfo2.signature);
            accountInfo.setSex(userInfo2.sex);
            accountInfo.setPhone(userInfo2.phone);
            accountInfo.setProfilePicUrl(userInfo2.profilePicUrl);
            if (accountDao.findById(accountInfo.getUserId()) == null) {
                accountDao.insert(accountInfo);
            } else {
                accountDao.update(accountInfo);
            }
        } else {
            Logger.verbose("Sync user info failed: " + userInfo2Response.toString());
            // Failing here leaves the account, family and device tables exactly as they were
            // before the call.
            return ErrorConverter.convert(userInfo2Response);
        }

        ApiResponse<FamilyListResponse> familyListResponse = familyListCall.getResponse();
        if (familyListResponse.isSuccess()) {
            Logger.verbose("Sync family list data success!");
            // 处理和更新接口返回数据
            FamilyListResponse body = familyListResponse.getData();
            List<FamilyListResponse.FamilyItem> list = body.list;
            // The family table is cleared only when the server returns at least one family. A null
            // or empty list keeps all old family rows and the session default.
            if (list != null && !list.isEmpty()) {
                // Because the table has just been cleared, findById below finds a row only when
                // the same family ID appears twice in this response. In that case the later item
                // overwrites the earlier one.
                familyInfoDao.clear();
                for (FamilyListResponse.FamilyItem item : list) {
                    // 插入或更新；
                    HomeGroup homeGroup = new HomeGroup();
                    homeGroup.setId(item.id);
                    homeGroup.setName(item.name);
                    homeGroup.setNumber(item.number);
                    homeGroup.setCreateTime(item.createTime);
                    homeGroup.setCoordinate(item.coordinate);
                    homeGroup.setAddress(item.address);
                    homeGroup.setProfilePicUrl(item.profilePicUrl);
                    homeGroup.setDes(item.des);

                    if (familyInfoDao.findById(homeGroup.getId()) == null) {
                        familyInfoDao.insert(homeGroup);
                    } else {
                        familyInfoDao.update(homeGroup);
                    }

                    // 更新家庭成员信息
                    MemberInfo memberInfo = new MemberInfo();
                    // The membership table is not cleared here. Memberships for families the
                    // server no longer returns stay in familyDao until the next login sync.
                    memberInfo.setFamilyId(item.id);
                    memberInfo.setUserId(getUserId());
                    // Only the exact string "1" counts as default. Values such as "true", null or
                    // "0" all give false.
                    memberInfo.setDefault("1".equals(item.isDefault));
                    memberInfo.setRoleId(item.roleId);
                    if (familyDao.findMember(memberInfo.getFamilyId(), memberInfo.getUserId()) == null) {
                        familyDao.insert(memberInfo);
                    } else {
                        familyDao.update(memberInfo);
                    }

                    // 如果是默认家庭，更新Session中的默认家庭信息
                    if (memberInfo.isDefault()) {
                        Session.getInstance().setDefaultFamilyId(item.id);
                    }
                }
            }
        } else {
            Logger.verbose("Sync family list data failed: " + familyListResponse.toString());
            return ErrorConverter.convert(familyListResponse);
        }

        ApiResponse<HomeListResponse> familyDeviceResponse = familyDeviceCall.getResponse();
        if (familyDeviceResponse.isSuccess()) {
            Logger.verbose("Sync family device data success!");
            HomeListResponse body = familyDeviceResponse.getData();

            List<HomeListResponse.HomeItem> homeList = body.homeList;

            // 用户所有家庭下面的家庭设备关系
            List<FamilyMember> familyDevices = familyDeviceDao
                    .findAll();
            // 用户不在任何家里时，需要删除本地设备表的所有家庭设备
            Map<String, FamilyMember> familyDevicesMap = new HashMap<>(familyDevices.size());

            // Maps every stored relation by SN, with a later row overwriting an earlier one that
            // has the same SN. Each SN the server returns is removed from this map, so what
            // remains afterwards is the set of local relations to delete.
            for (FamilyMember item : familyDevices) {
                familyDevicesMap.put(item.getSn(), item);
            }

            // When homeList is null or empty, this block is skipped and every entry built above
            // stays in the map. The cleanup loop then deletes all of them.
            if (homeList != null && !homeList.isEmpty()) {

                for (HomeListResponse.HomeItem item : homeList) {
                    List<HomeListResponse.HomeAppliance> applianceList = item.applianceList;
                    if (applianceList == null || applianceList.isEmpty()) {
                        continue;
                    }

                    // The session account and app key together decrypt every appliance SN in this
                    // home.
                    String userAccount = Session.getInstance().getUserAccount();

                    for (HomeListResponse.HomeAppliance device : applianceList) {
                        // The decrypted SN, not the server's encrypted value, is the key for
                        // deviceDao, familyDeviceDao and DeviceManager. Changing the decryption
                        // inputs would orphan all existing rows.
                        String sn = CryptoUtil.decryptSn(device.sn, userAccount, Session.getInstance().getAppKey());

                        // 更新设备信息表
                        Device2 deviceInfo = new Device2();
                        deviceInfo.setSn(sn);
                        deviceInfo.setDeviceId(device.id);
                        deviceInfo.setOnline("1".equals(device.onlineStatus));
                        deviceInfo.setType(device.type);
                        // A missing model number is stored as "0". For example, modelNumber ""
                        // gives subType "0", while "X1" is kept as "X1".
                        deviceInfo.setSubType(TextUtils.isEmpty(device.modelNumber) ? "0" : device.modelNumber);
                        deviceInfo.setName(device.name);
                        deviceInfo.setDes(device.des);
                        deviceInfo.setLanOnline(false);//离线
                        deviceInfo.setVersion("0");
                        deviceInfo.setMasterId(device.masterId);

                        // A new row starts with LAN online false. An existing row keeps its stored
                        // LAN flag, because LAN reachability comes from local scanning rather than
                        // from the server.
                        Device2 deviceInDb = deviceDao.findBySn(sn);
                        if (deviceInDb == null) {
                            deviceDao.insert(deviceInfo);
                        } else {
                            deviceInfo.setLanOnline(deviceInDb.isLanOnline());
                            deviceDao.update(deviceInfo);
                        }

                        // 更新家庭设备关系表
                        FamilyMember familyDevice = new FamilyMember();
                        // Every relation that arrives from the server is marked activated. The
                        // relation also moves to the family the server reports, even if it was
                        // stored under another one.
                        familyDevice.setActivated(true);
                        familyDevice.setFamilyId(item.homegroupId);
                        familyDevice.setSn(sn);

                        // Only relations not seen before are added to DeviceManager and announced
                        // through DeviceSyncNotifier. A known relation is updated in the table
                        // only, and its entry is dropped from the map so it survives cleanup.
                        FamilyMember storedRelation = familyDevicesMap.get(sn);
                        if (storedRelation == null) {
                            familyDeviceDao.insert(familyDevice);
                            DeviceManager.getInstance().addDevice(deviceInfo);
                            DeviceSyncNotifier.getInstance().onDeviceAdded(deviceInfo.getDeviceId(), deviceInfo.getSn());
                        } else {
                            familyDeviceDao.update(familyDevice);
                            familyDevicesMap.remove(sn);
                        }

                    }
                }
            }
            // 清理掉本地数据库有，但是服务器返回中没有的设备
            for (String sn : familyDevicesMap.keySet()) {
                FamilyMember familyDevice = familyDevicesMap.get(sn);
                familyDeviceDao.delete(familyDevice);
                Logger.verbose("Delete other device:" + sn);
                DeviceManager.getInstance().removeDevice(sn);
            }
        } else {
            Logger.warn("Sync family device data failed: " + familyDeviceResponse.toString());
            return ErrorConverter.convert(familyDeviceResponse);
        }

        Logger.debug("Sync data coast time: " + (System.currentTimeMillis() - startTime));

        // Reaching this line means every response succeeded; callers treat null as success.
        return null;
    }

    /**
     * 初始化SDK获取各种数据
     */
    public final synchronized MSmartErrorMessage syncAfterLogin(Bundle args) {
        // Rebuilds local data from scratch for a fresh login. It clears the caches, issues four
        // requests and writes their results in order, then starts a LAN scan.
        Logger.verbose("Sync data after login success!");
        long startTime = System.currentTimeMillis();

        // 先清理数据，再更新
        DeviceManager.getInstance().reset();
        deviceTypeDao.clear();
        accountInfoDao.clear();
        accountDao.clear();
        familyInfoDao.clear();
        familyDao.clear();
        // State handling is reinitialised with the application context before any device is added
        // back into DeviceManager further down.
        DeviceStateManager.getInstance().init(Session.getInstance().getContext(), false);

        // 清理已激活的家庭关联设备
        List<FamilyMember> familyDevices = familyDeviceDao.findAll();
        // Only activated relations and their device rows are removed. An unactivated relation left
        // by addDeviceToFamily survives together with its device row, and the device loop later
        // updates it to activated if the server lists that SN.
        for (FamilyMember item : familyDevices) {
            if (item.isActivated()) {
                familyDeviceDao.delete(item);
                deviceDao.deleteBySn(item.getSn());
            }
        }
        // This clears only the local list returned by findAll; the table has already been filtered
        // above.
        familyDevices.clear();

        Logger.verbose("Begin request data");

        // 同步请求相关的数据
        ApiCall2<DeviceTypeResponse> deviceTypeCall = deviceApi.getDeviceTypes().execute(null);
        ApiCall2<UserInfo2> userInfoCall = userApi.getUserInfo().execute(null);
        ApiCall2<FamilyListResponse> familyListCall = familyApi.getFamilyList().execute(null);
        ApiCall2<HomeListResponse> familyDeviceCall = deviceApi.getHomeDeviceList().execute(null);

        ApiResponse<DeviceTypeResponse> deviceTypeResponse = deviceTypeCall.getResponse();
        // Rows are inserted without a lookup because the type table was cleared above.
        if (deviceTypeResponse.isSuccess()) {
            Logger.verbose("Sync device type data success!");

            // 处理和更新接口返回数据
            DeviceTypeResponse body = deviceTypeResponse.getData();
            List<DeviceTypeResponse.DeviceTypeItem> typeList = body.list;
            if (typeList != null && !typeList.isEmpty()) {
                for (DeviceTypeResponse.DeviceTypeItem item : typeList) {
                    DeviceTypeInfo type = new DeviceTypeInfo();
                    type.setType(item.type);
                    type.setName(item.name);
                    deviceTypeDao.insert(type);
                }
                // Only the response's own list is cleared, after its items have been copied into
                // the table.
                typeList.clear();
            }
        } else {
            Logger.verbose("Sync device type data failed: " + deviceTypeResponse.toString());
            // An early return here leaves every table that was cleared above empty until a later
            // sync succeeds.
            return ErrorConverter.convert(deviceTypeResponse);
        }

        ApiResponse<UserInfo2> userInfo2Response = userInfoCall.getResponse();
        if (userInfo2Response.isSuccess()) {
            Logger.verbose("Sync user info success!");
            // 处理和更新接口返回数据
            UserInfo2 userInfo2 = userInfo2Response.getData();
            Account accountInfo = new Account();
            accountInfo.setUserId(Session.getInstance().getUserId());
            accountInfo.setMobile(userInfo2.mobile);
            accountInfo.setEmail(userInfo2.email);
            accountInfo.setAddress(userInfo2.address);
            accountInfo.setAge(userInfo2.age);
            accountInfo.setNickname(userInfo2.nickname);
            accountInfo.setSignature(userInfo2.signature);
            accountInfo.setSex(userInfo2.sex);
            accountInfo.setPhone(userInfo2.phone);
            accountInfo.setProfilePicUrl(userInfo2.profilePicUrl);
            // The account table was cleared above, so a plain insert is enough. The row is keyed
            // by the session user ID.
            accountDao.insert(accountInfo);

            // The login row takes its user ID from the server response and its account from the
            // "userAccount" extra, with an empty password. A null args bundle would throw here,
            // and only after user info has succeeded.
            AccountInfo loginInfo = new AccountInfo();
            loginInfo.setUserId(userInfo2.id);
            loginInfo.setAccount(args.getString("userAccount"));
            loginInfo.setPassword("");
            accountInfoDao.insert(loginInfo);
        } else {
            Logger.verbose("Sync user info failed: " + userInfo2Response.toString());
            return ErrorConverter.convert(userInfo2Response);
        }

        ApiResponse<FamilyListResponse> familyListResponse = familyListCall.getResponse();
        if (familyListResponse.isSuccess()) {
            Logger.debug("Sync family list data success!");
            // 处理和更新接口返回数据
            FamilyListResponse body = familyListResponse.getData();
            List<FamilyListResponse.FamilyItem> list = body.list;
            // Families and memberships are inserted without lookups because both tables were
            // emptied above. An empty or null list leaves them empty.
            if (list != null && !list.isEmpty()) {
                for (FamilyListResponse.FamilyItem item : list) {
                    HomeGroup homeGroup = new HomeGroup();
                    homeGroup.setId(item.id);
                    homeGroup.setName(item.name);
                    homeGroup.setNumber(item.number);
                    homeGroup.setCreateTime(item.createTime);
                    homeGroup.setCoordinate(item.coordinate);
                    homeGroup.setAddress(item.address);
                    homeGroup.setProfilePicUrl(item.profilePicUrl);
                    homeGroup.setDes(item.des);
                    familyInfoDao.insert(homeGroup);

                    // 更新家庭成员信息
                    MemberInfo memberInfo = new MemberInfo();
                    memberInfo.setFamilyId(item.id);
                    // The membership uses the session user ID, which is the same key getUserId()
                    // supplies to later findMember checks.
                    memberInfo.setUserId(Session.getInstance().getUserId());
                    memberInfo.setDefault("1".equals(item.isDefault));
                    memberInfo.setRoleId(item.roleId);
                    familyDao.insert(memberInfo);

                    // 如果是默认家庭，更新Session中的默认家庭信息
                    if (memberInfo.isDefault()) {
                        Session.getInstance().setDefaultFamilyId(item.id);
                    }
                }
            }
        } else {
            Logger.warn("Sync family list data failed: " + familyListResponse.toString());
            return ErrorConverter.convert(familyListResponse);
        }

        ApiResponse<HomeListResponse> familyDeviceResponse = familyDeviceCall.getResponse();
        if (familyDeviceResponse.isSuccess()) {
            Logger.debug("Sync family device data success!");
            HomeListResponse body = familyDeviceResponse.getData();
            List<HomeListResponse.HomeItem> homeList = body.homeList;
            // The device handling matches syncData, except that relations are looked up directly
            // in the DAO. Every listed device is added to DeviceManager and announced, not only
            // the new ones.
            if (homeList != null && !homeList.isEmpty()) {

                for (HomeListResponse.HomeItem item : homeList) {
                    List<HomeListResponse.HomeAppliance> applianceList = item.applianceList;
                    if (applianceList == null || applianceList.isEmpty()) {
                        continue;
                    }

                    String userAccount = Session.getInstance().getUserAccount();

                    for (HomeListResponse.HomeAppliance device : applianceList) {
                        String sn = CryptoUtil.decryptSn(device.sn, userAccount, Session.getInstance().getAppKey());

                        // 更新设备信息表
                        Device2 deviceInfo = new Device2();
                        deviceInfo.setSn(sn);
                        deviceInfo.setDeviceId(device.id);
                        deviceInfo.setOnline("1".equals(device.onlineStatus));
                        deviceInfo.setType(device.type);
                        deviceInfo.setSubType(TextUtils.isEmpty(device.modelNumber) ? "0" : device.modelNumber);
                        deviceInfo.setName(device.name);
                        deviceInfo.setDes(device.des);
                        deviceInfo.setLanOnline(false);//离线
                        deviceInfo.setVersion("0");
                        deviceInfo.setMasterId(device.masterId);

                        Device2 deviceInDb = deviceDao.findBySn(sn);
                        if (deviceInDb == null) {
                            deviceDao.insert(deviceInfo);
                        } else {
                            deviceInfo.setLanOnline(deviceInDb.isLanOnline());
                            deviceDao.update(deviceInfo);
                        }

                        // 更新家庭设备关系表
                        FamilyMember familyDevice = new FamilyMember();
                        familyDevice.setActivated(true);
                        familyDevice.setFamilyId(item.homegroupId);
                        familyDevice.setSn(sn);

                        // A stored relation found here can only be one that survived the filter
                        // above, or an SN already handled earlier in this response.
                        FamilyMember storedRelation = familyDeviceDao.findBySn(sn);
                        if (storedRelation == null) {
                            familyDeviceDao.insert(familyDevice);
                        } else {
                            familyDeviceDao.update(familyDevice);
                        }

                        // 初始化设备
                        DeviceManager.getInstance().addDevice(deviceInfo);
                        DeviceSyncNotifier.getInstance().onDeviceAdded(deviceInfo.getDeviceId(), deviceInfo.getSn());
                    }
                }
            }
        } else {
            Logger.warn("Sync family device data failed: " + familyDeviceResponse.toString());
            return ErrorConverter.convert(familyDeviceResponse);
        }

        // 同步完成后，开始局域网设备扫描
        LanScanTask scanTask = new LanScanTask(null, 10000);
        ExecutorFactory.getBackgroundExecutor().execute(scanTask);

        Logger.debug("Sync data after login coast time: " + (System.currentTimeMillis() - startTime));
        return null;
    }

    /**
     * Binds a device to a family in local storage only. It ensures a device row exists, requires
     * the current user's membership role, upserts the relation and registers the device in memory.
     * The device row is written before the role check, so a 4947 result can still leave a new row
     * in deviceDao.
     */
    public final synchronized MSmartErrorMessage addDeviceToFamily(Device2 deviceInfo, String familyID) {
        if (deviceInfo == null || TextUtils.isEmpty(familyID)) {
            throw new IllegalArgumentException("Add device but device or family ID illegal!");
        }

        Device2 device = deviceDao.findBySn(deviceInfo.getSn());
        if (device == null) {
            // A name is built only when the device has none. It combines the type's display name
            // (null if the type is unknown), the SN and the SSID through
            // QrCodeUtil.buildDeviceName.
            if (TextUtils.isEmpty(deviceInfo.getName())) {
                DeviceTypeInfo typeInfo = deviceTypeDao.findByType(deviceInfo.getType());
                deviceInfo.setName(QrCodeUtil
                        .buildDeviceName(typeInfo == null ? null : typeInfo.getName(),
                                deviceInfo.getSn(), deviceInfo.getSsid()));
            }
            deviceDao.insert(deviceInfo);
        }

        // 检测当前用户是否是家庭主人，否则不允许绑定
        MemberInfo member = familyDao.findMember(familyID, getUserId());
        // The user must have a membership whose roleId is exactly "1001". A missing membership or
        // any other role returns 4947 before any relation is touched.
        if (member == null || !"1001".equals(member.getRoleId())) {
            MSmartErrorMessage errorMessage = new MSmartErrorMessage(
                    4947, "User not family owner!", null);
            Logger.warn("Add device failed: " + errorMessage.toString());
            return errorMessage;
        }

        FamilyMember familyDevice = familyDeviceDao.findBySn(deviceInfo.getSn());
        if (familyDevice == null) {
            familyDevice = new FamilyMember();
            familyDevice.setSn(deviceInfo.getSn());
            familyDevice.setFamilyId(familyID);
            // A new relation starts unactivated. An existing relation keeps its activated flag and
            // only moves to the given family.
            familyDevice.setActivated(false);
            familyDeviceDao.insert(familyDevice);
        } else {
            familyDevice.setFamilyId(familyID);
            familyDeviceDao.update(familyDevice);
        }

        // The caller's Device2 object is added to DeviceManager even when a stored row already
        // existed. The stored row itself is left unchanged in that case.
        DeviceManager.getInstance().addDevice(deviceInfo);
        return null;
    }

    /**
     * 激活并且添加设备
     */
    public final synchronized MSmartErrorMessage activeAndAddDevice(final Device2 deviceInfo, String familyID,
            String tsn) {
        // This method blocks on two server calls while holding the instance lock. It should
        // therefore be called from a worker thread, as handleEvent's callers do.
        if (deviceInfo == null || TextUtils.isEmpty(familyID)) {
            throw new IllegalArgumentException("Add device but device or family ID illegal!");
        }

        // The name is filled in before activation so that the server receives it. The same object
        // is later stored and returned.
        if (TextUtils.isEmpty(deviceInfo.getName())) {
            DeviceTypeInfo typeInfo = deviceTypeDao.findByType(deviceInfo.getType());
            deviceInfo.setName(QrCodeUtil
                    .buildDeviceName(typeInfo == null ? null : typeInfo.getName(),
                            deviceInfo.getSn(), deviceInfo.getSsid()));
        }

        // The tsn is forwarded to the server, and the last two activation arguments are always
        // null here.
        ApiResponse<ActivateResponse> responseApiResponse = deviceApi
                .activeDevice(familyID, deviceInfo.getSn(), deviceInfo.getName(), deviceInfo.getType(),
                        deviceInfo.getSubType(), tsn, null, null)
                .execute(null)
                .getResponse();

        if (responseApiResponse.isSuccess()) {
            Logger.info("MSmartFamilyDeviceManager", "Active device by SN success! ");
            ActivateResponse response = responseApiResponse.getData();

            // The server assigns a new device ID on activation, and it replaces any ID held
            // locally.
            String newDeviceId = response.id;

            // A failed info request is only logged. Activation still counts as successful, and the
            // online flag falls back to local data.
            ApiResponse<DeviceInfoResponse> deviceInfoResponse =
                    deviceApi.getDeviceInfo(newDeviceId).execute(null).getResponse();

            Device2 deviceInDb = deviceDao.findBySn(deviceInfo.getSn());

            // The online flag comes from the server info if that call succeeds, otherwise from the
            // stored row, otherwise from the passed-in device. For example, with a stored row that
            // is offline and a server onlineStatus of "1", the result is true.
            boolean isOnline;
            if (deviceInDb == null) {
                isOnline = deviceInfo.isOnline();
            } else {
                isOnline = deviceInDb.isOnline();
            }

            if (deviceInfoResponse.isSuccess()) {
                DeviceInfoResponse deviceInfoResult = deviceInfoResponse.getData();
                isOnline = "1".equals(deviceInfoResult.onlineStatus);
            } else {
                Logger.warn("Active device success,while request device bind info failed: "
                        + deviceInfoResponse.toString());
            }

            deviceInfo.setDeviceId(newDeviceId);
            deviceInfo.setOnline(isOnline);

            // When a row exists, only its device ID, online flag and name are rewritten, and its
            // other stored fields are kept. Other fields on the passed-in object are not copied
            // into it.
            if (deviceInDb == null) {
                Logger.debug("Add device to db: " + newDeviceId);
                deviceDao.insert(deviceInfo);
            } else {
                Logger.debug("Add device to db: " + newDeviceId);
                deviceInDb.setDeviceId(newDeviceId);
                deviceInDb.setOnline(isOnline);
                deviceInDb.setName(deviceInfo.getName());
                deviceDao.update(deviceInDb);
            }

            // The relation is created or moved to familyID and always marked activated.
            FamilyMember familyDevice = familyDeviceDao.findBySn(deviceInfo.getSn());
            if (familyDevice == null) {
                familyDevice = new FamilyMember();
                familyDevice.setSn(deviceInfo.getSn());
                familyDevice.setFamilyId(familyID);
                familyDevice.setActivated(true);
                familyDeviceDao.insert(familyDevice);
            } else {
                familyDevice.setFamilyId(familyID);
                familyDevice.setActivated(true);
                familyDeviceDao.update(familyDevice);
            }

            // 如果设备已经被添加，则需要将设备ID置成最新的ID
            if (DeviceManager.getInstance().getDeviceBySn(deviceInfo.getSn()) == null) {
                DeviceManager.getInstance().addDevice(deviceInfo);
            } else {
                // updateDeviceId is keyed by SN, so an in-memory device added earlier under an old
                // ID keeps working under the new one.
                DeviceManager.getInstance().updateDeviceId(deviceInfo.getSn(), newDeviceId);
            }

            // Success is reported as a code-0 message, not null. The "device" extra carries the
            // updated Device2, so callers must check the code rather than test for null.
            MSmartErrorMessage message = new MSmartErrorMessage(0);

            Bundle extras = new Bundle();
            extras.putSerializable("device", deviceInfo);
            message.setExtras(extras);
            return message;
        }

        // Only the activation failure reaches this point. Local rows and DeviceManager are left
        // untouched.
        MSmartErrorMessage errorMessage = ErrorConverter.convert(responseApiResponse);
        Logger.error("MSmartFamilyDeviceManager",
                "Active device by SN failed: " + errorMessage.toString());
        return errorMessage;
    }

    @Override
    public void uploadDeviceProductCode(final String deviceID, final String productCode,
            final MSmartCallback callback) {
        // The device is resolved on the worker thread, first from DeviceManager and then from
        // deviceDao. Its SN, not its ID, is sent with the product code.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void... args) {
                Device2 device = DeviceManager.getInstance().getDevice(deviceID);
                if (device == null) {
                    device = deviceDao.findById(deviceID);
                }

                if (device != null) {
                    ApiResponse<?> response = deviceApi
                            .uploadProductCode(device.getSn(), productCode)
                            .execute(null).getResponse();
                    if (response.isSuccess()) {
                        Logger.info("MSmartFamilyDeviceManager", "Upload device product code success! ");
                        return null;
                    } else {
                        Logger.error("MSmartFamilyDeviceManager",
                                "Upload device product code failed: " + response.toString());
                        return ErrorConverter.convert(response);
                    }
                }

                Logger.error("Upload device product code failed as device not exist in local");

                // Returned only when neither DeviceManager nor deviceDao knows the ID, in which
                // case no request is made.
                return new MSmartErrorMessage(4609, "Device not exist in local!",
                        null);
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                // AsyncTask runs this on the main thread. A null result means success, and any
                // error is turned into an uploaded record before the callback's onError is called.
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorUploadRecord record = RecordFactory.getInstance().createRecord(errorMessage);
                    RecordUploader.getInstance().upload(record);
                    callback.onError(errorMessage);
                }
            }

        }.executeOnExecutor(EXECUTOR);
    }

    /**
     * The device row is looked up by deviceID, the relation row by the device's SN. A missing
     * membership and a missing device row both return 4945.
     */
    @Override
    public void activeDevice(final String deviceID, final String familyID,
            final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void... args) {

                // Membership is checked before the device, so an unknown family is reported even
                // when the device ID is also unknown.
                MemberInfo family = familyDao.findMember(familyID, getUserId());

                if (family == null) {
                    Logger.warn("Active device to family,but user have no such family in local");
                    return new MSmartErrorMessage(4945,
                            "Family not exist", null);
                }

                Device2 device = deviceDao.findById(deviceID);
                if (device == null) {
                    Logger.warn("Active device to family,but family have no such device in local");
                    return new MSmartErrorMessage(4945,
                            "Family not exist", null);
                }

                // Unlike activeAndAddDevice, no tsn is sent, and the stored name, type and subtype
                // are used exactly as they are.
                ApiResponse<ActivateResponse> responseApiResponse = deviceApi
                        .activeDevice(familyID, device.getSn(), device.getName(), device.getType(),
                                device.getSubType(), null, null, null)
                        .execute(null)
                        .getResponse();

                if (responseApiResponse.isSuccess()) {
                    Logger.info("MSmartFamilyDeviceManager", "Active device by SN success! ");
                    ActivateResponse response = responseApiResponse.getData();

                    String newDeviceId = response.id;

                    ApiResponse<DeviceInfoResponse> deviceInfoResponse =
                            deviceApi.getDeviceInfo(newDeviceId).execute(null).getResponse();

                    // The activated flag comes only from the server's activeStatus. If the info
                    // request fails it stays false, so the relation is saved unactivated even
                    // though activation itself succeeded.
                    boolean isActived = false;
                    // Without server info, the stored online value is kept.
                    boolean isOnline = device.isOnline();

                    if (deviceInfoResponse.isSuccess()) {
                        DeviceInfoResponse deviceInfoResult = deviceInfoResponse.getData();
                        isActived = "1".equals(deviceInfoResult.activeStatus);
                        isOnline = "1".equals(deviceInfoResult.onlineStatus);
                    } else {
                        Logger.warn(
                                "Active device success,while request device bind info failed: "
                                        + deviceInfoResponse.toString());
                    }

                    // The relation is created or moved to familyID with the activated value worked
                    // out above.
                    FamilyMember familyDevice = familyDeviceDao.findBySn(device.getSn());
                    if (familyDevice == null) {
                        familyDevice = new FamilyMember();
                        familyDevice.setSn(device.getSn());
                        familyDevice.setFamilyId(familyID);
                        familyDevice.setActivated(isActived);
                        familyDeviceDao.insert(familyDevice);
                    } else {
                        familyDevice.setFamilyId(familyID);
                        familyDevice.setActivated(isActived);
                        familyDeviceDao.update(familyDevice);
                    }

                    // The in-memory ID is switched by SN before the row is saved, so both hold
                    // newDeviceId once this returns.
                    DeviceManager.getInstance().updateDeviceId(device.getSn(), newDeviceId);

                    device.setDeviceId(newDeviceId);
                    device.setOnline(isOnline);
                    deviceDao.update(device);

                } else {

                    Logger.error("MSmartFamilyDeviceManager",
                            "Active device by SN failed: " + responseApiResponse.toString());

                    return ErrorConverter.convert(responseApiResponse);
                }

                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorUploadRecord record = RecordFactory.getInstance().createRecord(errorMessage);
                    RecordUploader.getInstance().upload(record);
                    callback.onError(errorMessage);
                }
            }

        }.executeOnExecutor(EXECUTOR);
    }

    @Override
    public void addDevice(final String deviceID, final String deviceSN, final String familyID,
            final MSmartStepDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void... args) {
                // Only the family membership is checked here; no role is required. The result of
                // configuration reaches the callback directly from ConfigManager.
                if (familyDao.findMember(familyID, getUserId()) != null) {
                    AddDeviceConfig config = new AddDeviceConfig();
                    config.setDeviceId(deviceID);
                    config.setDeviceSn(deviceSN);
                    config.setFamilyId(familyID);
                    // The LAN add flow receives the device ID, SN and family, together with the
                    // caller's step callback.
                    ConfigManager.getInstance().startConfigure(ConfigManager.ConfigType.TYPE_ADD_LAN, config, callback);
                } else {
                    final MSmartErrorMessage errorMessage = new MSmartErrorMessage(4945,
                            "Family not exist", null);
                    Logger.warn("Add device to family,but user has no such a family!");
                    // No onPostExecute is overridden here, so the failure is posted to the main
                    // thread by hand. No error record is uploaded in this case.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorMessage);
                        }
                    });
                }

                return null;
            }

        }.executeOnExecutor(EXECUTOR);
    }

    @Override
    public void deleteDevice(final String deviceID, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void... args) {
                // The server delete comes first. Local cleanup happens only after it succeeds, and
                // only if DeviceManager still holds the device.
                ApiResponse<?> response = deviceApi.deleteDevice(deviceID).execute(null).getResponse();
                if (response.isSuccess()) {
                    Logger.info("MSmartFamilyDeviceManager", "Delete device success! ");
                    // A device that exists only in deviceDao keeps its relation row. The device
                    // row in deviceDao is not deleted on any path here.
                    Device2 device = DeviceManager.getInstance().getDevice(deviceID);
                    if (device != null) {
                        // 删除家庭和设备关系
                        FamilyMember familyDevice = familyDeviceDao.findBySn(device.getSn());
                        familyDeviceDao.delete(familyDevice);
                        DeviceManager.getInstance().removeDevice(deviceID);
                    }
                } else {
                    Logger.error("MSmartFamilyDeviceManager",
                            "Delete device failed: " + response.toString());

                    return ErrorConverter.convert(response);
                }

                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorUploadRecord record = RecordFactory.getInstance().createRecord(errorMessage);
                    RecordUploader.getInstance().upload(record);
                    callback.onError(errorMessage);
                }
            }

        }.executeOnExecutor(EXECUTOR);
    }

    @Override
    public void queryDeviceState(String deviceID, boolean needStateMap,
            MSmartDataCallback<MSmartDeviceState> callback) {
        // Both lookups run on the caller's thread, and the in-memory device takes precedence over
        // the stored row. Only when both are missing does the call fail.
        Device2 storedDevice = deviceDao.findById(deviceID);
        Device2 device = DeviceManager.getInstance().getDevice(deviceID);
        if (storedDevice == null && device == null) {
            // 设备不存在
            final MSmartErrorMessage errorMessage = new MSmartErrorMessage(
                    4609,
                    "Device not exist!", null);
            // Even this immediate failure is delivered asynchronously through mainHandler. The
            // callback therefore never fires before this method returns.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.error("MSmartFamilyDeviceManager", "Query device state failed: device not exist in local");
                    callback.onError(errorMessage);
                }
            });

            return;
        }

        if (device != null) {
            // A fresh empty desired map is passed, so this overload only reads state; needStateMap
            // is forwarded unchanged.
            DeviceStateManager.getInstance().queryState(device, needStateMap, new HashMap<String, Object>(), callback);
        } else {
            DeviceStateManager.getInstance().queryState(storedDevice, needStateMap, new HashMap<String, Object>(), callback);
        }
    }

    @Override
    public void queryDeviceState(String deviceID, boolean needUpdate, Map<String, Object> desiredMap,
            MSmartDataCallback<MSmartDeviceState> callback) {
        // Same lookup and failure path as the overload above, except that the caller's desiredMap
        // and needUpdate flag are forwarded to queryState.
        Device2 storedDevice = deviceDao.findById(deviceID);
        Device2 device = DeviceManager.getInstance().getDevice(deviceID);
        if (storedDevice == null && device == null) {
            // 设备不存在
            final MSmartErrorMessage errorMessage = new MSmartErrorMessage(
                    4609,
                    "Device not exist!", null);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.error("MSmartFamilyDeviceManager", "Query device state failed: device not exist in local");
                    callback.onError(errorMessage);
                }
            });

            return;
        }

        if (device != null) {
            DeviceStateManager.getInstance().queryState(device, needUpdate, desiredMap, callback);
        } else {
            DeviceStateManager.getInstance().queryState(storedDevice, needUpdate, desiredMap, callback);
        }
    }

    @Override
    public void updateDeviceState(String deviceID, Map<String, Object> desiredMap,
            MSmartDataCallback<MSmartDeviceState> callback) {
        // Uses the same lookup order as the queries, with memory first and then the database. The
        // desired values are handed to DeviceStateManager.updateState.
        Device2 storedDevice = deviceDao.findById(deviceID);
        Device2 device = DeviceManager.getInstance().getDevice(deviceID);
        if (storedDevice == null && device == null) {
            // 设备不存在
            final MSmartErrorMessage errorMessage = new MSmartErrorMessage(
                    4609,
                    "Device not exist!", null);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errorMessage);
                }
            });
            return;
        }

        if (device != null) {
            DeviceStateManager.getInstance().updateState(device, desiredMap, callback);
        } else {
            DeviceStateManager.getInstance().updateState(storedDevice, desiredMap, callback);
        }
    }

    @Override
    public void sendDeviceData(String deviceID, byte[] data,
            MSmartDataCallback<byte[]> callback) {
        // The raw bytes are passed unchanged to DeviceStateManager.sendData for whichever device
        // object is found first.
        Device2 storedDevice = deviceDao.findById(deviceID);
        Device2 device = DeviceManager.getInstance().getDevice(deviceID);
        if (storedDevice == null && device == null) {
            // 设备不存在
            final MSmartErrorMessage errorMessage = new MSmartErrorMessage(
                    4609,
                    "Device not exist!", null);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errorMessage);
                }
            });

            return;
        }

        if (device != null) {
            DeviceStateManager.getInstance().sendData(device, data, callback);
        } else {
            DeviceStateManager.getInstance().sendData(storedDevice, data, callback);
        }
    }

    @Override
    public void checkOTAFirmware(final String deviceID, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            // Written in doInBackground and read in onPostExecute. AsyncTask orders these two
            // steps, so the value is visible on the main thread.
            public Bundle result;

            @Override
            public MSmartErrorMessage doInBackground(Void... args) {
                // On success the callback receives "firmware_url" and "firmware_info". On failure
                // result stays null and is never passed to the callback.
                ApiResponse<OtaFirmwareInfo> response = deviceApi.checkOtaFirmware(deviceID).execute(null).getResponse();
                if (response.isSuccess()) {
                    Logger.debug("Request check OTA firmware success");
                    OtaFirmwareInfo otaInfo = response.getData();
                    result = new Bundle();
                    result.putString("firmware_url", otaInfo.url);
                    result.putString("firmware_info", otaInfo.wifiUpdateInfo);
                } else {
                    Logger.debug("Request check OTA firmware failed: " + response);
                    return ErrorConverter.convert(response);
                }

                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(result);
                } else {
                    ErrorUploadRecord record = RecordFactory.getInstance().createRecord(errorMessage);
                    RecordUploader.getInstance().upload(record);
                    callback.onError(errorMessage);
                }
            }

        }.executeOnExecutor(EXECUTOR);
    }

    /**
     * 通过二维码添加2G设备
     */
    @Override
    public void add2GDeviceByQRCode(final String qrCode, final String familyID,
            final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            public Bundle result;

            @Override
            public MSmartErrorMessage doInBackground(Void... args) {
                // The user must belong to the family, but no specific role is needed to add a 2G
                // device.
                MemberInfo family = familyDao.findMember(familyID, getUserId());

                if (family == null) {
                    Logger.warn("Add 2G device to family,but user has no such a family!");
                    return new MSmartErrorMessage(4945,
                            "Family not exist", null);
                }

                // The QR code is parsed locally. An empty result returns the same 4945 code and
                // message as a missing family, and no request is sent.
                String cryptSN = QrCodeUtil.parseCryptSn(qrCode);

                // 二维码数据错误
                if (TextUtils.isEmpty(cryptSN)) {
                    Logger.warn("Add 2G device to family,but QRCode has a invalid crypt SN!");
                    return new MSmartErrorMessage(4945,
                            "Family not exist", null);
                }

                ApiResponse<QrDeviceInfo> response = deviceApi
                        .addDeviceByQrCode(cryptSN, familyID)
                        .execute(null)
                        .getResponse();

                if (response.isSuccess()) {

                    Logger.info("MSmartFamilyDeviceManager", "Add 2G device by QR code success! ");
                    QrDeviceInfo deviceInfoResult = response.getData();
                    // The server returns an encrypted SN, which is decrypted with the session
                    // account and app key to match the local keys.
                    String sn = CryptoUtil
                            .decryptSn(deviceInfoResult.applianceSn, Session.getInstance().getUserAccount(),
                                    Session.getInstance().getAppKey());

                    Device2 deviceInfo;
                    Device2 deviceInDb = deviceDao.findBySn(sn);
                    // A new row also stores the model number and a built SSID. An existing row has
                    // its ID, type, subtype, online state, name and SSID replaced, while its other
                    // fields are kept.
                    if (deviceInDb == null) {
                        deviceInfo = new Device2();
                        deviceInfo.setSn(sn);
                        deviceInfo.setDeviceId(deviceInfoResult.applianceId);
                        deviceInfo.setType(deviceInfoResult.applianceType);
                        deviceInfo.setSubType(deviceInfoResult.modelNumber);
                        deviceInfo.setOnline("1".equals(deviceInfoResult.onlineStatus));
                        deviceInfo.setLanOnline(false);//离线
                        deviceInfo.setName(deviceInfoResult.applianceName);
                        deviceInfo.setModelNumber(deviceInfoResult.modelNumber);
                        deviceInfo.setSsid(QrCodeUtil.buildSsid(sn, deviceInfoResult.applianceType));
                        deviceDao.insert(deviceInfo);
                    } else {
                        deviceInDb.setDeviceId(deviceInfoResult.applianceId);
                        deviceInDb.setType(deviceInfoResult.applianceType);
                        deviceInDb.setSubType(deviceInfoResult.modelNumber);
                        deviceInDb.setOnline("1".equals(deviceInfoResult.onlineStatus));
                        deviceInDb.setLanOnline(false);//离线
                        deviceInDb.setName(deviceInfoResult.applianceName);
                        deviceInDb.setSsid(QrCodeUtil.buildSsid(sn, deviceInfoResult.applianceType));
                        deviceDao.update(deviceInDb);
                        deviceInfo = deviceInDb;
                    }

                    FamilyMember familyDevice = familyDeviceDao.findBySn(sn);
                    if (familyDevice == null) {
                        familyDevice = new FamilyMember();
                        familyDevice.setSn(sn);
                        familyDevice.setFamilyId(familyID);
                        // A relation added by QR code is always marked activated and moved to
                        // familyID.
                        familyDevice.setActivated(true);
                        familyDeviceDao.insert(familyDevice);
                    } else {
                        familyDevice.setFamilyId(familyID);
                        familyDevice.setActivated(true);
                        familyDeviceDao.update(familyDevice);
                    }

                    DeviceManager.getInstance().addDevice(deviceInfo);

                    result = new Bundle();
                    result.putString("deviceName", deviceInfo.getName());
                    result.putString("deviceID", deviceInfo.getDeviceId());
                    result.putString("deviceType", deviceInfo.getType());
                    result.putString("deviceSubType", deviceInfo.getSubType());
                    result.putString("deviceSSID", deviceInfo.getSsid());
                    result.putBoolean("isAdded", true);
                    result.putBoolean("isActivated", true);
                    // The LAN flag was just set to false on both paths, so this value equals the
                    // server's online status. For example, onlineStatus "1" gives true and "0"
                    // gives false.
                    result.putBoolean("isOnline", (deviceInfo.isLanOnline() || deviceInfo.isOnline()));
                    result.putString("deviceSN", deviceInfo.getSn());
                } else {

                    Logger.error("MSmartFamilyDeviceManager",
                            "Add 2G device by QR code failed: " + response.toString());

                    return ErrorConverter.convert(response);
                }

                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(result);
                } else {
                    ErrorUploadRecord record = RecordFactory.getInstance().createRecord(errorMessage);
                    RecordUploader.getInstance().upload(record);
                    callback.onError(errorMessage);
                }
            }

        }.executeOnExecutor(EXECUTOR);
    }

    @Override
    public int getConfigureTypeByQRCode(String qrCode) {
        // Delegates to the shared QR parsing in the base class.
        return super.getConfigureTypeByQRCode(qrCode);
    }

    @Override
    public void getDeviceActiveInfo(final String deviceID,
            final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            public Bundle result;

            @Override
            public MSmartErrorMessage doInBackground(Void... args) {
                // The server is the source of truth here. Local data is touched only to correct a
                // stale online flag, and failures go to onError without an uploaded record.
                ApiResponse<DeviceInfoResponse> response = deviceApi
                        .getDeviceInfo(deviceID)
                        .execute(null)
                        .getResponse();
                result = new Bundle();
                if (response.isSuccess()) {

                    DeviceInfoResponse deviceInfoResult = response.getData();
                    boolean isOnline = "1".equals(deviceInfoResult.onlineStatus);

                    Device2 deviceInDb = deviceDao.findById(deviceID);
                    if (deviceInDb != null) {
                        // XOR is true only when the stored and server flags differ, so the row is
                        // written only on a change. For example, stored true and server "0" gives
                        // true XOR false, which triggers an update.
                        if (deviceInDb.isOnline() ^ isOnline) {
                            deviceInDb.setOnline(isOnline);
                            deviceDao.update(deviceInDb);
                        }
                    }

                    result.putString("deviceSN", CryptoUtil.decryptSn(deviceInfoResult.sn,
                            Session.getInstance().getUserAccount(), Session.getInstance().getAppKey()));
                    result.putString("deviceName", deviceInfoResult.name);
                    result.putString("deviceType", deviceInfoResult.type);
                    result.putString("deviceSubType", deviceInfoResult.modelNumber);
                    result.putString("deviceDes", deviceInfoResult.des);

                    // A device counts as activated only when both bindStatus and activeStatus are
                    // "1". The family fields are added to the bundle only in that case.
                    boolean isActived = "1"
                            .equals(deviceInfoResult.bindStatus) && "1"
                            .equals(deviceInfoResult.activeStatus);

                    result.putBoolean("isActivated", isActived);
                    result.putBoolean("isOnline", "1".equals(deviceInfoResult.onlineStatus));

                    if (isActived) {
                        result.putString("familyID", deviceInfoResult.homegroupId);
                        result.putString("familyNumber", deviceInfoResult.homegroupNumber);
                        result.putString("familyName", deviceInfoResult.homegroupName);
                    }
                } else {

                    Logger.error("MSmartFamilyDeviceManager",
                            "Request get device active info failed: " + response.toString());

                    return ErrorConverter.convert(response);
                }

                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(result);
                } else {
                    callback.onError(errorMessage);
                }
            }

        }.executeOnExecutor(EXECUTOR);
    }

    @Override
    public void modifyDeviceInfo(final String deviceID, final String deviceName,
            final String deviceDes, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void... args) {
                // The server is updated first. If the device is missing locally afterwards, 4609
                // is returned even though the server change has already been applied.
                ApiResponse<?> response = deviceApi
                        .modifyDevice(deviceID, deviceName, deviceDes)
                        .execute(null)
                        .getResponse();
                if (response.isSuccess()) {
                    Logger.debug("Request modify device info success");
                    Device2 deviceInfo = deviceDao.findById(deviceID);
                    if (deviceInfo != null) {
                        deviceInfo.setName(deviceName);
                        deviceInfo.setDes(deviceDes);
                        deviceDao.update(deviceInfo);
                    } else {
                        Logger.warn("MSmartFamilyDeviceManager", "Modify device info,while device not exist in local");
                        return new MSmartErrorMessage(4609, "Device not exist in local!",
                                null);
                    }
                } else {
                    Logger.error("MSmartFamilyDeviceManager",
                            "Request modify device info failed: " + response.toString());

                    return ErrorConverter.convert(response);
                }

                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorUploadRecord record = RecordFactory.getInstance().createRecord(errorMessage);
                    RecordUploader.getInstance().upload(record);
                    callback.onError(errorMessage);
                }
            }

        }.executeOnExecutor(EXECUTOR);
    }

    @Override
    public void queryDeviceOTAVersion(final String deviceID,
            final MSmartDataCallback<List<Bundle>> callback) {
        // Unlike the AsyncTask methods, this uses the API's own callback and uploads no error
        // record. Each OTA item becomes one bundle tagged with deviceID, and a null list yields an
        // empty result.
        deviceApi.queryOtaVersion(deviceID).execute(new ApiCallback<OtaVersionResponse>() {
            @Override
            public void onFailure(ApiResponse<OtaVersionResponse> response) {
                callback.onError(ErrorConverter.convert(response));
            }

            @Override
            public void onSuccess(ApiResponse<OtaVersionResponse> response) {
                OtaVersionResponse body = response.getData();
                List<Bundle> result = new ArrayList<>();
                List<OtaVersionResponse.OtaVersionItem> list = body.list;
                if (list != null) {
                    for (OtaVersionResponse.OtaVersionItem item : list) {
                        Bundle otaInfo = new Bundle();
                        otaInfo.putString("deviceID", deviceID);
                        otaInfo.putString("otaType", item.type);
                        otaInfo.putString("otaVersion", item.version);
                        otaInfo.putString("otaNewVersion", item.newVersion);
                        otaInfo.putString("otaRule", item.rule);
                        otaInfo.putString("otaPackageSize", item.packageSize);
                        otaInfo.putString("otaPackageDesc", item.packageDesc);
                        otaInfo.putString("otaCreateTime", item.createTime);
                        result.add(otaInfo);
                    }
                }
                callback.onComplete(result);
            }
        });
    }

    @Override
    public void startDeviceOTA(String deviceID, final MSmartCallback callback) {
        // The request always passes true as the second argument, and the callback simply mirrors
        // success or failure.
        deviceApi.startOta(deviceID, true).execute(new ApiCallback<Void>() {
            @Override
            public void onFailure(ApiResponse<Void> response) {
                callback.onError(ErrorConverter.convert(response));
            }

            @Override
            public void onSuccess(ApiResponse<Void> response) {
                callback.onComplete();
            }
        });
    }

    @Override
    public void getDeviceByID(final String deviceID,
            final MSmartDataCallback<Bundle> callback) {

        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            public Bundle result;

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                // This reads only the database, not DeviceManager. The device must have a row, a
                // relation and a family the current user belongs to; any missing piece ends in the
                // same 4609 error.
                Device2 deviceInfo = deviceDao.findById(deviceID);
                if (deviceInfo != null) {

                    FamilyMember device = familyDeviceDao.findBySn(deviceInfo.getSn());

                    if (device != null) {
                        if (familyDao.findMember(device.getFamilyId(), getUserId()) != null) {
                            result = new Bundle();
                            result.putString("deviceName", deviceInfo.getName());
                            result.putString("deviceID", deviceInfo.getDeviceId());
                            result.putString("deviceType", deviceInfo.getType());
                            result.putString("deviceSubType", deviceInfo.getSubType());
                            result.putString("deviceSSID", deviceInfo.getSsid());
                            result.putString("deviceDes", deviceInfo.getDes());
                            result.putBoolean("isAdded", true);
                            result.putBoolean("isActivated", device.isActivated());
                            // A device is reported online if either the LAN flag or the cloud flag
                            // is set.
                            boolean isOnline = deviceInfo.isLanOnline() || deviceInfo.isOnline();
                            result.putBoolean("isOnline", isOnline);
                            result.putString("deviceSN", deviceInfo.getSn());
                            result.putString("familyID", device.getFamilyId());
                            result.putString("masterID", deviceInfo.getMasterId());
                            return null;
                        } else {
                            Logger.warn("Get device by ID error,device not in user family!");
                        }
                    } else {
                        Logger.warn("Get device by ID error,device not in any family!");
                    }
                }

                MSmartErrorMessage errorMessage = new MSmartErrorMessage(
                        4609,
                        "Device not exist in local!",
                        null);
                Logger.error("Get device by ID failed: " + errorMessage);

                return errorMessage;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(result);
                } else {
                    callback.onError(errorMessage);
                }
            }

        }.executeOnExecutor(EXECUTOR);
    }

    @Override
    public MSmartDeviceState getDeviceState(final String deviceID) {
        // Runs synchronously on the caller's thread and returns null when the ID is unknown. State
        // is fetched by SN, with the in-memory device's SN preferred.
        Device2 storedDevice = deviceDao.findById(deviceID);
        Device2 device = DeviceManager.getInstance().getDevice(deviceID);
        if (device != null) {
            return DeviceManager.getInstance().getDeviceState(device.getSn());
        } else if (storedDevice != null) {
            return DeviceManager.getInstance().getDeviceState(storedDevice.getSn());
        }

        return null;
    }

    @Override
    public void getAllDeviceList(MSmartDataCallback<List<Bundle>> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            public List<Bundle> result = new ArrayList<>();

            @Override
            public MSmartErrorMessage doInBackground(Void... unused) {
                // Walks the user's memberships, then each family's relations, then each device
                // row. Relations without a device row are skipped, and no error is ever returned,
                // so the callback always gets onComplete.
                List<MemberInfo> userFamilyList = familyDao.findByUser(getUserId());

                for (MemberInfo item : userFamilyList) {
                    List<FamilyMember> deviceList = familyDeviceDao.findByFamily(item.getFamilyId());
                    for (FamilyMember device : deviceList) {

                        Device2 deviceInfo = deviceDao.findBySn(device.getSn());

                        if (deviceInfo != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("deviceName", deviceInfo.getName());
                            bundle.putString("deviceID", deviceInfo.getDeviceId());
                            bundle.putString("deviceType", deviceInfo.getType());
                            bundle.putString("deviceSubType", deviceInfo.getSubType());
                            bundle.putString("deviceSSID", deviceInfo.getSsid());
                            bundle.putString("deviceDes", deviceInfo.getDes());
                            bundle.putBoolean("isAdded", true);
                            bundle.putBoolean("isActivated", device.isActivated());

                            // 任一在线状态为真即视为在线
                            boolean isOnline = deviceInfo.isLanOnline() || deviceInfo.isOnline();
                            bundle.putBoolean("isOnline", isOnline);

                            bundle.putString("deviceSN", deviceInfo.getSn());
                            bundle.putString("familyID", device.getFamilyId());
                            bundle.putString("masterID", deviceInfo.getMasterId());
                            // The flag is true only when the user's membership role in that family
                            // is "1001"; it is not taken from the device.
                            bundle.putBoolean("isDeviceOwner", "1001".equals(item.getRoleId()));
                            result.add(bundle);
                        }
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(result);
                } else {
                    callback.onError(errorMessage);
                }
            }

        }.executeOnExecutor(EXECUTOR);
    }

    @Override
    public void getFamilyDeviceList(final String familyID,
            final MSmartDataCallback<List<Bundle>> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            public List<Bundle> result = new ArrayList<>();

            @Override
            public MSmartErrorMessage doInBackground(Void... unused) {
                // A missing membership gives 4945. A family with no relations or device rows
                // returns an empty list.
                MemberInfo family = familyDao.findMember(familyID, getUserId());

                if (family != null) {
                    List<FamilyMember> deviceList = familyDeviceDao.findByFamily(family.getFamilyId());
                    for (FamilyMember device : deviceList) {

                        Device2 deviceInfo = deviceDao.findBySn(device.getSn());

                        if (deviceInfo != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("deviceName", deviceInfo.getName());
                            bundle.putString("deviceID", deviceInfo.getDeviceId());
                            bundle.putString("deviceType", deviceInfo.getType());
                            bundle.putString("deviceSubType", deviceInfo.getSubType());
                            bundle.putString("deviceSSID", deviceInfo.getSsid());
                            bundle.putString("deviceDes", deviceInfo.getDes());
                            bundle.putBoolean("isAdded", true);
                            bundle.putBoolean("isActivated", device.isActivated());

                            // 任一在线状态为真即视为在线
                            boolean isOnline = deviceInfo.isLanOnline() || deviceInfo.isOnline();
                            bundle.putBoolean("isOnline", isOnline);

                            bundle.putString("deviceSN", deviceInfo.getSn());
                            bundle.putString("familyID", device.getFamilyId());
                            bundle.putString("masterID", deviceInfo.getMasterId());
                            bundle.putBoolean("isDeviceOwner", "1001".equals(family.getRoleId()));
                            result.add(bundle);
                        }
                    }
                } else {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(
                            4945,
                            "Family not exist in local", null);
                    Logger.error("Get family device list failed: " + errorMessage.toString());
                    return errorMessage;
                }

                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(result);
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(EXECUTOR);
    }

    @Override
    public void getDeviceTypeName(final String deviceType,
            final MSmartDataCallback<Bundle> callback) {
        // 根据设备类型获取设备的名称
        DeviceTypeInfo deviceTypeInfo = deviceTypeDao.findByType(deviceType);

        // The type lookup runs on the caller's thread. Both outcomes are posted to mainHandler, so
        // the callback runs after this method returns.
        if (deviceTypeInfo != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("deviceTypeName", deviceTypeInfo.getName());
            bundle.putString("deviceType", deviceTypeInfo.getType());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(bundle);
                }
            });

        } else {
            Logger.warn("Not found device type name: " + deviceType);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An unknown type is reported as 4613. The type table is filled only by
                    // syncAfterLogin.
                    callback.onError(new MSmartErrorMessage(4613,
                            "Device type invalid", null));
                }
            });
        }
    }

    @Override
    public void queryDeviceCurrentVer(String deviceID, MSmartStepDataCallback<Bundle> callback) {
        // Delegates to OtaManager with the session context and a fixed false flag.
        OtaManager.getInstance().queryCurrentVersion(Session.getInstance().getContext(), deviceID, false, callback);
    }

    @Override
    public void startOTAUpdate(String deviceID, String fileUrl, boolean is2G,
            MSmartStepDataCallback<Bundle> callback) {
        // Same delegation as the version query, forwarding the file URL and the is2G flag with the
        // fixed false flag.
        OtaManager.getInstance().startUpdate(Session.getInstance().getContext(), deviceID, fileUrl, false, is2G, callback);
    }

    @Override
    public void startScan(int scanTime, MSmartDataCallback<BleScanInfo> callback) {
        // A zero or negative time becomes 60, and positive values are kept. For example, 0 gives
        // 60 and 30 stays 30.
        final int effectiveScanTime = scanTime <= 0 ? 60 : scanTime;

        // A new observer is created per call, and every scan record it sees is passed straight to
        // callback.onComplete.
        final BaseObserver observer = new ScanMideaDeviceObserver("", "") {
            @Override
            public void onDataChange(BleScanInfo bleScanModel) {
                callback.onComplete(bleScanModel);
            }
        };

        // When the scanner reports a stop, this observer removes both itself and the data
        // observer. The pair created by one call therefore lives until that scan ends.
        final StopScanObserver stopScanObserver = new StopScanObserver() {

            @Override
            public void onDataChange(StopScanModel model) {
                bleScanner.removeObserver(observer);
                bleScanner.removeObserver(this);
            }
        };

        // Both observers are attached before the scan starts, so results and the stop notice from
        // this scan reach them.
        bleScanner.addObserver(observer);
        bleScanner.addObserver(stopScanObserver);
        bleScanner.startScan(effectiveScanTime);
    }

    @Override
    public void stopScan() {
        // Stopping goes through the shared scanner, which leads the stop observers to detach
        // themselves.
        bleScanner.stopScan();
    }

    @Override
    public void startScanLanDevice(int msTimeout, MSmartDataCallback<List<Bundle>> callback) {
        // The timeout is in milliseconds.
        LanScanTask lanScan = new LanScanTask(null, msTimeout);
        // The completion converts each LAN result into a bundle using the device-type table.
        // Errors from the scan are passed through unchanged.
        lanScan.setCallback(new MSmartDataCallback<List<LanDeviceInfo>>() {
            @Override
            public void onComplete(List<LanDeviceInfo> lanDeviceList) {
                List<Bundle> result = new ArrayList<>(lanDeviceList.size());

                Map<String, String> realNameMap = new HashMap<>();
                // Builds a map from type to display name once per completion, so the names come
                // from the type table as it stands when the scan ends.
                List<DeviceTypeInfo> list = deviceTypeDao.findAll();
                for (DeviceTypeInfo type : list) {
                    realNameMap.put(type.getType(), type.getName());
                }
                list.clear();

                for (LanDeviceInfo item : lanDeviceList) {
                    Bundle deviceInfo = new Bundle();
                    // Null entries in the scan result are skipped and add nothing to the result
                    // list.
                    if (item == null) {
                        continue;
                    }
                    deviceInfo.putString("deviceID", item.getDeviceId());
                    deviceInfo.putString("deviceSN", item.getSn());

                    // The type byte is rendered as "0x" plus its hex text, and that string is used
                    // both as the reported type and as the name lookup key. For example, a byte
                    // that byteToHex renders as "B5" becomes "0xB5" and matches only a stored type
                    // spelled the same way.
                    String type = "0x" + HexUtils.byteToHex(item.getType());
                    deviceInfo.putString("deviceType", type);
                    // The subtype is turned into its decimal text by string concatenation.
                    deviceInfo.putString("deviceSubType", "" + item.getSubType());
                    deviceInfo.putString("deviceSSID", item.getSsid());
                    deviceInfo.putString("deviceName",
                            QrCodeUtil
                                    .buildDeviceName(realNameMap.get(type), item.getSn(), item.getSsid()));

                    deviceInfo.putString("deviceIP", item.getIp());
                    deviceInfo.putString("deviceMAC", HexUtils.formatMac(item.getMac()));
                    deviceInfo.putString("deviceWPSCode", item.getWpsCode());

                    result.add(deviceInfo);
                }

                callback.onComplete(result);
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                callback.onError(errorMessage);
            }
        });
        // The task runs on the scan executor; this method returns at once and the result arrives
        // through the callback.
        ExecutorFactory.getScanExecutor().execute(lanScan);
    }

    // ======== 设备WiFi配网接口 ========

    @Override
    public void startConfigureDevice(ScanResult scanResult, String password, int type,
            String deviceSsid, String devicePassword, Bundle initData, MSmartStepDataCallback<Bundle> callback) {
        // 如果正在配置设备,不允许执行配置
        if (ConfigManager.getInstance().isConfiguring()) {
            // A second configuration is refused with 12290 while one is running. The error is
            // delivered synchronously on the caller's thread.
            Logger.error("Configure is running,please stop it first!");
            callback.onError(new MSmartErrorMessage(12290,
                    "Configure is running!", null));
            return;
        }

        // 启动ConfigManager的配置功能
        switch (type) {
            // Either constant selects AP configuration, which joins the device's own network using
            // deviceSsid and devicePassword.
            case CONFIGURE_TYPE_AP:
            case 6116: {
                // 创建AP配置数据
                ApConfig apConfig = new ApConfig();
                apConfig.setContext(Session.getInstance().getContext().getApplicationContext());
                apConfig.setDevicePassword(devicePassword);
                // Both the router SSID and the device SSID are passed through normalizeSsid before
                // they are stored in the config.
                apConfig.setSsid(QrCodeUtil.normalizeSsid(scanResult.SSID));
                apConfig.setCapabilities(scanResult.capabilities);
                apConfig.setPassword(password);
                apConfig.setDeviceSsid(QrCodeUtil.normalizeSsid(deviceSsid));

                // The tsn is optional and is set only when initData carries that key.
                if (initData != null && initData.containsKey("tsn")) {
                    String tsn = initData.getString("tsn");
                    apConfig.setTsn(tsn);
                }

                // 从扫描结果中获取加密方式和频率
                ScanResult sResultInfo = findScanResult(deviceSsid);
                // The device network is looked up in the scan results by the raw deviceSsid. If it
                // is not found, its capabilities and frequency stay unset.
                if (sResultInfo != null) {
                    apConfig.setDeviceCapabilities(sResultInfo.capabilities);
                    apConfig.setDeviceFrequency(sResultInfo.frequency);
                }

                // The phone's current Wi-Fi is recorded in the config along with the target
                // settings.
                apConfig.setCurrentWifi(WifiInfoProvider.getInstance().getCurrentWifi());

                Logger.debug("Start configure ap device: " + apConfig.toString());

                // 开始AP配网
                ConfigManager.getInstance().startConfigure(ConfigManager.ConfigType.TYPE_AP, apConfig, callback);
                break;
            }
            case CONFIGURE_TYPE_MSC:
            case 6117: {
                MscConfig config = new MscConfig();
                config.setContext(Session.getInstance().getContext().getApplicationContext());
                config.setDevicePassword(devicePassword);
                config.setSsid(QrCodeUtil.normalizeSsid(scanResult.SSID));
                config.setCapabilities(scanResult.capabilities);
                config.setPassword(password);
                // In this overload the router BSSID comes straight from the caller's ScanResult,
                // while the string overloads look it up by SSID.
                config.setBssid(scanResult.BSSID);
                config.setDeviceSsid(QrCodeUtil.normalizeSsid(deviceSsid));

                if (initData != null && initData.containsKey("tsn")) {
                    String tsn = initData.getString("tsn");
                    config.setTsn(tsn);
                }

                Logger.debug("Start config MSC device: " + config.toString());

                // 开始WiFi配网
                ConfigManager.getInstance().startConfigure(ConfigManager.ConfigType.TYPE_MLC, config, callback);
                break;
            }
            // Any other type returns 12289 at once, and ConfigManager is not touched.
            default: {
                Logger.error("Start config device failed as invalid config type: " + type);
                callback.onError(
                        new MSmartErrorMessage(12289,
                                "Invalid configure type", null));
                break;
            }
        }
    }

    @Override
    public synchronized void startConfigureDevice(String ssid, String password, String capabilities,
            int type, String deviceSsid, String devicePassword, Bundle initData,
            MSmartStepDataCallback<Bundle> callback) {
        // 如果正在配置设备,不允许执行配置
        if (ConfigManager.getInstance().isConfiguring()) {
            Logger.error("Configure is running,please stop it first!");
            callback.onError(new MSmartErrorMessage(12290,
                    "Configure is running!", null));
            return;
        }

        switch (type) {
            case CONFIGURE_TYPE_AP:
            case 6116: {
                // This builds the same AP config as the ScanResult overload, but takes the router
                // SSID and capabilities as plain strings.
                ApConfig apConfig = new ApConfig();
                apConfig.setContext(Session.getInstance().getContext().getApplicationContext());
                apConfig.setDevicePassword(devicePassword);
                apConfig.setSsid(QrCodeUtil.normalizeSsid(ssid));
                apConfig.setCapabilities(capabilities);
                apConfig.setPassword(password);
                apConfig.setDeviceSsid(QrCodeUtil.normalizeSsid(deviceSsid));

                if (initData != null && initData.containsKey("tsn")) {
                    String tsn = initData.getString("tsn");
                    apConfig.setTsn(tsn);
                }

                // 从扫描结果中获取加密方式和频率
                ScanResult sResultInfo = findScanResult(deviceSsid);
                if (sResultInfo != null) {
                    apConfig.setDeviceCapabilities(sResultInfo.capabilities);
                    apConfig.setDeviceFrequency(sResultInfo.frequency);
                }

                apConfig.setCurrentWifi(WifiInfoProvider.getInstance().getCurrentWifi());

                Logger.debug("Start configure ap device: " + apConfig.toString());
                ConfigManager.getInstance().startConfigure(ConfigManager.ConfigType.TYPE_AP, apConfig, callback);
                break;
            }
            case CONFIGURE_TYPE_MSC:
            case 6117: {
                MscConfig config = new MscConfig();
                config.setContext(Session.getInstance().getContext().getApplicationContext());
                config.setDevicePassword(devicePassword);
                config.setSsid(QrCodeUtil.normalizeSsid(ssid));
                config.setCapabilities(capabilities);
                config.setPassword(password);
                config.setDeviceSsid(QrCodeUtil.normalizeSsid(deviceSsid));

                if (initData != null && initData.containsKey("tsn")) {
                    String tsn = initData.getString("tsn");
                    config.setTsn(tsn);
                }

                // 从扫描结果中获取BSSID
                ScanResult sResultInfo = findScanResult(ssid);
                // The router BSSID is set only if the router SSID is found in the scan results;
                // otherwise the config has none.
                if (sResultInfo != null) {
                    config.setBssid(sResultInfo.BSSID);
                }

                Logger.debug("Start config MSC device: " + config.toString());
                ConfigManager.getInstance().startConfigure(ConfigManager.ConfigType.TYPE_MLC, config, callback);
                break;
            }
            default: {
                Logger.error("Start config device failed as invalid config type: " + type);
                callback.onError(
                        new MSmartErrorMessage(12289,
                                "Invalid configure type", null));
                break;
            }
        }
    }

    @Override
    public void startConfigureDevice(String ssid, String password, String capabilities,
            int type, String deviceSsid, String devicePassword, String bleMac, int frequency,
            Bundle initData, MSmartStepDataCallback<Bundle> callback) {
        if (ConfigManager.getInstance().isConfiguring()) {
            Logger.error("Configure is running,please stop it first!");
            callback.onError(new MSmartErrorMessage(12290,
                    "Configure is running!", null));
            return;
        }

        switch (type) {
            case CONFIGURE_TYPE_AP:
            case 6116: {
                ApConfig apConfig = new ApConfig();
                apConfig.setContext(Session.getInstance().getContext().getApplicationContext());
                apConfig.setDevicePassword(devicePassword);
                apConfig.setSsid(QrCodeUtil.normalizeSsid(ssid));
                apConfig.setCapabilities(capabilities);
                apConfig.setPassword(password);
                apConfig.setDeviceSsid(QrCodeUtil.normalizeSsid(deviceSsid));

                if (initData != null && initData.containsKey("tsn")) {
                    String tsn = initData.getString("tsn");
                    apConfig.setTsn(tsn);
                }

                // 从扫描结果中获取加密方式和频率
                ScanResult sResultInfo = findScanResult(deviceSsid);
                if (sResultInfo != null) {
                    apConfig.setDeviceCapabilities(sResultInfo.capabilities);
                    apConfig.setDeviceFrequency(sResultInfo.frequency);
                }

                apConfig.setCurrentWifi(WifiInfoProvider.getInstance().getCurrentWifi());

                Logger.debug("Start configure ap device: " + apConfig.toString());
                ConfigManager.getInstance().startConfigure(ConfigManager.ConfigType.TYPE_AP, apConfig, callback);
                break;
            }
            case CONFIGURE_TYPE_MSC:
            case 6117: {
                MscConfig config = new MscConfig();
                config.setContext(Session.getInstance().getContext().getApplicationContext());
                config.setDevicePassword(devicePassword);
                config.setSsid(QrCodeUtil.normalizeSsid(ssid));
                config.setCapabilities(capabilities);
                config.setPassword(password);
                config.setDeviceSsid(QrCodeUtil.normalizeSsid(deviceSsid));

                if (initData != null && initData.containsKey("tsn")) {
                    String tsn = initData.getString("tsn");
                    config.setTsn(tsn);
                }

                // 从扫描结果中获取BSSID
                ScanResult sResultInfo = findScanResult(ssid);
                if (sResultInfo != null) {
                    config.setBssid(sResultInfo.BSSID);
                }

                Logger.debug("Start config MSC device: " + config.toString());
                ConfigManager.getInstance().startConfigure(ConfigManager.ConfigType.TYPE_MLC, config, callback);
                break;
            }
            // The BLE path stores the SSIDs as given, without normalizeSsid. It uses the device's
            // BLE MAC and the caller's frequency.
            case CONFIGURE_TYPE_WIFI_BLE: {
                WifiBleConfig wifiBleConfig = new WifiBleConfig();
                wifiBleConfig.setDeviceSsid(deviceSsid);
                wifiBleConfig.setContext(Session.getInstance().getContext().getApplicationContext());
                wifiBleConfig.setSsid(ssid);
                wifiBleConfig.setPassword(password);
                wifiBleConfig.setCapabilities(capabilities);
                wifiBleConfig.setBleMac(bleMac);
                wifiBleConfig.setDevicePassword(devicePassword);
                wifiBleConfig.setFrequency(frequency);

                // 从扫描结果中获取加密方式和频率
                ScanResult sResultInfo = findScanResult(deviceSsid);
                // When the device network appears in the scan results, its capabilities and
                // frequency replace the router capabilities and the frequency argument set above.
                if (sResultInfo != null) {
                    wifiBleConfig.setCapabilities(sResultInfo.capabilities);
                    wifiBleConfig.setFrequency(sResultInfo.frequency);
                }

                if (initData != null && initData.containsKey("tsn")) {
                    String tsn = initData.getString("tsn");
                    wifiBleConfig.setTsn(tsn);
                }

                ConfigManager.getInstance().startConfigure(ConfigManager.ConfigType.TYPE_WIFI_BLE, wifiBleConfig, callback);
                break;
            }
            default: {
                Logger.error("Start config device failed as invalid config type: " + type);
                callback.onError(
                        new MSmartErrorMessage(12289,
                                "Invalid configure type", null));
                break;
            }
        }
    }

    @Override
    public synchronized void resumeConfigureDevice() {
        // Resumes when configuration is either paused or running. Otherwise it only logs, and no
        // callback is told.
        if (ConfigManager.getInstance().isPaused() || ConfigManager.getInstance().isConfiguring()) {
            ConfigManager.getInstance().resume();
        } else {
            Logger.error("Resume configuration failed as config not running!");
        }

    }

    /**
     * 停止添加设备
     */
    @Override
    public void stopAddDevice() {
        // This calls the same ConfigManager.stop as stopConfigureDevice, so stopping an add flow
        // and stopping configuration have the same effect.
        ConfigManager.getInstance().stop();
    }

    /**
     * 停止配置设备
     */
    @Override
    public synchronized void stopConfigureDevice() {
        ConfigManager.getInstance().stop();
    }

    @Override
    public void syncCloudData(MSmartCallback callback) {
        // Runs syncData on EXECUTOR. The callback may be null, in which case the outcome is
        // silent, but failures still upload an error record.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void... args) {
                return syncData();
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                } else {
                    ErrorUploadRecord record = RecordFactory.getInstance().createRecord(errorMessage);
                    RecordUploader.getInstance().upload(record);
                    if (callback != null) {
                        callback.onError(errorMessage);
                    }
                }
            }

        }.executeOnExecutor(EXECUTOR);
    }

    @Override
    public void registerDeviceScanListener(MSmartDeviceScanListener listener) {
        // scanListeners and scanCallback are inherited. Registering a listener attaches the shared
        // callback to BleScanManager.
        scanListeners.add(listener);
        if (scanListeners.size() > 0) {
            BleScanManager.getInstance().addScanCallback(scanCallback);
        }
    }

    @Override
    public void removeDeviceScanListener(MSmartDeviceScanListener listener) {
        scanListeners.remove(listener);

        // The shared callback is detached only when the last listener is removed. For example,
        // with two listeners registered, removing one keeps it attached; logout also detaches it.
        if (scanListeners.size() == 0) {
            BleScanManager.getInstance().removeScanCallback(scanCallback);
        }
    }
}
