/*
 * Routes incoming server push messages, by their type string, to handlers that update local device
 * and family records and then announce the change on the event bus. registerTypes maps each type
 * string to a message class, and dispatch casts to that same class, so a push arrives here already
 * built as the matching subclass. Most handlers first look a device up in DeviceManager's
 * in-memory set and then in DeviceDao, or check that the current user is recorded as a member of
 * the named family. When that lookup fails they log an error and return false. The DAO references
 * are fetched once per instance and shared by every handler, and each handler that succeeds posts
 * at most one MSmartEvent whose Bundle carries IDs, tips and usually the raw push text.
 */
package com.branoro.iot.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.util.List;

/**
 * Handler results follow one pattern: false means a required local record, decrypted value or
 * server call was missing and no event was posted. True means the push was accepted, though some
 * handlers post no event even on true: an invitation to a family the user already belongs to, or
 * an online or offline change for a device reachable over the LAN.
 */
public class PushEventHandler extends BaseHandler {

    /**
     * Filled by the instance initializer below before any handler runs; these fields are public
     * and not final, so other code holding this handler can reassign them.
     */
    public DeviceDao deviceDao;
    public MemberDao memberDao;
    public HomeGroupMemberDao homeGroupMemberDao;
    public HomeGroupDao homeGroupDao;
    public AccountDao accountDao;

    {
        // ServiceLocator is asked for each DAO once per handler instance, so the locator must
        // already be able to supply them when the handler is constructed.
        deviceDao = ServiceLocator.getInstance().getDeviceDao();
        memberDao = ServiceLocator.getInstance().getMemberDao();
        homeGroupMemberDao = ServiceLocator.getInstance().getHomeGroupMemberDao();
        homeGroupDao = ServiceLocator.getInstance().getHomeGroupDao();
        accountDao = ServiceLocator.getInstance().getAccountDao();
    }

    @Override
    public boolean dispatch(PushMessage pushMessage) {
        // Type strings are compared ignoring case, so "User/Login" reaches the same branch as
        // "user/login". Each branch casts to the class registered for that key in registerTypes; a
        // message of any other class under that type would make the cast throw ClassCastException.
        String pushType = pushMessage.getMessageType();
        if ("user/login".equalsIgnoreCase(pushType)) {
            return handleMultiLogin((UserLoginPush) pushMessage);
        } else if ("appliance/online/status/on".equalsIgnoreCase(pushType)) {
            return handleWanOnline((WanOnlinePush) pushMessage);
        } else if ("appliance/online/status/off".equalsIgnoreCase(pushType)) {
            return handleWanOffline((WanOfflinePush) pushMessage);
        } else if ("appliance/status/report".equalsIgnoreCase(pushType)) {
            return handleWanStatusReport((DeviceStatusPush) pushMessage);
        } else if ("appliance/vital/data/report".equalsIgnoreCase(pushType)) {
            // Vital data reports take exactly the same path as ordinary status reports, including
            // the background state update.
            return handleWanStatusReport((DeviceStatusPush) pushMessage);
        } else if ("appliance/special/status/report".equalsIgnoreCase(pushType)) {
            // Special reports share the DeviceStatusPush class but go to a handler that skips
            // parsing into DeviceStateData.
            return handleSpecialStatusReport((DeviceStatusPush) pushMessage);
        } else if ("appliance/active".equalsIgnoreCase(pushType)) {
            return handleDeviceReactive((DeviceActivePush) pushMessage);
        } else if ("pro2base/msg/push".equalsIgnoreCase(pushType)) {
            return handlePro2BasePush((Pro2BasePush) pushMessage);
        } else if ("appliance/add".equalsIgnoreCase(pushType)) {
            return handleDeviceAdded((FamilyDeviceAddPush) pushMessage);
        } else if ("appliance/delete".equalsIgnoreCase(pushType)) {
            return handleDeviceDeleted((FamilyDeviceDeletePush) pushMessage);
        } else if ("homegroup/delete".equalsIgnoreCase(pushType)) {
            return handleHomeGroupDeleted((FamilyDeletePush) pushMessage);
        } else if ("homegroup/member/add/send".equalsIgnoreCase(pushType)) {
            return handleMemberInvite((FamilyInvitePush) pushMessage);
        } else if ("homegroup/member/add/response".equalsIgnoreCase(pushType)) {
            return handleMemberInviteResponse((FamilyInviteResponsePush) pushMessage);
        } else if ("homegroup/member/delete".equalsIgnoreCase(pushType)) {
            return handleMemberDeleted((FamilyMemberDeletePush) pushMessage);
        } else if ("homegroup/member/join/send".equalsIgnoreCase(pushType)) {
            return handleMemberApply((FamilyApplyPush) pushMessage);
        } else if ("homegroup/member/join/response".equalsIgnoreCase(pushType)) {
            return handleMemberApplyResponse((FamilyApplyResponsePush) pushMessage);
        } else if ("homegroup/member/quit".equalsIgnoreCase(pushType)) {
            return handleMemberQuit((FamilyMemberQuitPush) pushMessage);
        } else if ("gas/alarm/push".equalsIgnoreCase(pushType)) {
            return handleGasAlarm((GasAlarmPush) pushMessage);
        }
        // A type with no branch here is only logged; returning false tells the caller the push was
        // not handled.
        Logger.info("MSmartEventHandler", "No result class by push type:" + pushType);
        return false;
    }

