/*
 * Implements the family-management API by pairing server requests with a local database of
 * families, memberships, family-device relations, devices and user accounts. Most methods wrap
 * their work in an AsyncTask on one shared executor: doInBackground issues the request with
 * execute(null), reads its response at once, mirrors a successful change into the local stores and
 * returns null, or returns an MSmartErrorMessage on failure. onPostExecute then either calls the
 * caller's onComplete, or uploads an error record and calls onError. inviteFamilyMember and
 * joinFamily instead pass a listener to the request, while getFamilyByID and getFamilyList read
 * only local data. The current user and default family id come from the Session singleton.
 */
package com.branoro.iot.sdk;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.iot.sdk.openapi.MSmartFamilyManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Keeps no per-call state of its own: each public method builds a fresh anonymous AsyncTask or
 * listener, so per-call data lives in that object's fields and is discarded when it finishes.
 */
public class FamilyManagerImpl implements MSmartFamilyManager {

    /**
     * Passed as the first Logger argument in most info and error calls; several warn, error, debug
     * and verbose calls log without it.
     */
    private static final String TAG = "MSmartFamilyManager";

    /**
     * Static, so every instance and every method queues its AsyncTasks on the same executor,
     * obtained once when the class loads; how many tasks run at once depends on that executor, not
     * on this class.
     */
    private static ExecutorService executor = ExecutorFactory.getTaskExecutor();

    /**
     * Request builders for the server: family operations, the device list of a family, and account
     * lookup by account name.
     */
    private SearchHomeGroupRequest familyApi = new SearchHomeGroupRequest();

    private HomeGroupDevicesRequest deviceApi = new HomeGroupDevicesRequest();

    private UserAccountApi accountApi = new UserAccountApi();

    /**
     * All five stores are resolved from the ServiceLocator when the instance is constructed, so
     * the locator must already supply its DAOs by then; an existing instance keeps the references
     * it got.
     */
    private DeviceDao deviceStore = ServiceLocator.getInstance().getDeviceDao();

    /**
     * Holds FamilyMember rows, which in this class link one device id to a family id with an
     * active flag; looked up by family id or by device id.
     */
    private MemberDao relationStore = ServiceLocator.getInstance().getMemberDao();

    /**
     * Holds HomeGroupMember rows, one per family and user pair, each with a role id and a default
     * flag; looked up by that pair or by user id.
     */
    private HomeGroupMemberDao membershipStore = ServiceLocator.getInstance().getHomeGroupMemberDao();

    private HomeGroupDao familyStore = ServiceLocator.getInstance().getHomeGroupDao();

    /**
     * Account rows for other users, written by joinFamilyResponse when it accepts a sender not yet
     * stored.
     */
    private AccountDao userStore = ServiceLocator.getInstance().getAccountDao();

