/*
 * Drives the SDK's family and device managers through their callback APIs, signed in as one
 * account at a time. The result helper turns each callback call into a blocking call by waiting
 * until onComplete hands back a value, and done adapts the no-value MSmartCallback onto it. Pushes
 * from the cloud reach FirebaseMessagingService only for the account signed in now. SDK events
 * land in a shared list that the tests poll, while other accounts act through
 * cloud.homes.fromOtherPhone.
 */
package com.branoro.aircondition.obm.sdk;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.cloud.SimAirConditioner;
import com.branoro.iot.sdk.Device2;
import com.branoro.iot.sdk.FamilyDeviceManagerImpl;
import com.branoro.iot.sdk.HexUtils;
import com.branoro.iot.sdk.openapi.MSmartFamilyDeviceManager;
import com.branoro.iot.sdk.openapi.MSmartFamilyManager;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceState;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SDK's managers called as an app calls them, signed in against the cloud stand-in. */
public class SdkCallsTest extends CloudTestBase {

    private static final String PASSWORD = "secret12";
    private static final String ANN = "ann@example.com";
    private static final String BOB = "bob@example.com";

    @Test
    public void membersComeAndGoFromTheInvitationToTheHomeDeleted() throws Exception {
        registerActivated(ANN, PASSWORD);
        registerActivated(BOB, PASSWORD);
        String bobId = cloud.account(BOB).userId;
        MSmartFamilyManager homes = (MSmartFamilyManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.FAMILY_MANAGER);
        List<Integer> events = new ArrayList<>();
        MSmartEventListener listener = event -> events.add(event.getEventCode());
        // Every SDK event code is appended to events, and the waits below remove codes from it one
        // at a time.
        MSmartSDK.getInstance().registerSDKEventListener(listener);
        // each account is signed in on a phone of its own: this app gets the pushes of the one signed in here
        Context app = RuntimeEnvironment.getApplication();
        cloud.setPushChannel((token, data) -> {
            // Only the currently signed-in user's pushes are delivered, so signing in as Bob below
            // switches the app to Bob's pushes.
            if (data.get("userID").equals(MSmartSDKHelper.getUserManager().getUserID())) {
                RemoteMessage.Builder message = new RemoteMessage.Builder("cloud");
                data.forEach(message::addData);
                FirebaseMessagingService.deliver(app, message.build());
            }
        });

        // Ann's phone; Bob answers from his
        signIn(ANN);
        String home = cloud.homesOf(ANN).get(0).id;
        File picture = File.createTempFile("home", ".png");
        // The bytes open like a PNG header and are followed by three data bytes. The upload is
        // compared byte for byte.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Bundle bg = result(cb -> homes.uploadFamilyBGPhoto(picture.getPath(), home, cb));
        // The familyBG value in the answer names the stored photo on the cloud.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), cloud.photo(bg.getString("familyBG")));
        done(cb -> homes.inviteFamilyMember(home, BOB, cb));
        cloud.homes.fromOtherPhone(BOB, "homegroup/member/add/response", "homegroupId", home, "accept", "1");
        // The cast to Integer selects List.remove(Object), not remove(int index), which would try
        // to remove index 8195. Removing the code also stops a later wait from matching this same
        // event.
        waitUntil(() -> events.remove((Integer) 8195));
        cloud.homes.fromOtherPhone(BOB, "homegroup/member/quit", "homegroupId", home);
        waitUntil(() -> events.remove((Integer) 8199));
        cloud.homes.fromOtherPhone(BOB, "homegroup/member/join/send", "homegroupId", home);
        waitUntil(() -> events.remove((Integer) 8197));
        done(cb -> homes.joinFamilyResponse(true, home, BOB, cb));
        // Accepting Bob's join request puts Ann's home among his. Deleting him at the next call
        // brings his count back to 1.
        assertEquals(2, cloud.homesOf(BOB).size());
        done(cb -> homes.deleteFamilyMember(bobId, home, cb));
        assertEquals(1, cloud.homesOf(BOB).size());
        done(cb -> homes.deleteFamily(home, cb));
        assertTrue(cloud.homesOf(ANN).isEmpty());
        // The SDK's own store is checked as well as the cloud, so the deletion must have reached
        // the local list.
        assertFalse(inStore(homes, home));

        // Bob's phone; Ann acts from hers, in a new home
        signIn(BOB);
        // The answer to a home creation is a JSONObject whose id is the new home's id.
        String cabin = ((JSONObject) cloud.homes.fromOtherPhone(ANN, "homegroup/add", "name", "Cabin")).getString("id");
        cloud.homes.fromOtherPhone(ANN, "homegroup/member/add/send", "homegroupId", cabin, "loginAccount", BOB);
        waitUntil(() -> events.remove((Integer) 8194));
        done(cb -> homes.inviteFamilyMemberResponse(cabin, true, cb));
        assertTrue(inStore(homes, cabin));
        cloud.homes.fromOtherPhone(ANN, "homegroup/member/delete", "homegroupId", cabin, "userId", bobId);
        // Removal by another account arrives by push, so the store is polled until the home
        // disappears.
        waitUntil(() -> !inStore(homes, cabin));
        done(cb -> homes.joinFamily(cabin, cb));
        cloud.homes.fromOtherPhone(ANN, "homegroup/member/join/response", "homegroupId", cabin, "userId", bobId,
                "accept", "1");
        // Bob's join is accepted on Ann's side and reaches this phone by push, so the test waits
        // for the home to reappear.
        waitUntil(() -> inStore(homes, cabin));
        done(cb -> homes.quitFamily(cabin, cb));
        assertEquals(1, cloud.homesOf(BOB).size());
        // Bob is invited and joins again, so that Ann's deletion of the cabin is seen from a
        // member's store.
        cloud.homes.fromOtherPhone(ANN, "homegroup/member/add/send", "homegroupId", cabin, "loginAccount", BOB);
        done(cb -> homes.inviteFamilyMemberResponse(cabin, true, cb));
        cloud.homes.fromOtherPhone(ANN, "homegroup/delete", "homegroupId", cabin);
        waitUntil(() -> !inStore(homes, cabin));
        MSmartSDK.getInstance().removeSDKEventListener(listener);
    }