    @Override
    public void registerTypes() {
        // Each key must match the string tested in dispatch, because dispatch casts to the class
        // stored here for the same key; three status keys share DeviceStatusPush.
        messageClasses.put("user/login", UserLoginPush.class);

        messageClasses.put("appliance/online/status/on", WanOnlinePush.class);
        messageClasses.put("appliance/online/status/off", WanOfflinePush.class);
        messageClasses.put("appliance/status/report", DeviceStatusPush.class);
        messageClasses.put("appliance/vital/data/report", DeviceStatusPush.class);
        messageClasses.put("appliance/special/status/report", DeviceStatusPush.class);
        messageClasses.put("appliance/active", DeviceActivePush.class);
        messageClasses.put("pro2base/msg/push", Pro2BasePush.class);

        messageClasses.put("appliance/add", FamilyDeviceAddPush.class);
        messageClasses.put("appliance/delete", FamilyDeviceDeletePush.class);
        messageClasses.put("homegroup/delete", FamilyDeletePush.class);
        messageClasses.put("homegroup/member/add/send", FamilyInvitePush.class);
        messageClasses.put("homegroup/member/add/response", FamilyInviteResponsePush.class);
        messageClasses.put("homegroup/member/delete", FamilyMemberDeletePush.class);
        messageClasses.put("homegroup/member/join/send", FamilyApplyPush.class);
        messageClasses.put("homegroup/member/join/response", FamilyApplyResponsePush.class);
        messageClasses.put("homegroup/member/quit", FamilyMemberQuitPush.class);
        messageClasses.put("appliance/owner/delete", DeviceOwnerDeletePush.class);

        messageClasses.put("gas/alarm/push", GasAlarmPush.class);
    }

