/*
 * Declares the home-group operations, all of them void and reporting through callbacks.
 * MSmartCallback is used where only an outcome comes back (delete, invite, join, quit).
 * MSmartDataCallback<Bundle> is used for calls that answer with one record, and
 * MSmartDataCallback<List<Bundle>> for the two list queries.
 */
package com.branoro.iot.sdk.openapi;

import android.os.Bundle;

import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;

import java.util.List;

/**
 * Home groups ("families"): create, edit, delete, members, invitations and join requests. Get it
 * with {@code MSmartSDK.getInstance().getSDKManager("familyManager")}. Callbacks run on the main
 * thread.
 */
public interface MSmartFamilyManager {

    void createFamily(String familyName, String familyDescription, String familyAddress, String familyCoordinate,
                      MSmartDataCallback<Bundle> callback);

    void deleteFamily(String familyID, MSmartCallback callback);

    /**
     * The user ID comes before the family ID, the reverse of the order used elsewhere here.
     */
    void deleteFamilyMember(String userID, String familyID, MSmartCallback callback);

    void getFamilyByID(String familyId, MSmartDataCallback<Bundle> callback);

    void getFamilyList(MSmartDataCallback<List<Bundle>> callback);

    void getFamilyMemberList(String familyId, MSmartDataCallback<List<Bundle>> callback);

    void inviteFamilyMember(String familyId, String receiverAccount, MSmartCallback callback);

    /**
     * Needs only the family and a boolean, while joinFamilyResponse also needs the requesting
     * account.
     */
    void inviteFamilyMemberResponse(String familyId, boolean response, MSmartCallback callback);

    void joinFamily(String familyId, MSmartCallback callback);

    /**
     * The decision comes first here, then the family, the reverse of inviteFamilyMemberResponse.
     */
    void joinFamilyResponse(boolean accept, String familyId, String sendUserAccount, MSmartCallback callback);

    /**
     * Takes no address or coordinate, unlike createFamily.
     */
    void modifyFamilyInfo(String familyId, String familyName, String familyDescription,
                          MSmartDataCallback<Bundle> callback);

    void quitFamily(String familyId, MSmartCallback callback);

    void searchFamilyByFamilyId(String familyId, MSmartDataCallback<Bundle> callback);

    void setDefaultFamily(String familyId, MSmartDataCallback<Bundle> callback);

    void uploadFamilyBGPhoto(String filePath, String familyId, MSmartDataCallback<Bundle> callback);
}