    @Test
    public void applianceAddedByItsQrCodeMovesHomeAndUpdatesItsFirmware() throws Exception {
        registerActivated(ANN, PASSWORD);
        // The QR code is built on the cloud from the type, serial number and model.
        String qrCode = cloud.homes.qrCode("0xAC", "SN-2G-7", "AC-2G");
        signIn(ANN);
        String home = cloud.homesOf(ANN).get(0).id;
        MSmartFamilyDeviceManager devices = devices();
        // The Bundle target type fixes T here. The calls below that chain on the result give the
        // lambda's parameter type explicitly, because an implicitly typed lambda leaves T unbound.
        Bundle added = result(cb -> devices.add2GDeviceByQRCode(qrCode, home, cb));
        String id = added.getString("deviceID");
        assertEquals("SN-2G-7", added.getString("deviceSN"));
        assertEquals(home, cloud.appliance("SN-2G-7").homeId);
        assertEquals("SN-2G-7", result((MSmartDataCallback<Bundle> cb) -> devices.getDeviceActiveInfo(id, cb))
                .getString("deviceSN"));

        MSmartFamilyManager homes = (MSmartFamilyManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.FAMILY_MANAGER);
        // Only the name is given. The new home's id comes back under familyID.
        String cabin = result((MSmartDataCallback<Bundle> cb) -> homes.createFamily("Cabin", null, null, null, cb))
                .getString("familyID");
        // activeDevice with a second home id moves the appliance there, as the cloud's homeId
        // confirms.
        done(cb -> devices.activeDevice(id, cabin, cb));
        assertEquals(cabin, cloud.appliance("SN-2G-7").homeId);

        // The firmware entry on the cloud holds the current version 1.0.0 and the new version
        // 1.2.0 with a note, and the appliance is set online before the firmware calls.
        cloud.extras.setFirmware("SN-2G-7", "1.0.0", "1.2.0", "Steadier connection");
        cloud.setApplianceOnline("SN-2G-7", true);
        assertEquals("Steadier connection", result((MSmartDataCallback<Bundle> cb) -> devices.checkOTAFirmware(id, cb))
                .getString("firmware_info"));
        // The version query returns a list, and its first entry holds both versions.
        Bundle version = result((MSmartDataCallback<List<Bundle>> cb) -> devices.queryDeviceOTAVersion(id, cb)).get(0);
        assertEquals("1.0.0", version.getString("otaVersion"));
        assertEquals("1.2.0", version.getString("otaNewVersion"));
        done(cb -> devices.startDeviceOTA(id, cb));
        // Starting the update is checked through the cloud's firmwareUpdating flag for that serial
        // number.
        assertTrue(cloud.extras.of("SN-2G-7").firmwareUpdating);
    }