    /**
     * Decrypts a device status report, parses it into DeviceStateData, hands its body to
     * DeviceManager on a background executor and posts event 4100 with the body bytes. Returns
     * false when the device is unknown locally or the report does not parse.
     */
    public final boolean handleWanStatusReport(final DeviceStatusPush deviceStatusPush) {
        Logger.debug("MSmartEventHandler", "Handle wan device running status push message!");

        // The in-memory device set is tried first; the DAO fallback finds devices that are stored
        // locally but that DeviceManager does not return.
        Device2 pushDevice = DeviceManager.getInstance().getDeviceById(deviceStatusPush.applianceId);
        if (pushDevice == null) {
            pushDevice = deviceDao.findDeviceById(deviceStatusPush.applianceId);
        }
        if (pushDevice == null) {
            Logger.error("MSmartEventHandler", "Device " + deviceStatusPush.applianceId + " not exists local!");
            return false;
        }

        // The key string is the push's message user ID followed by the session's app key; the
        // decrypted text is split on commas into a byte array for DeviceStateData.parse.
        String reportData = CryptoUtil.decryptMessage(deviceStatusPush.msg, deviceStatusPush.getMessageUserID() + Session.getInstance()
                .getAppKey());

        DeviceStateData stateData = DeviceStateData.parse(HexUtils.splitToBytes(reportData, ","));
        if (stateData == null) {
            Logger.error("MSmartEventHandler", "Receive illegal device running state report : " + reportData);
            return false;
        }
        Logger.debug("MSmartEventHandler", "Handle wan device running status push message: " + reportData);

        final byte[] data = stateData.getBody();
        // Sub devices (those with a parent) and empty bodies skip the state update but still fall
        // through to post the event, in which case the Bundle's "data" entry may be null or empty.
        if (data == null || data.length <= 0 || pushDevice.getParentDevice() != null) {
            Logger.warn("MSmartEventHandler", "Push data body is null or device is sub device");
        } else {
            // Copied into a final local because the anonymous Runnable can only capture
            // effectively final variables, and pushDevice is reassigned above.
            final Device2 reportDevice = pushDevice;
            // The update runs off the calling thread, so the event below can be posted before
            // DeviceManager has stored the new state; listeners cannot rely on the stored state
            // already matching "data".
            ExecutorFactory.getExecutor()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            if (DeviceManager.getInstance()
                                    .updateDeviceState(reportDevice.getSn(), data)) {
                                Logger.print("Device state update success!");
                            }
                        }
                    });
        }

        // Send report event
        Logger.debug("MSmartEventHandler", "Send report data");
        Bundle bundle = new Bundle();
        bundle.putString("deviceID", pushDevice.getDeviceId());
        bundle.putString("deviceSN", pushDevice.getSn());
        bundle.putByteArray("data", data);
        bundle.putString("pushContent", deviceStatusPush.getRawMessage());
        // The Bundle carries the parsed body rather than the whole decrypted report, plus the raw
        // push text under "pushContent".
        MSmartEvent event = new MSmartEvent(4100, "Wan device status report!", bundle);
        EventBus.getInstance()
                .post(event);
        return true;
    }

    /**
     * Handles a login on another client by clearing the session's login flag, access token and
     * data key, then posting event 4099 with the push's tips as its message.
     */
    public final boolean handleMultiLogin(UserLoginPush userLoginPush) {
        Logger.debug("MSmartEventHandler", "Handle user multi login push message!");
        Session.getInstance()
                .setLogin(false);
        Session.getInstance()
                .setAccessToken(null);
        Session.getInstance()
                .setDataKey(null);
        // A null Bundle is passed, so listeners receive the tips only through the event message.
        MSmartEvent event = new MSmartEvent(4099, userLoginPush.tips, null);
        EventBus.getInstance()
                .post(event);
        return true;
    }

    /**
     * Marks a device online from a WAN push and stores the change in both the DAO and
     * DeviceManager. Event 4101 with isOnline true is posted only when the device was neither
     * LAN-online nor locally connected.
     */
    public final boolean handleWanOnline(WanOnlinePush deviceOnlinePush) {
        Logger.debug("MSmartEventHandler", "Handle wan device online push message!");
        Device2 onlineDevice = DeviceManager.getInstance().getDeviceById(deviceOnlinePush.applianceId);
        if (onlineDevice == null) {
            onlineDevice = deviceDao.findDeviceById(deviceOnlinePush.applianceId);
        }
        if (onlineDevice == null) {
            Logger.error("MSmartEventHandler", "Device " + deviceOnlinePush.applianceId + " not exists local!");
            return false;
        }

        // No event when the device is already reachable locally
        boolean isLocallyReachable = onlineDevice.isLanOnline() || onlineDevice.isLocalConnected();
        // Update local device info
        onlineDevice.setOnline(true);
        // Both the persisted record and DeviceManager's in-memory state are updated, since later
        // lookups try DeviceManager first and the DAO second.
        deviceDao.updateDevice(onlineDevice);
        DeviceManager.getInstance().setDeviceOnline(onlineDevice.getSn(), true);
        if (!isLocallyReachable) {
            // Send online event
            Bundle bundle = new Bundle();
            bundle.putString("deviceID", onlineDevice.getDeviceId());
            bundle.putString("deviceSN", onlineDevice.getSn());
            bundle.putBoolean("isOnline", true);
            bundle.putString("tips", deviceOnlinePush.tips);
            bundle.putString("pushContent", deviceOnlinePush.getRawMessage());
            MSmartEvent event = new MSmartEvent(4101, deviceOnlinePush.tips, bundle);
            EventBus.getInstance()
                    .post(event);
        }
        return true;
    }

    /**
     * Counterpart of handleWanOnline for offline pushes: the device is saved as offline in both
     * stores, and event 4101 with isOnline false is posted only when it is not LAN-online.
     */
    public final boolean handleWanOffline(WanOfflinePush deviceOfflinePush) {
        Logger.debug("MSmartEventHandler", "Handle wan device offline push message!");
        Device2 offlineDevice = DeviceManager.getInstance().getDeviceById(deviceOfflinePush.applianceId);
        if (offlineDevice == null) {
            offlineDevice = deviceDao.findDeviceById(deviceOfflinePush.applianceId);
        }
        if (offlineDevice == null) {
            Logger.error("MSmartEventHandler", "Device " + deviceOfflinePush.applianceId + " not exists local!");
            return false;
        }

        // Update local device info
        offlineDevice.setOnline(false);
        deviceDao.updateDevice(offlineDevice);
        DeviceManager.getInstance().setDeviceOnline(offlineDevice.getSn(), false);
        // Only isLanOnline is tested here, unlike the online handler, so a device that is locally
        // connected but not LAN-online still produces the offline event.
        if (!offlineDevice.isLanOnline()) {
            // Send offline event
            Bundle bundle = new Bundle();
            bundle.putString("deviceID", offlineDevice.getDeviceId());
            bundle.putString("deviceSN", offlineDevice.getSn());
            bundle.putBoolean("isOnline", false);
            bundle.putString("tips", deviceOfflinePush.tips);
            bundle.putString("pushContent", deviceOfflinePush.getRawMessage());
            MSmartEvent event = new MSmartEvent(4101, deviceOfflinePush.tips, bundle);
            EventBus.getInstance()
                    .post(event);
        }
        return true;
    }

    /**
     * Pulls a family and its device list from the server and mirrors them into the local DAOs and
     * DeviceManager, recording the current user as a non-admin member with role "1002". It runs
     * only when the user has no local membership row for familyID. If such a row exists, nothing
     * is fetched and false is returned, which handleMemberApplyResponse treats as a failed sync.
     */
    public final boolean syncHomeGroups(String familyID) {
        String userID = getUserId();

        MemberInfo memberInfo = homeGroupMemberDao.findMemberInfo(familyID, userID);
        if (memberInfo == null) {
            // Both requests are executed before either result is read, and both must succeed; a
            // failure of either returns false before any local write.
            ApiCall2 getFamilyCall = new SearchHomeGroupRequest().searchHomeGroup(familyID)
                    .execute(null);
            ApiCall2 getDevicesCall = new HomeGroupDevicesRequest()
                    .getHomeGroupDevices(familyID)
                    .execute(null);

            if (!getFamilyCall.getResult()
                    .isSuccess()) {
                Logger.info("MSmartEventHandler", "Search family failed: " + getFamilyCall.getResult()
                        .getMessage());
                return false;
            }
            if (!getDevicesCall.getResult()
                    .isSuccess()) {
                Logger.info("MSmartEventHandler", "Request family devices failed: " + getDevicesCall.getResult()
                        .getMessage());
                return false;
            }

            HomeGroupInfo familyInfo = (HomeGroupInfo) getFamilyCall.getResult()
                    .getData();
            // An existing local family keeps its ID and number; only name, address, picture URL,
            // description, creation time and coordinate are overwritten from the server copy.
            HomeGroup localFamily = homeGroupDao.findHomeGroup(familyID);
            if (localFamily == null) {
                localFamily = new HomeGroup();
                localFamily.setId(familyInfo.homegroup.id);
                localFamily.setNumber(familyInfo.homegroup.number);
                localFamily.setName(familyInfo.homegroup.name);
                localFamily.setAddress(familyInfo.homegroup.address);
                localFamily.setProfilePicUrl(familyInfo.homegroup.profilePicUrl);
                localFamily.setDescription(familyInfo.homegroup.des);
                localFamily.setCreateTime(familyInfo.homegroup.createTime);
                localFamily.setCoordinate(familyInfo.homegroup.coordinate);
                homeGroupDao.insertHomeGroup(localFamily);
            } else {
                localFamily.setName(familyInfo.homegroup.name);
                localFamily.setAddress(familyInfo.homegroup.address);
                localFamily.setProfilePicUrl(familyInfo.homegroup.profilePicUrl);
                localFamily.setDescription(familyInfo.homegroup.des);
                localFamily.setCreateTime(familyInfo.homegroup.createTime);
                localFamily.setCoordinate(familyInfo.homegroup.coordinate);
                homeGroupDao.updateHomeGroup(localFamily);
            }

            // The new membership row takes its family ID and name from the local family object,
            // which after the branch above holds the server's values.
            memberInfo = new MemberInfo();
            memberInfo.setUserId(userID);
            memberInfo.setFamilyId(localFamily.getId());
            memberInfo.setAdmin(false);
            memberInfo.setFamilyName(localFamily.getName());
            memberInfo.setRole("1002");
            homeGroupMemberDao.insertMemberInfo(memberInfo);

            ApplianceListResponse devicesResponse = (ApplianceListResponse) getDevicesCall.getResult()
                    .getData();
            // A null or empty device list leaves only the family and membership rows written, and
            // the method still returns true.
            if (devicesResponse.list != null && devicesResponse.list.size() > 0) {
                String sn;
                FamilyMember member;
                Device2 device;
                for (ApplianceListResponse.ApplianceItem item : devicesResponse.list) {
                    // Serial numbers arrive encrypted and are decrypted with the session's data
                    // key and IV; an item whose result is empty is skipped entirely, with no
                    // device, relation or DeviceManager entry.
                    sn = CryptoUtil.decryptSn(item.sn, Session.getInstance()
                            .getDataKey(), Session.getInstance()
                            .getDataIv());
                    if (TextUtils.isEmpty(sn)) {
                        continue;
                    }

                    // Devices are matched by decrypted SN, not by the server ID. A new device
                    // starts as not activated; an existing one keeps its ID and activation, while
                    // online status and descriptive fields are refreshed. Online is true only when
                    // onlineStatus equals "1".
                    device = deviceDao.findDeviceBySn(sn);
                    if (device == null) {
                        device = new Device2();
                        device.setSn(sn);
                        device.setDeviceId(item.id);
                        device.setName(item.name);
                        device.setType(item.type);
                        device.setModelNumber(item.modelNumber);
                        device.setDescription(item.des);
                        device.setOnline("1".equals(item.onlineStatus));
                        device.setActivated(false);
                        deviceDao.insertDevice(device);
                    } else {
                        device.setOnline("1".equals(item.onlineStatus));
                        device.setName(item.name);
                        device.setType(item.type);
                        device.setModelNumber(item.modelNumber);
                        device.setDescription(item.des);
                        deviceDao.updateDevice(device);
                    }

                    // The device-to-family relation is looked up by SN alone; an existing one is
                    // only reactivated and keeps whatever family ID it already had, while a new
                    // one is tied to this family.
                    member = memberDao.findMemberBySn(sn);
                    if (member == null) {
                        member = new FamilyMember();
                        member.setFamilyId(localFamily.getId());
                        member.setActive(true);
                        member.setSn(sn);
                        memberDao.insertMember(member);
                    } else {
                        member.setActive(true);
                        memberDao.updateMember(member);
                    }
                    // Added to DeviceManager only after both its device row and relation row are
                    // saved.
                    DeviceManager.getInstance().addDevice(device);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Like handleWanStatusReport but with no DeviceStateData parsing and no state update: the
     * decrypted comma-separated values become bytes that are posted whole as event 4112. Returns
     * false when the device is unknown or the split yields no bytes.
     */
    public final boolean handleSpecialStatusReport(final DeviceStatusPush deviceStatusPush) {
        Logger.debug("MSmartEventHandler", "Handle wan device running status push message!");

        Device2 pushDevice = DeviceManager.getInstance().getDeviceById(deviceStatusPush.applianceId);
        if (pushDevice == null) {
            pushDevice = deviceDao.findDeviceById(deviceStatusPush.applianceId);
        }
        if (pushDevice == null) {
            Logger.error("MSmartEventHandler", "Device " + deviceStatusPush.applianceId + " not exists local!");
            return false;
        }

        String decodeData = CryptoUtil.decryptMessage(deviceStatusPush.msg, deviceStatusPush.getMessageUserID() + Session.getInstance()
                .getAppKey());
        byte[] reportData = HexUtils.splitToBytes(decodeData, ",");
        if (reportData == null || reportData.length <= 0) {
            Logger.error("MSmartEventHandler", "Receive illegal device running state report : " + decodeData);
            return false;
        }
        Logger.debug("MSmartEventHandler", "Handle wan device running status push message: " + decodeData);

        // Send report event
        Bundle bundle = new Bundle();
        bundle.putString("deviceID", pushDevice.getDeviceId());
        bundle.putString("deviceSN", pushDevice.getSn());
        bundle.putByteArray("data", reportData);
        bundle.putString("pushContent", deviceStatusPush.getRawMessage());
        MSmartEvent event = new MSmartEvent(4112, "Wan device status report!", bundle);
        EventBus.getInstance()
                .post(event);
        return true;
    }

    /**
     * Moves a device's family relation after the device is reactivated. The old relation is
     * removed; a relation to the new family is saved if the current user belongs to it, and
     * otherwise the device is dropped from DeviceManager. Event 4102 carries both old and new
     * family IDs and numbers.
     */
    public final boolean handleDeviceReactive(DeviceActivePush devicePush) {
        Logger.debug("MSmartEventHandler", "Handle device reactive push message!");
        Device2 reactiveDevice = DeviceManager.getInstance().getDeviceById(devicePush.applianceId);

        if (reactiveDevice == null) {
            reactiveDevice = deviceDao.findDeviceById(devicePush.applianceId);
        }
        if (reactiveDevice == null) {
            Logger.error("MSmartEventHandler", "Device " + devicePush.applianceId + " not exists local!");
            return false;
        }
        // Delete old family relation
        FamilyMember oldFamilyMember = memberDao.findMemberBySn(reactiveDevice.getSn());
        if (oldFamilyMember != null) {
            memberDao.deleteMember(oldFamilyMember);
        }

        // Check user belongs to the new family
        MemberInfo homeGroupMemberInfo = homeGroupMemberDao.findMemberInfo(devicePush.newHomegroupId, getUserId());

        if (homeGroupMemberInfo != null) {
            // Build new family member relation
            FamilyMember familyMember;
            // The deleted relation object is reused with the new family ID and inserted again,
            // since its row no longer exists after the delete above.
            if (oldFamilyMember != null) {
                familyMember = oldFamilyMember;
            } else {
                familyMember = new FamilyMember();
            }
            familyMember.setFamilyId(homeGroupMemberInfo.getFamilyId());
            familyMember.setSn(reactiveDevice.getSn());
            familyMember.setActive(true);
            // Save local
            memberDao.insertMember(familyMember);
        } else {
            // Remove device if user is not in the new family
            DeviceManager.getInstance().removeDevice(reactiveDevice.getSn());
        }

        // Send reactive event
        Bundle bundle = new Bundle();
        bundle.putString("deviceID", reactiveDevice.getDeviceId());
        bundle.putString("deviceSN", reactiveDevice.getSn());
        bundle.putString("oldFamilyID", devicePush.oldHomegroupId);
        bundle.putString("oldFamilyNumber", devicePush.oldHomegroupNumber);
        bundle.putString("newFamilyID", devicePush.newHomegroupId);
        bundle.putString("newFamilyNumber", devicePush.newHomegroupNumber);
        bundle.putString("tips", devicePush.tips);
        bundle.putString("pushContent", devicePush.getRawMessage());
        MSmartEvent event = new MSmartEvent(4102, devicePush.tips, bundle);
        EventBus.getInstance()
                .post(event);

        return true;
    }

    /**
     * Forwards an application-server message unchanged: its content and raw text go into event
     * 4103 with no local lookup, so this handler always returns true.
     */
    public final boolean handlePro2BasePush(Pro2BasePush pro2BasePush) {
        Logger.debug("MSmartEventHandler", "Handle pro2Base push message!");
        Bundle bundle = new Bundle();
        bundle.putString("content", pro2BasePush.content);
        bundle.putString("pushContent", pro2BasePush.getRawMessage());
        MSmartEvent event = new MSmartEvent(4103, "Application server message", bundle);
        EventBus.getInstance()
                .post(event);
        return true;
    }

    /**
     * Removes a deleted family from local storage: the current user's membership row, every device
     * relation of the family, the matching devices in DeviceManager and then the family row
     * itself. Event 8193 follows. Returns false when the user has no local membership in that
     * family.
     */
    public final boolean handleHomeGroupDeleted(FamilyDeletePush homeGroupDeletePush) {
        Logger.debug("MSmartEventHandler", "Handle family deleted push message!");

        MemberInfo memberInfo = homeGroupMemberDao.findMemberInfo(homeGroupDeletePush.homegroupId, getUserId());
        if (memberInfo == null) {
            Logger.error("MSmartEventHandler", "Family " + homeGroupDeletePush.homegroupId + " not exists local!");
            return false;
        } else {
            // Delete member
            homeGroupMemberDao.deleteMemberInfo(memberInfo);

            // The relations must be read before deleteMembersByFamilyId runs, because their SNs
            // are needed afterwards to remove each device from DeviceManager; swapping the two
            // calls would leave those devices loaded.
            List<FamilyMember> relations = memberDao.findMembersByFamilyId(memberInfo.getFamilyId());

            // Delete device relation
            memberDao.deleteMembersByFamilyId(memberInfo.getFamilyId());

            // Delete device from manager
            for (FamilyMember member : relations) {
                DeviceManager.getInstance().removeDevice(member.getSn());
            }
            relations.clear();

            // Delete family
            HomeGroup localHomeGroup = homeGroupDao.findHomeGroup(memberInfo.getFamilyId());
            if (localHomeGroup != null) {
                homeGroupDao.deleteHomeGroup(localHomeGroup);
            }

            // Send family deleted event
            Bundle bundle = new Bundle();
            bundle.putString("ownerAccount", homeGroupDeletePush.loginAccount);
            bundle.putString("ownerID", homeGroupDeletePush.userId);
            bundle.putString("familyID", homeGroupDeletePush.homegroupId);
            bundle.putString("familyNumber", homeGroupDeletePush.homegroupNumber);
            bundle.putString("tips", homeGroupDeletePush.tips);
            bundle.putString("pushContent", homeGroupDeletePush.getRawMessage());
            MSmartEvent event = new MSmartEvent(8193, homeGroupDeletePush.tips, bundle);
            EventBus.getInstance()
                    .post(event);
            return true;
        }
    }

    /**
     * Announces an invitation to a family as event 8194 only when the current user is not already
     * a member of it. Returns true in both cases, so an invitation to a family the user already
     * belongs to is consumed without an event.
     */
    public final boolean handleMemberInvite(FamilyInvitePush invitePush) {
        Logger.debug("MSmartEventHandler", "Handle family invitation push message!");
        String memberID = getUserId();
        MemberInfo memberInfo = homeGroupMemberDao.findMemberInfo(invitePush.homegroupId, memberID);
        if (memberInfo == null) {
            // Send invitation event
            Bundle bundle = new Bundle();
            bundle.putString("ownerAccount", invitePush.loginAccount);
            bundle.putString("ownerID", invitePush.userId);
            bundle.putString("familyID", invitePush.homegroupId);
            bundle.putString("familyNumber", invitePush.homegroupNumber);
            bundle.putString("tips", invitePush.tips);
            bundle.putString("pushContent", invitePush.getRawMessage());
            MSmartEvent event = new MSmartEvent(8194, invitePush.tips, bundle);
            EventBus.getInstance()
                    .post(event);
        }
        return true;
    }

    /**
     * Reports another user's answer to an invitation into a family the current user belongs to.
     * Only accept equal to "1" counts as acceptance, and then the invited user is added locally as
     * non-admin with role "1002" unless already present. Any other value, including null, sets
     * accept false and changes nothing. Event 8195 is posted in both cases.
     */
    public final boolean handleMemberInviteResponse(FamilyInviteResponsePush inviteResponsePush) {
        Logger.debug("MSmartEventHandler", "Handle family invitation response push message!");

        String userId = getUserId();

        MemberInfo memberInfo = homeGroupMemberDao.findMemberInfo(inviteResponsePush.homegroupId, userId);
        if (memberInfo == null) {
            Logger.error("MSmartEventHandler", "Family " + inviteResponsePush.homegroupId + " not exists local!");
            return false;
        } else {
            // Save the new member into family
            Bundle bundle = new Bundle();
            if ("1".equals(inviteResponsePush.accept)) {
                // Checking first keeps a repeated acceptance push from inserting a second
                // membership row for the same user and family.
                if (homeGroupMemberDao.findMemberInfo(inviteResponsePush.homegroupId, inviteResponsePush.userId) == null) {
                    MemberInfo newMember = new MemberInfo();
                    newMember.setUserId(inviteResponsePush.userId);
                    newMember.setFamilyId(inviteResponsePush.homegroupId);
                    newMember.setAdmin(false);
                    newMember.setRole("1002");
                    homeGroupMemberDao.insertMemberInfo(newMember);
                }
                bundle.putBoolean("accept", true);
            } else {
                bundle.putBoolean("accept", false);
            }

            // Send invitation response event
            bundle.putString("memberAccount", inviteResponsePush.loginAccount);
            bundle.putString("memberID", inviteResponsePush.userId);
            bundle.putString("familyID", inviteResponsePush.homegroupId);
            bundle.putString("familyNumber", inviteResponsePush.homegroupNumber);
            bundle.putString("tips", inviteResponsePush.tips);
            bundle.putString("pushContent", inviteResponsePush.getRawMessage());
            MSmartEvent event = new MSmartEvent(8195, inviteResponsePush.tips, bundle);
            EventBus.getInstance()
                    .post(event);
        }
        return true;
    }

    /**
     * Handles the removal of a member from a family the current user belongs to. When the removed
     * member is the current user, that membership and all of the family's device relations are
     * deleted and those devices leave DeviceManager. For anyone else, only the event is posted.
     * Event 8196 follows either way.
     */
    public final boolean handleMemberDeleted(FamilyMemberDeletePush memberDeletePush) {
        Logger.debug("MSmartEventHandler", "Handle family member deleted push message!");
        String userId = getUserId();
        MemberInfo memberInfo = homeGroupMemberDao.findMemberInfo(memberDeletePush.homegroupId, userId);

        if (memberInfo == null) {
            Logger.error("MSmartEventHandler", "Family " + memberDeletePush.homegroupId + " not exists local!");
            return false;
        }
        String accountID = memberDeletePush.userId;

        // Delete member
        boolean isSelfRemoved = accountID.equals(userId) || memberDeletePush.tips.contains("您已被退出");
        if (isSelfRemoved) {

            // In the self-removal case the event reports the current user's ID, even if the push
            // named a different one.
            accountID = getUserId();
            homeGroupMemberDao.deleteMemberInfo(memberInfo);

            // As in handleHomeGroupDeleted, relations are read before they are deleted so their
            // SNs can still be removed from DeviceManager; unlike that handler, the family row
            // itself is kept here.
            List<FamilyMember> relations = memberDao.findMembersByFamilyId(memberInfo.getFamilyId());

            // Delete device relation
            memberDao.deleteMembersByFamilyId(memberInfo.getFamilyId());

            // Delete device from manager
            for (FamilyMember member : relations) {
                DeviceManager.getInstance().removeDevice(member.getSn());
            }
            relations.clear();
        }
        // Send member deleted event
        Bundle bundle = new Bundle();
        bundle.putString("memberAccount", memberDeletePush.loginAccount);
        bundle.putString("memberID", accountID);
        bundle.putString("familyID", memberDeletePush.homegroupId);
        bundle.putString("familyNumber", memberDeletePush.homegroupNumber);
        bundle.putString("tips", memberDeletePush.tips);
        bundle.putString("pushContent", memberDeletePush.getRawMessage());
        MSmartEvent event = new MSmartEvent(8196, memberDeletePush.tips, bundle);
        EventBus.getInstance()
                .post(event);
        return true;
    }

    /**
     * Passes on another user's request to join a family the current user belongs to as event 8197,
     * with no local writes. Returns false when the current user is not a local member of that
     * family.
     */
    public final boolean handleMemberApply(FamilyApplyPush memberApplyPush) {
        Logger.debug("MSmartEventHandler", "Handle family application push message!");
        MemberInfo memberInfo = homeGroupMemberDao.findMemberInfo(memberApplyPush.homegroupId, getUserId());
        if (memberInfo == null) {
            Logger.error("MSmartEventHandler", "Family " + memberApplyPush.homegroupId + " not exists local!");
            return false;
        } else {
            // Send application event
            Bundle bundle = new Bundle();
            bundle.putString("memberAccount", memberApplyPush.loginAccount);
            bundle.putString("memberID", memberApplyPush.userId);
            bundle.putString("familyID", memberApplyPush.homegroupId);
            bundle.putString("familyNumber", memberApplyPush.homegroupNumber);
            bundle.putString("tips", memberApplyPush.tips);
            bundle.putString("pushContent", memberApplyPush.getRawMessage());
            MSmartEvent event = new MSmartEvent(8197, memberApplyPush.tips, bundle);
            EventBus.getInstance()
                    .post(event);
        }
        return true;
    }

    /**
     * Handles the answer to a join request. If the request came from the current account and was
     * accepted with "1", the family is pulled from the server through syncHomeGroups before event
     * 8198 is posted. The account matches on its email ignoring case, or on its mobile number
     * exactly. If that sync returns false, no event is posted.
     */
    public final boolean handleMemberApplyResponse(FamilyApplyResponsePush memberApplyResponsePush) {
        Logger.debug("MSmartEventHandler", "Handle family apply response push message!");

        // Query if account exists local
        Account localAccount = accountDao.findAccount(getUserId());

        // If add new family and return success, sync data from server
        if ((localAccount.getEmail()
                .equalsIgnoreCase(memberApplyResponsePush.memAccount) || localAccount.getMobile()
                .equals(memberApplyResponsePush.memAccount)) && "1".equals(memberApplyResponsePush.accept)) {
            // Request home groups data for update
            if (!syncHomeGroups(memberApplyResponsePush.homegroupId)) {
                Logger.error("MSmartEventHandler", "Sync data after add family failed");
                return false;
            }
        }

        // Send event to client for notify configure result
        Bundle bundle = new Bundle();
        // The accept flag is computed again for the Bundle, so any value other than "1" is
        // reported as false.
        bundle.putBoolean("accept", "1".equals(memberApplyResponsePush.accept));
        bundle.putString("ownerAccount", memberApplyResponsePush.adminAccount);
        bundle.putString("memberAccount", memberApplyResponsePush.memAccount);
        bundle.putString("familyID", memberApplyResponsePush.homegroupId);
        bundle.putString("familyNumber", memberApplyResponsePush.homegroupNumber);
        bundle.putString("tips", memberApplyResponsePush.tips);
        bundle.putString("pushContent", memberApplyResponsePush.getRawMessage());
        MSmartEvent event = new MSmartEvent(8198, memberApplyResponsePush.tips, bundle);
        EventBus.getInstance()
                .post(event);
        return true;
    }

    /**
     * Removes the quitting user from the family in local storage and posts event 8199, provided
     * the current user is a member of that family; otherwise it returns false with nothing
     * changed.
     */
    public final boolean handleMemberQuit(FamilyMemberQuitPush memberQuitPush) {
        Logger.debug("MSmartEventHandler", "Handle family member quit push message!");

        // Get family info
        MemberInfo memberInfo = homeGroupMemberDao.findMemberInfo(memberQuitPush.homegroupId, getUserId());
        if (memberInfo != null) {
            // Delete member
            homeGroupMemberDao.removeUserFromFamily(memberQuitPush.homegroupId, memberQuitPush.userId);

            // Send member quit event
            Bundle bundle = new Bundle();
            bundle.putString("memberAccount", memberQuitPush.loginAccount);
            bundle.putString("memberID", memberQuitPush.userId);
            bundle.putString("familyID", memberQuitPush.homegroupId);
            bundle.putString("familyNumber", memberQuitPush.homegroupNumber);
            bundle.putString("tips", memberQuitPush.tips);
            bundle.putString("pushContent", memberQuitPush.getRawMessage());
            MSmartEvent event = new MSmartEvent(8199, memberQuitPush.tips, bundle);
            EventBus.getInstance()
                    .post(event);
            return true;
        } else {
            Logger.error("MSmartEventHandler", "Family " + memberQuitPush.homegroupId + " not exists local!");
            return false;
        }
    }

    /**
     * Adds a device that was put into a family the current user belongs to. Details come from a
     * server request by appliance ID, and the decrypted SN keys both the device row and the family
     * relation, each inserted only when missing. The device is then added to DeviceManager and
     * event 8200 is posted. Returns false when the user is not a member or the request fails.
     */
    public final boolean handleDeviceAdded(FamilyDeviceAddPush deviceAddPush) {
        Logger.debug("MSmartEventHandler", "Handle family device added push message!");

        // Get family info
        MemberInfo homeGroupMemberInfo = homeGroupMemberDao.findMemberInfo(deviceAddPush.homegroupId, getUserId());
        if (homeGroupMemberInfo != null) {
            String deviceSN;
            Device2 localDevice;
            FamilyMember familyDevice;
            ApiCall2 getDeviceCall = new HomeGroupDevicesRequest()
                    .getDeviceInfo(deviceAddPush.applianceId)
                    .execute(null);
            if (getDeviceCall.getResult()
                    .isSuccess()) {
                DeviceInfoResponse response = (DeviceInfoResponse) getDeviceCall.getResult()
                        .getData();
                // The SN is decrypted with the session's data key and IV, as syncHomeGroups does
                // for device list items; unlike there, an empty result is not skipped here.
                deviceSN = CryptoUtil.decryptSn(response.sn, Session.getInstance()
                        .getDataKey(), Session.getInstance()
                        .getDataIv());
                localDevice = deviceDao.findDeviceBySn(deviceSN);
                // An existing device row is used as is, with none of its fields refreshed from the
                // response; a new one gets an empty parent ID and starts not activated.
                if (localDevice == null) {
                    // Insert device to local
                    localDevice = new Device2();
                    localDevice.setDeviceId(deviceAddPush.applianceId);
                    localDevice.setSn(deviceSN);
                    localDevice.setName(response.name);
                    localDevice.setDescription(response.des);
                    localDevice.setType(response.type);
                    localDevice.setModelNumber(response.modelNumber);
                    localDevice.setOnline("1".equals(response.onlineStatus));
                    localDevice.setActivated(false);
                    localDevice.setParentId("");
                    deviceDao.insertDevice(localDevice);
                }

                // Insert relation to local
                familyDevice = memberDao.findMemberBySn(deviceSN);
                // An existing relation keeps its family ID, so a device already related to another
                // family stays related to that family after this push.
                if (familyDevice == null) {
                    familyDevice = new FamilyMember();
                    familyDevice.setSn(deviceSN);
                    familyDevice.setFamilyId(deviceAddPush.homegroupId);
                    familyDevice.setActive(true);
                    memberDao.insertMember(familyDevice);
                }
                // Update device manager with the device
                DeviceManager.getInstance().addDevice(localDevice);

                // Send device added event
                Bundle bundle = new Bundle();
                bundle.putString("deviceID", deviceAddPush.applianceId);
                bundle.putString("deviceSN", familyDevice.getSn());
                bundle.putString("familyID", deviceAddPush.homegroupId);
                bundle.putString("familyNumber", deviceAddPush.homegroupNumber);
                bundle.putString("tips", deviceAddPush.tips);
                bundle.putString("pushContent", deviceAddPush.getRawMessage());
                MSmartEvent event = new MSmartEvent(8200, deviceAddPush.tips, bundle);
                EventBus.getInstance()
                        .post(event);
                return true;
            } else {
                Logger.warn("MSmartEventHandler", "Request device info failed: " + getDeviceCall.getResult()
                        .getMessage());
                return false;
            }
        } else {
            Logger.error("MSmartEventHandler", "Family " + deviceAddPush.homegroupId + " not exists local!");
            return false;
        }
    }

    /**
     * Removes a device from a family the current user belongs to. The device is found by appliance
     * ID in DeviceManager and then in DeviceDao; its relation is deleted by SN, it is removed from
     * DeviceManager, and event 8201 is posted, while its DeviceDao row is kept. A missing
     * membership, device or relation each returns false with its own error log.
     */
    public final boolean handleDeviceDeleted(FamilyDeviceDeletePush deviceDeletePush) {
        Logger.debug("MSmartEventHandler", "Handle family device deleted push message!");
        // Get family info
        MemberInfo memberInfo = homeGroupMemberDao.findMemberInfo(deviceDeletePush.homegroupId, getUserId());
        if (memberInfo != null) {
            Device2 localDevice = DeviceManager.getInstance().getDeviceById(deviceDeletePush.applianceId);
            if (localDevice == null) {
                localDevice = deviceDao.findDeviceById(deviceDeletePush.applianceId);
            }

            if (localDevice != null) {
                // Find sn reference by device id
                FamilyMember familyDevice = memberDao.findMemberBySn(localDevice.getSn());

                if (familyDevice != null) {
                    // Delete relation reference user and device
                    memberDao.deleteMemberBySn(familyDevice.getSn());
                    // Delete device from manager
                    DeviceManager.getInstance().removeDevice(localDevice.getSn());

                    // Send device deleted event
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceID", deviceDeletePush.applianceId);
                    // The relation was found by the device's SN, so the SN reported here equals
                    // localDevice.getSn().
                    bundle.putString("deviceSN", familyDevice.getSn());
                    bundle.putString("familyID", deviceDeletePush.homegroupId);
                    bundle.putString("familyNumber", deviceDeletePush.homegroupNumber);
                    bundle.putString("tips", deviceDeletePush.tips);
                    bundle.putString("pushContent", deviceDeletePush.getRawMessage());
                    MSmartEvent event = new MSmartEvent(8201, deviceDeletePush.tips, bundle);
                    EventBus.getInstance()
                            .post(event);
                    return true;
                } else {
                    Logger.error("MSmartEventHandler", "User has no device " + deviceDeletePush.applianceId);
                    return false;
                }
            } else {
                Logger.error("MSmartEventHandler", "Device " + deviceDeletePush.applianceId + " not exists local!");
                return false;
            }
        } else {
            Logger.error("MSmartEventHandler", "Family " + deviceDeletePush.homegroupId + " not exists local!");
            return false;
        }
    }

    /**
     * Posts event 16391 for a gas alarm from a device known locally; unlike the other device
     * handlers, the Bundle has no "pushContent" entry, only the device IDs and tips.
     */
    public final boolean handleGasAlarm(GasAlarmPush gasAlarmPush) {
        Logger.debug("MSmartEventHandler", "Handle gas alarm push message!");
        Device2 pushDevice = DeviceManager.getInstance().getDeviceById(gasAlarmPush.applianceId);
        if (pushDevice == null) {
            pushDevice = deviceDao.findDeviceById(gasAlarmPush.applianceId);
        }
        if (pushDevice == null) {
            Logger.error("MSmartEventHandler", "Device " + gasAlarmPush.applianceId + " not exists local!");
            return false;
        }

        // Send alarm event
        Bundle bundle = new Bundle();
        bundle.putString("deviceID", pushDevice.getDeviceId());
        bundle.putString("deviceSN", pushDevice.getSn());
        bundle.putString("tips", gasAlarmPush.tips);
        MSmartEvent event = new MSmartEvent(16391, gasAlarmPush.tips, bundle);
        EventBus.getInstance()
                .post(event);
        return true;
    }

    @Override
    public MSmartErrorMessage mapError(MSmartEvent event) {
        return null;
    }
}