    /**
     * Creates the family on the server, stores it locally with the session user as owner, and
     * reports the new family as a Bundle.
     */
    @Override
    public void createFamily(final String familyName, final String familyDescription, final String familyAddress,
                             final String familyCoordinate, final MSmartDataCallback<Bundle> callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {

            // Written in doInBackground only on success and read in onPostExecute; AsyncTask makes
            // those background writes visible to the callback on the UI thread.
            private Bundle result;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // execute(null) gives no listener and the response is read straight away, so the
                // request is handled within this worker thread rather than through a callback.
                ApiCall2<CreateFamilyResponse> call =
                        familyApi.createFamily(familyName, familyDescription, familyAddress, familyCoordinate).execute(null);
                if (call.getResponse().isSuccess()) {
                    Logger.info(TAG, "Create family success!");

                    // 创建家庭成功创建家庭实体和会员实体
                    CreateFamilyResponse data = call.getResponse().getData();

                    // Id and number come from the server response; name, description, address and
                    // coordinate are copied from the arguments, not echoed back by the server.
                    HomeGroup familyEntity = new HomeGroup();
                    familyEntity.setId(data.id);
                    familyEntity.setNumber(data.number);
                    familyEntity.setName(familyName);
                    familyEntity.setDescription(familyDescription);
                    familyEntity.setAddress(familyAddress);
                    familyEntity.setCoordinate(familyCoordinate);

                    // getFamilyByID and getFamilyList need both this row and the membership below;
                    // if either is missing, the family is skipped or reported as not found.
                    familyStore.insert(familyEntity);

                    HomeGroupMember membership = new HomeGroupMember();
                    membership.setFamilyId(data.id);
                    membership.setUserId(getUserId());
                    // Role id 1001 is the value every family Bundle in this class turns into
                    // isFamilyOwner true, which matches the hardcoded owner flag in the result
                    // below.
                    membership.setRoleId("1001");
                    // A new family is never made default here; setDefaultFamily is the only place
                    // in this class that sets the flag to true.
                    membership.setDefault(false);

                    membershipStore.insert(membership);

                    // Same ten keys as getFamilyByID, getFamilyList, modifyFamilyInfo and
                    // setDefaultFamily, so callers can read all of these Bundles alike.
                    result = new Bundle();
                    result.putString("familyID", familyEntity.getId());
                    result.putString("familyNumber", familyEntity.getNumber());
                    result.putString("familyName", familyEntity.getName());
                    result.putBoolean("isDefaultFamily", false);
                    result.putBoolean("isFamilyOwner", true);
                    result.putString("familyDescription", familyEntity.getDescription());
                    result.putString("familyAddress", familyEntity.getAddress());
                    // BgUrl and createTime were never set on familyEntity, so these two values are
                    // whatever a freshly built HomeGroup holds, not server data.
                    result.putString("familyBG", familyEntity.getBgUrl());
                    result.putString("familyCoordinate", familyEntity.getCoordinate());
                    result.putString("familyCreateTime", familyEntity.getCreateTime());

                    // Null is the success signal that onPostExecute tests; the Bundle itself
                    // travels in the result field.
                    return null;
                } else {
                    Logger.error(TAG, "Create family  failed: " + call.getResponse().toString());
                    // The failure response is converted once, and that same message is both
                    // uploaded and passed to onError in onPostExecute.
                    return ErrorConverter.toErrorMessage(call.getResponse());
                }
            }

            // Runs on the UI thread after doInBackground returns; the callback is called exactly
            // once, with onComplete or onError.
            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(result);
                } else {
                    // The same upload-then-onError sequence is repeated in each onPostExecute and
                    // listener failure path below, so a change to error reporting has to be made
                    // in every copy.
                    ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                    RecordUploader.getInstance().upload(uploadRecord);
                    callback.onError(errorMessage);
                }
            }
        };
        // executeOnExecutor rather than execute(), so these tasks follow the shared executor's
        // threading instead of AsyncTask's default serial queue.
        task.executeOnExecutor(executor);
    }

    /**
     * Deletes the family on the server, then removes the session user's membership, the family
     * row, every device relation of the family, the related device rows and their DeviceManager
     * entries.
     */
    @Override
    public void deleteFamily(final String familyID, final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // Local cleanup runs only after server success; on failure the local family,
                // memberships and devices stay exactly as they were.
                ApiCall2<Void> call = familyApi.deleteFamily(familyID).execute(null);
                if (call.getResponse().isSuccess()) {
                    Logger.info(TAG, "Request delete family success!");

                    // Only the session user's membership is removed; membership rows of other
                    // users for the same family, if stored, remain in membershipStore.
                    HomeGroupMember membership = membershipStore.query(familyID, getUserId());
                    if (membership != null) {
                        membershipStore.delete(familyID, getUserId());
                    }

                    // The queried row is used only as an existence check; deletion is requested
                    // with a new HomeGroup carrying just the id.
                    HomeGroup family = familyStore.query(familyID);
                    if (family != null) {
                        familyStore.delete(new HomeGroup(familyID));
                    }

                    // Each relation is removed together with its device row and its DeviceManager
                    // entry; an empty list leaves all devices untouched.
                    List<FamilyMember> connections = relationStore.queryByFamilyId(familyID);
                    // 清除家庭设备及关系
                    for (FamilyMember connection : connections) {
                        relationStore.delete(connection);
                        deviceStore.deleteByDeviceId(connection.getDeviceId());
                        // Removes the in-memory entry as well as the stored row, so the device
                        // stops appearing in both places.
                        DeviceManager.getInstance().removeDevice(connection.getDeviceId());
                    }

                    return null;
                } else {
                    Logger.error(TAG, "Request delete family failed: " + call.getResponse().toString());
                    return ErrorConverter.toErrorMessage(call.getResponse());
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                    RecordUploader.getInstance().upload(uploadRecord);
                    callback.onError(errorMessage);
                }
            }
        };
        task.executeOnExecutor(executor);
    }

    /**
     * Removes the given user's membership, not the session user's; device relations and the family
     * row are left in place.
     */
    @Override
    public void deleteFamilyMember(final String userID, final String familyID, final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // The request takes family id then user id, the reverse of this method's parameter
                // order.
                ApiCall2<Void> call = familyApi.deleteFamilyMember(familyID, userID).execute(null);
                if (call.getResponse().isSuccess()) {
                    Logger.info(TAG, "Delete family member success!");

                    // A missing local row is not an error: the server removal already succeeded,
                    // so the callback still reports completion.
                    HomeGroupMember membership = membershipStore.query(familyID, userID);

                    if (membership != null) {
                        membershipStore.delete(membership);
                    }

                    return null;
                } else {
                    Logger.error(TAG, "Delete family member failed: " + call.getResponse());
                    return ErrorConverter.toErrorMessage(call.getResponse());
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                    RecordUploader.getInstance().upload(uploadRecord);
                    callback.onError(errorMessage);
                }
            }
        };
        task.executeOnExecutor(executor);
    }

    /**
     * Answers from the local database only, with no server request, so it reflects whatever was
     * last stored locally.
     */
    @Override
    public void getFamilyByID(final String familyId, final MSmartDataCallback<Bundle> callback) {
        AsyncTask<Void, Void, Bundle> task = new AsyncTask<Void, Void, Bundle>() {

            @Override
            protected Bundle doInBackground(Void... params) {
                // 判断本地是否已经存有该用户加入的家庭信息
                HomeGroupMember membership = membershipStore.query(familyId, getUserId());
                // Membership is checked first, so a family stored locally without a membership row
                // for the session user is reported as not found.
                if (membership == null) {
                    Logger.warn("Family not exist in local!");
                    return null;
                }

                HomeGroup family = familyStore.query(familyId);
                if (family != null) {
                    Bundle result = new Bundle();
                    result.putString("familyID", family.getId());
                    result.putString("familyNumber", family.getNumber());
                    result.putString("familyName", family.getName());
                    // Default and owner flags come from the membership rather than the family row
                    // because they belong to the user; a role id of 1001 gives isFamilyOwner true,
                    // anything else false.
                    result.putBoolean("isDefaultFamily", membership.isDefault());
                    result.putBoolean("isFamilyOwner", "1001".equals(membership.getRoleId()));
                    result.putString("familyDescription", family.getDescription());
                    result.putString("familyAddress", family.getAddress());
                    result.putString("familyBG", family.getBgUrl());
                    result.putString("familyCoordinate", family.getCoordinate());
                    result.putString("familyCreateTime", family.getCreateTime());

                    return result;
                } else {
                    Logger.error("Family not exist in local!");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bundle result) {
                if (result != null) {
                    callback.onComplete(result);
                } else {
                    // Both failure paths in doInBackground return null, so they reach the caller
                    // as one error with the fixed code 4945 and this message.
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(
                            4945,
                            "Family not exist in local with the ID!", null);

                    ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                    RecordUploader.getInstance().upload(uploadRecord);
                    callback.onError(errorMessage);
                }
            }
        };
        task.executeOnExecutor(executor);
    }

    /**
     * Builds the list from local data only: one Bundle per membership of the session user whose
     * family row exists, in the order queryByUserId returns them.
     */
    @Override
    public void getFamilyList(final MSmartDataCallback<List<Bundle>> callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {

            // Starts empty, so a user with no memberships gets an empty list through onComplete
            // rather than onError.
            private List<Bundle> result = new ArrayList<Bundle>();

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                List<HomeGroupMember> memberships = membershipStore.queryByUserId(getUserId());

                for (HomeGroupMember membership : memberships) {
                    // A membership without a family row is logged and skipped, so the list can
                    // hold fewer Bundles than there are memberships, for example three memberships
                    // with one missing family yield two Bundles.
                    HomeGroup familyEntity = familyStore.query(membership.getFamilyId());
                    if (familyEntity != null) {
                        Bundle b = new Bundle();
                        b.putString("familyID", familyEntity.getId());
                        b.putString("familyNumber", familyEntity.getNumber());
                        b.putString("familyName", familyEntity.getName());
                        b.putBoolean("isDefaultFamily", membership.isDefault());
                        b.putBoolean("isFamilyOwner", "1001".equals(membership.getRoleId()));
                        b.putString("familyDescription", familyEntity.getDescription());
                        b.putString("familyAddress", familyEntity.getAddress());
                        b.putString("familyBG", familyEntity.getBgUrl());
                        b.putString("familyCoordinate", familyEntity.getCoordinate());
                        b.putString("familyCreateTime", familyEntity.getCreateTime());

                        result.add(b);
                    } else {
                        Logger.warn("Family not exist in local,but found it int user family list!");
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(result);
                } else {
                    ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                    RecordUploader.getInstance().upload(uploadRecord);
                    callback.onError(errorMessage);
                }
            }
        };

        task.executeOnExecutor(executor);
    }

    /**
     * Fetches the member list from the server and returns it as Bundles without writing anything
     * to the local stores.
     */
    @Override
    public void getFamilyMemberList(final String familyId, final MSmartDataCallback<List<Bundle>> callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {

            private List<Bundle> result = new ArrayList<Bundle>();

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // 向服务器请求当前家庭成员列表
                ApiCall2<FamilyMemberListResponse> call = familyApi.getFamilyMembers(familyId).execute(null);
                if (call.getResponse().isSuccess()) {
                    Logger.info(TAG, "Request family members success!");
                    // 请求家庭成员成功
                    FamilyMemberListResponse responseData = call.getResponse().getData();

                    // A missing or empty list still counts as success and produces an empty result
                    // list.
                    List<FamilyMemberListResponse.FamilyMemberItem> members = responseData.list;
                    if (members == null || members.isEmpty()) {
                        // 当前家庭成员列表为空，不考虑进行本地家庭成员操作
                    } else {
                        for (FamilyMemberListResponse.FamilyMemberItem member : members) {
                            // Null entries are skipped, so the result can be shorter than the list
                            // the server sent.
                            if (member != null) {
                                Bundle b = new Bundle();
                                b.putString("userID", member.userId);
                                b.putString("userEmail", member.email);
                                b.putString("userMobile", member.mobile);
                                b.putString("userNickName", member.nickname);
                                b.putString("profilePicUrl", member.profilePicUrl);
                                // Ownership comes from each member's own role id, using the same
                                // 1001 test as the family Bundles.
                                b.putBoolean("isFamilyOwner", "1001".equals(member.roleId));

                                result.add(b);
                            }
                        }
                    }
                } else {
                    // 请求家庭成员失败
                    Logger.error("Request family members failed: " + call.getResponse().toString());
                    return ErrorConverter.toErrorMessage(call.getResponse());
                }
                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(result);
                } else {
                    ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                    RecordUploader.getInstance().upload(uploadRecord);
                    callback.onError(errorMessage);
                }
            }
        };

        task.executeOnExecutor(executor);

    }

    /**
     * Uses a listener instead of an AsyncTask and writes nothing locally, so sending an invitation
     * only affects the server.
     */
    @Override
    public void inviteFamilyMember(String familyId, String receiverAccount, final MSmartCallback callback) {

        // 调用后台服务器接口
        familyApi.inviteFamilyMember(familyId, receiverAccount).execute(new ResponseListener<Void>() {
            // Failure is converted, uploaded as an error record and then passed to onError, the
            // same sequence the AsyncTask methods use.
            @Override
            public void onFailure(ApiResponse<Void> response) {
                Logger.error(TAG, "Request invite family member failed: " + response.toString());

                MSmartErrorMessage errorMessage = ErrorConverter.toErrorMessage(response);

                ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                RecordUploader.getInstance().upload(uploadRecord);
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(ApiResponse<Void> response) {
                Logger.info(TAG, "Request invite family member success!");

                // The thread this runs on is decided by the request's execute, not by this class.
                callback.onComplete();
            }
        });

    }

    /**
     * Answers an invitation for the session user. Accepting also creates or updates the local
     * membership, syncs the family's devices and, if the family is not stored locally, fetches and
     * stores it; declining changes nothing locally.
     */
    @Override
    public void inviteFamilyMemberResponse(final String familyId, final boolean response, final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // Only this call decides the outcome: later failures of the device or family
                // requests are logged and the task still reports success.
                ApiCall2<Void> call = familyApi.respondInvitation(familyId, response).execute(null);

                if (call.getResponse().isSuccess()) {
                    Logger.info(TAG, "Response invite family member success!");

                    // 接受邀请后创建会员关系
                    if (response) {

                        // An existing membership is updated rather than duplicated, so accepting
                        // twice leaves one row for the family and user pair.
                        HomeGroupMember membership = membershipStore.query(familyId, getUserId());
                        if (membership == null) {
                            membership = new HomeGroupMember();
                            membership.setFamilyId(familyId);
                            membership.setUserId(getUserId());
                            membership.setDefault(false);
                            // 1002 fails the 1001 owner test, so the invited user is reported with
                            // isFamilyOwner false for this family.
                            membership.setRoleId("1002");

                            membershipStore.insert(membership);
                        } else {
                            membership.setDefault(false);
                            membership.setRoleId("1002");

                            // This also clears any default flag the row had; the Session's default
                            // family id is not changed.
                            membershipStore.update(membership);
                        }

                        // 搜索家庭—设备列表
                        ApiCall2<ApplianceListResponse> deviceListCall = deviceApi.getFamilyDevices(familyId).execute(null);

                        // The device list request above was issued before this check, so devices
                        // are synced whether or not the family row exists locally.
                        HomeGroup family = familyStore.query(familyId);
                        if (family == null) {

                            // 本地不存在该家庭时，搜索家庭信息
                            ApiCall2<HomeGroupInfo> familyCall = familyApi.searchFamily(familyId).execute(null);
                            // A failed family search only logs a warning: devices are still
                            // stored, but getFamilyByID and getFamilyList will skip this family
                            // while it has no family row.
                            if (familyCall.getResponse().isSuccess()) {
                                Logger.info(TAG, "Search home info success!");

                                HomeGroupInfo familyResponse = familyCall.getResponse().getData();

                                HomeGroup familyEntity = new HomeGroup();
                                familyEntity.setId(familyResponse.homegroup.id);
                                familyEntity.setNumber(familyResponse.homegroup.number);
                                familyEntity.setName(familyResponse.homegroup.name);
                                familyEntity.setDescription(familyResponse.homegroup.des);
                                familyEntity.setAddress(familyResponse.homegroup.address);
                                familyEntity.setBgUrl(familyResponse.homegroup.profilePicUrl);
                                familyEntity.setCoordinate(familyResponse.homegroup.coordinate);
                                familyEntity.setCreateTime(familyResponse.homegroup.createTime);

                                familyStore.insert(familyEntity);
                            } else {
                                // 搜索家庭失败，不退出流程
                                Logger.warn(TAG, "Search home info failed:" + familyCall.getResponse().toString());
                            }
                        }

                        // Device sync depends only on the device list response, so it proceeds
                        // even when the family info could not be fetched.
                        if (deviceListCall.getResponse().isSuccess()) {
                            Logger.info(TAG, "Request family deviceList success!");

                            //  获取家庭成功，判断当前家庭设备列表是否为空
                            ApplianceListResponse deviceListResponse = deviceListCall.getResponse().getData();
                            List<ApplianceListResponse.ApplianceItem> deviceList = deviceListResponse.list;

                            // An empty or missing list stores no devices and still counts as
                            // success.
                            if (deviceList == null || deviceList.isEmpty()) {
                                // 当前设备列表为空
                            } else {
                                for (ApplianceListResponse.ApplianceItem item : deviceList) {
                                    // Local device rows and relations are keyed by this derived id
                                    // from the serial number, the session cipher key and the
                                    // cipher parameter; item.id is kept separately as the
                                    // appliance id.
                                    String deviceID = CryptoUtil.toDeviceId(item.sn, Session.getInstance().getCipherKey(),
                                            Session.getInstance().getCipherParam());

                                    Device2 deviceEntity = deviceStore.queryByDeviceId(deviceID);
                                    // A device not yet stored is created unbound with an empty
                                    // owner id; an existing one keeps its other fields and only
                                    // gets its online status and appliance id refreshed.
                                    if (deviceEntity == null) {
                                        deviceEntity = new Device2();
                                        deviceEntity.setApplianceId(item.id);
                                        deviceEntity.setDeviceId(deviceID);
                                        // True only for the exact string "1"; any other value,
                                        // null included, gives false, and the active flag below
                                        // follows the same rule.
                                        deviceEntity.setOnline("1".equals(item.onlineStatus));
                                        deviceEntity.setType(item.type);
                                        deviceEntity.setModelNumber(item.modelNumber);
                                        deviceEntity.setName(item.name);
                                        deviceEntity.setDescription(item.des);
                                        deviceEntity.setOwnerId("");
                                        deviceEntity.setModelName(item.modelName);
                                        deviceEntity.setBound(false);

                                        deviceStore.insert(deviceEntity);
                                    } else {
                                        // 更新设备状态和ID
                                        deviceEntity.setOnline("1".equals(item.onlineStatus));
                                        deviceEntity.setApplianceId(item.id);
                                        deviceStore.update(deviceEntity);
                                    }

                                    // Relations are looked up by device id alone, so a device
                                    // already linked to another family is moved to this family
                                    // instead of gaining a second relation.
                                    FamilyMember connection = relationStore.queryByDeviceId(deviceID);
                                    if (connection == null) {
                                        connection = new FamilyMember();
                                        connection.setFamilyId(familyId);
                                        connection.setActive("1".equals(item.activeStatus));
                                        connection.setDeviceId(deviceID);

                                        relationStore.insert(connection);
                                    } else {
                                        connection.setFamilyId(familyId);
                                        connection.setActive("1".equals(item.activeStatus));

                                        relationStore.update(connection);
                                    }

                                    // New and existing devices alike are registered, so the
                                    // in-memory list matches what was just stored.
                                    DeviceManager.getInstance().addDevice(deviceEntity);
                                }
                            }

                        } else {
                            // The failed device list is only logged; the membership written above
                            // stays and the callback still reports success.
                            Logger.warn(TAG, "Request family deviceList failed: " + deviceListCall.getResponse().toString());
                        }
                    }

                    return null;

                } else {
                    Logger.error(TAG, "Response invite family member failed: " + call.getResponse().toString());

                    return ErrorConverter.toErrorMessage(call.getResponse());
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                    RecordUploader.getInstance().upload(uploadRecord);
                    callback.onError(errorMessage);
                }
            }
        };

        task.executeOnExecutor(executor);
    }

    /**
     * Sends a join request for the session user through a listener and writes nothing locally; on
     * failure the message goes to onError without an error record upload.
     */
    @Override
    public void joinFamily(String familyId, final MSmartCallback callback) {
        familyApi.joinFamily(familyId).execute(new ResponseListener<Void>() {
            @Override
            public void onFailure(ApiResponse<Void> response) {
                Logger.debug("Request join family failed: " + response.toString());

                MSmartErrorMessage errorMessage = ErrorConverter.toErrorMessage(response);
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(ApiResponse<Void> response) {
                Logger.debug("Request join family success!");

                callback.onComplete();
            }
        });

    }

    /**
     * Lets a family member accept or reject another user's join request. The sender is given by
     * account name, so it is first resolved to a user id before the family request is sent.
     */
    @Override
    public void joinFamilyResponse(final boolean accept, final String familyId,
                                   final String sendUserAccount, final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // If this lookup fails, no family request is made and the lookup error is
                // returned.
                ApiCall2<UserInfo2> accountCall = accountApi.searchAccount(sendUserAccount).execute(null);
                if (accountCall.getResponse().isSuccess()) {
                    Logger.debug("Request get user account success!");
                    String sendUserId = accountCall.getResponse().getData().id;

                    // The family request is sent for both accept and reject; only acceptance
                    // changes local data.
                    ApiCall2<Void> familyCall = familyApi.respondJoinRequest(familyId, sendUserId, accept).execute(null);

                    if (familyCall.getResponse().isSuccess()) {
                        Logger.debug("Response join family request success!");
                        if (accept) {
                            HomeGroup familyEntity = familyStore.query(familyId);
                            // A missing local family row is logged but does not stop the
                            // membership and account from being stored.
                            if (familyEntity == null) {
                                Logger.debug("Response user join family,but family not exist in local!");
                            }

                            // Inserts only: an existing membership for the sender is left
                            // unchanged, role and default flag included.
                            HomeGroupMember membership = membershipStore.query(familyId, sendUserId);
                            if (membership == null) {
                                membership = new HomeGroupMember();
                                membership.setUserId(sendUserId);
                                membership.setFamilyId(familyId);
                                membership.setDefault(false);
                                membership.setRoleId("1002");

                                membershipStore.insert(membership);
                            }

                            // 本地没有该用户时保存用户信息
                            Account account = userStore.query(sendUserId);
                            // The account is cached only when no row exists for the sender; an
                            // existing row is not refreshed with the new lookup data.
                            if (account == null) {
                                account = new Account();
                                // Reuses the data from the lookup at the start of the task, so no
                                // second request is made.
                                UserInfo2 userInfo = accountCall.getResponse().getData();
                                account.setUserId(userInfo.id);
                                account.setMobile(userInfo.mobile);
                                account.setEmail(userInfo.email);
                                account.setAddress(userInfo.address);
                                account.setAge(userInfo.age);
                                account.setNickname(userInfo.nickname);
                                account.setSex(userInfo.sex);
                                account.setPhone(userInfo.phone);
                                account.setSignature(userInfo.signature);
                                account.setProfilePicUrl(userInfo.profilePicUrl);

                                userStore.insert(account);
                            }
                        }

                        return null;
                    } else {
                        Logger.debug("Response join family request failed: " + familyCall.getResponse().toString());
                        return ErrorConverter.toErrorMessage(familyCall.getResponse());
                    }
                } else {
                    Logger.debug("Request get user account failed: " + accountCall.getResponse().toString());
                    return ErrorConverter.toErrorMessage(accountCall.getResponse());
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                    RecordUploader.getInstance().upload(uploadRecord);
                    callback.onError(errorMessage);
                }
            }
        };
        task.executeOnExecutor(executor);
    }

    /**
     * Changes the name and description of a family on the server, then in the local row, and
     * returns the updated family as a Bundle.
     */
    @Override
    public void modifyFamilyInfo(final String familyId, final String familyName,
                                 final String familyDescription, final MSmartDataCallback<Bundle> callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {

            private Bundle result = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                ApiCall2<Void> call = familyApi.modifyFamily(familyId, familyName, familyDescription).execute(null);

                if (call.getResponse().isSuccess()) {
                    Logger.info(TAG, "Request modify family success!");

                    // 修改成功，更新数据库内容
                    HomeGroupMember membership = membershipStore.query(familyId, getUserId());

                    // 判断家庭是否存在于本地且当前用户已经加入
                    HomeGroup family = familyStore.query(familyId);
                    // If the family row or the session user's membership is missing locally, the
                    // caller gets error 4945 even though the server has already applied the
                    // change.
                    if (family == null || membership == null) {
                        Logger.error("Request modify family,but family not exist in local!");
                        return new MSmartErrorMessage(4945,
                                "Modify family while the family not exist in local !", null);
                    } else {
                        // Only name and description change; address, coordinate and background
                        // stay as stored.
                        family.setName(familyName);
                        family.setDescription(familyDescription);

                        familyStore.update(family);

                        result = new Bundle();
                        result.putString("familyID", family.getId());
                        result.putString("familyNumber", family.getNumber());
                        result.putString("familyName", family.getName());
                        result.putBoolean("isDefaultFamily", membership.isDefault());
                        result.putBoolean("isFamilyOwner", "1001".equals(membership.getRoleId()));
                        result.putString("familyDescription", family.getDescription());
                        result.putString("familyAddress", family.getAddress());
                        result.putString("familyBG", family.getBgUrl());
                        result.putString("familyCoordinate", family.getCoordinate());
                        result.putString("familyCreateTime", family.getCreateTime());
                    }

                    return null;
                } else {
                    Logger.error(TAG, "Request modify family failed: " + call.getResponse().toString());

                    return ErrorConverter.toErrorMessage(call.getResponse());
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(result);
                } else {
                    ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                    RecordUploader.getInstance().upload(uploadRecord);
                    callback.onError(errorMessage);
                }
            }
        };

        task.executeOnExecutor(executor);
    }

    /**
     * Leaves the family for the session user: removes that user's membership and every device
     * relation of the family, and drops those devices from DeviceManager. The family row and the
     * device rows in deviceStore are kept.
     */
    @Override
    public void quitFamily(final String familyId, final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                ApiCall2<Void> call = familyApi.quitFamily(familyId).execute(null);

                if (call.getResponse().isSuccess()) {
                    Logger.info(TAG, "Request quite family success!");

                    // 退出成功，清除家庭成员关系以及家庭设备列表
                    // 清除家庭成员关系
                    membershipStore.delete(familyId, getUserId());

                    // Relations are removed whether or not a membership row existed for the user.
                    List<FamilyMember> connections = relationStore.queryByFamilyId(familyId);

                    // 清除家庭设备以及成员-设备关系
                    for (FamilyMember connection : connections) {
                        relationStore.delete(connection);
                        // The deviceStore row remains, so a later inviteFamilyMemberResponse for
                        // this family finds it and updates it rather than inserting a new one.
                        DeviceManager.getInstance().removeDevice(connection.getDeviceId());
                    }

                    return null;
                } else {
                    Logger.error(TAG, "Request quit family failed: " + call.getResponse().toString());
                    return ErrorConverter.toErrorMessage(call.getResponse());
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                    RecordUploader.getInstance().upload(uploadRecord);
                    callback.onError(errorMessage);
                }
            }
        };
        task.executeOnExecutor(executor);
    }

    /**
     * Looks a family up on the server and returns it without storing it; no local membership or
     * family row is read or written.
     */
    @Override
    public void searchFamilyByFamilyId(final String familyId, final MSmartDataCallback<Bundle> callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {

            private Bundle result = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // 根据家庭ID查询该家庭内容
                ApiCall2<HomeGroupInfo> familyCall = familyApi.searchFamily(familyId).execute(null);
                if (familyCall.getResponse().isSuccess()) {
                    Logger.info(TAG, "Search family by ID success!");

                    HomeGroupInfo familyResponse = familyCall.getResponse().getData();

                    // Unlike the other family Bundles, this one has no isDefaultFamily or
                    // isFamilyOwner, since no membership is consulted, and adds the creator's
                    // email, mobile and nickname instead.
                    result = new Bundle();
                    result.putString("familyID", familyResponse.homegroup.id);
                    result.putString("familyNumber", familyResponse.homegroup.number);
                    result.putString("familyName", familyResponse.homegroup.name);
                    result.putString("familyDescription", familyResponse.homegroup.des);
                    result.putString("familyAddress", familyResponse.homegroup.address);
                    result.putString("familyBG", familyResponse.homegroup.profilePicUrl);
                    result.putString("familyCoordinate", familyResponse.homegroup.coordinate);
                    result.putString("familyCreateTime", familyResponse.homegroup.createTime);
                    result.putString("familyOwnerEmail", familyResponse.homegroup.creatorEmail);
                    result.putString("familyOwnerMobile", familyResponse.homegroup.creatorMobile);
                    result.putString("familyOwnerNickName", familyResponse.homegroup.creatorNickname);

                    return null;
                } else {
                    // 搜索家庭失败
                    Logger.error(TAG, "Search family by ID failed: " + familyCall.getResponse().toString());

                    return ErrorConverter.toErrorMessage(familyCall.getResponse());
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(result);
                } else {
                    ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                    RecordUploader.getInstance().upload(uploadRecord);
                    callback.onError(errorMessage);
                }
            }
        };
        task.executeOnExecutor(executor);
    }

    /**
     * Marks a family as the session user's default on the server, then moves the default flag
     * between local memberships and updates the Session.
     */
    @Override
    public void setDefaultFamily(final String familyId, final MSmartDataCallback<Bundle> callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {

            private Bundle result;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                ApiCall2<Void> call = familyApi.setDefaultFamily(familyId).execute(null);
                if (call.getResponse().isSuccess()) {
                    Logger.info(TAG, "Request set default family success!");

                    // 更新会员默认家庭标签
                    String defaultID = getDefaultFamilyId();

                    // Stays null if whichever branch runs finds no membership row for the session
                    // user, which leads to error 4945 below.
                    HomeGroupMember membership = null;
                    // When the family is not already the default, the Session id is switched, the
                    // new membership flagged and the old default's membership unflagged. Example:
                    // default A, request B sets Session to B, B's row to true and A's row to
                    // false.
                    if (!familyId.equals(defaultID)) {
                        setDefaultFamilyId(familyId);

                        membership = membershipStore.query(familyId, getUserId());
                        if (membership != null) {
                            membership.setDefault(true);

                            membershipStore.update(membership);
                        }

                        // defaultID was read before setDefaultFamilyId, so this still targets the
                        // previous default family.
                        HomeGroupMember oldmembership = membershipStore.query(defaultID, getUserId());
                        if (oldmembership != null) {
                            oldmembership.setDefault(false);

                            membershipStore.update(oldmembership);
                        }
                    } else {
                        // 已是默认家庭，只读取会员关系
                        membership = membershipStore.query(familyId, getUserId());
                    }

                    // 判断家庭是否存在于本地且当前用户已经加入
                    HomeGroup family = familyStore.query(familyId);
                    // The Session and membership flags have already changed by this point, so this
                    // error is returned after the local default has moved.
                    if (family == null || membership == null) {
                        Logger.warn("Family not exist in local!");
                        return new MSmartErrorMessage(4945,
                                "Set family default while the family not exist in local!", null);
                    } else {
                        result = new Bundle();
                        result.putString("familyID", family.getId());
                        result.putString("familyNumber", family.getNumber());
                        result.putString("familyName", family.getName());
                        // Hardcoded true because the server accepted the request, including the
                        // branch that only read the membership.
                        result.putBoolean("isDefaultFamily", true);
                        result.putBoolean("isFamilyOwner", "1001".equals(membership.getRoleId()));
                        result.putString("familyDescription", family.getDescription());
                        result.putString("familyAddress", family.getAddress());
                        result.putString("familyBG", family.getBgUrl());
                        result.putString("familyCoordinate", family.getCoordinate());
                        result.putString("familyCreateTime", family.getCreateTime());
                    }

                    return null;
                } else {
                    Logger.error(TAG, "Request set default family failed: " + call.getResponse().toString());
                    return ErrorConverter.toErrorMessage(call.getResponse());
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(result);
                } else {
                    ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                    RecordUploader.getInstance().upload(uploadRecord);
                    callback.onError(errorMessage);
                }
            }
        };
        task.executeOnExecutor(executor);
    }

    /**
     * Uploads a background image from a file path and stores the returned URL on the local family
     * row when that row exists.
     */
    @Override
    public void uploadFamilyBGPhoto(final String filePath, final String familyId, final MSmartDataCallback<Bundle> callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {

            private Bundle result;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                ApiCall2<ProfilePicResponse> call = familyApi.uploadFamilyBgPhoto(filePath, familyId).execute(null);

                if (call.getResponse().isSuccess()) {
                    Logger.verbose("Request upload family bg photo success!");
                    // 只需更新家庭背景头像地址
                    HomeGroup family = familyStore.query(familyId);
                    // A missing local family is not an error; the new URL is still returned to the
                    // caller.
                    if (family != null) {
                        family.setBgUrl(call.getResponse().getData().profilePicUrl);
                        familyStore.update(family);
                    }

                    result = new Bundle();
                    // Only familyBG is set, so the caller receives the URL alone rather than the
                    // full family Bundle.
                    result.putString("familyBG", call.getResponse().getData().profilePicUrl);

                    return null;
                } else {
                    Logger.verbose("Request upload family bg photo failed: " + call.getResponse().toString());

                    return ErrorConverter.toErrorMessage(call.getResponse());
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(result);
                } else {
                    ErrorUploadRecord uploadRecord = RecordFactory.getInstance().create(errorMessage);
                    RecordUploader.getInstance().upload(uploadRecord);
                    callback.onError(errorMessage);
                }
            }
        };
        task.executeOnExecutor(executor);
    }

    /**
     * Read from the Session on every call, so each task uses whichever user is current at that
     * moment; lookups keyed by this id need a logged-in session.
     */
    private String getUserId() {
        return Session.getInstance().getUserId();
    }

    /**
     * The default family id lives in the Session; setDefaultFamily reads it here before replacing
     * it through the setter below.
     */
    private String getDefaultFamilyId() {
        return Session.getInstance().getDefaultFamilyId();
    }

    private void setDefaultFamilyId(String defaultFamilyId) {
        Session.getInstance().setDefaultFamilyId(defaultFamilyId);
    }
}