    @Test
    public void unnamedApplianceOfATypeNotInTheTypeTableIsAddedUnderADefaultName() throws Exception {
        registerActivated(ANN, PASSWORD);
        signIn(ANN);
        // The Device2 has a serial number and type but no name, and 0xB6 is a type outside the
        // type table.
        Device2 hood = new Device2();
        hood.setSn("SN-B6-0042");
        hood.setType("0xB6");
        assertNull(((FamilyDeviceManagerImpl) devices()).addDeviceToFamily(hood, cloud.homesOf(ANN).get(0).id));
        // With SN-B6-0042 the expected name is Device_ followed by 0042, the serial number's final
        // group.
        assertEquals("Device_0042", hood.getName());
    }

    @Test
    public void applianceStateIsQueriedAndSetOverTheLan() throws Exception {
        startLan();
        registerActivated(ANN, PASSWORD);
        String id = cloud.addAppliance(ANN, "0xAC", "SN-AC-9", "Study", "AC-12");
        SimAirConditioner ac = cloud.appliances.airConditioner("SN-AC-9");
        signIn(ANN);
        MSmartFamilyDeviceManager devices = devices();
        // The LAN scan is expected to list SN-AC-9 first.
        assertEquals("SN-AC-9", result((MSmartDataCallback<List<Bundle>> cb) -> devices.startScanLanDevice(1000, cb))
                .get(0).getString("deviceSN"));
        assertNotNull(result((MSmartDataCallback<MSmartDeviceState> cb) -> devices.queryDeviceState(id, true, cb)));

        DeviceStatus wanted = new DeviceStatus();
        wanted.powerStatus = 1;
        wanted.setTemperature = 20;
        // The control frame for type 0xAC carries power 1 and set temperature 20. It is
        // hex-encoded and sent under the data key of the update map.
        FactoryDataBody control = FactoryDataBody.cmdRequest((byte) 0xAC);
        control.setDataBodyStatus(wanted);
        String frame = HexUtils.toHexString(control.toBytes());
        assertNotNull(result((MSmartDataCallback<MSmartDeviceState> cb) -> devices.updateDeviceState(id,
                Collections.<String, Object>singletonMap("data", frame), cb)));
        // The simulated appliance's fields are read while holding its monitor.
        synchronized (ac) {
            assertEquals(1, ac.power);
            assertEquals(20, ac.setTemperature);
        }
    }

    /**
     * The user device manager is cast to the family device manager interface that the tests call.
     */
    private static MSmartFamilyDeviceManager devices() {
        return (MSmartFamilyDeviceManager) MSmartSDKHelper.getUserDeviceManager();
    }

    /** Signs in with this phone's push token, as the sign-in screen does. */
    private static void signIn(String email) throws Exception {
        Bundle extra = new Bundle();
        // The push token is the one the push channel above matches on, so pushes for this session
        // reach the app.
        extra.putString("pushToken", FirebaseInstanceId.getInstance().getToken());
        done(cb -> MSmartSDKHelper.getUserManager().loginWithAccount(email, PASSWORD, extra, cb));
    }

    /** Whether the home is among the signed-in user's homes in the SDK's store. */
    private static boolean inStore(MSmartFamilyManager homes, String id) throws Exception {
        for (Bundle b : result((MSmartDataCallback<List<Bundle>> cb) -> homes.getFamilyList(cb))) {
            if (id.equals(b.getString("familyID"))) {
                return true;
            }
        }
        return false;
    }

    private static void done(Consumer<MSmartCallback> call) throws Exception {
        // A completed MSmartCallback reports true through a Boolean data callback, so done waits
        // and fails exactly as result does.
        result((MSmartDataCallback<Boolean> cb) -> call.accept(new MSmartCallback() {
            @Override
            public void onComplete() {
                cb.onComplete(true);
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                cb.onError(errorMessage);
            }
        }));
    }

    /** What the call hands its callback, waited for; an error fails the test. */
    private static <T> T result(Consumer<MSmartDataCallback<T>> call) throws Exception {
        // A list holds the answer, because the anonymous callback cannot assign to a local
        // variable.
        List<T> data = new ArrayList<>();
        call.accept(new MSmartDataCallback<T>() {
            @Override
            public void onComplete(T result) {
                data.add(result);
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                // An error from the SDK becomes an AssertionError carrying the error message's
                // text.
                throw new AssertionError(errorMessage.toString());
            }
        });
        // The wait ends at the first answer, and any later onComplete values are ignored.
        waitUntil(() -> !data.isEmpty());
        return data.get(0);
    }
}
