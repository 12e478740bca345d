/*
 * Builds ApiCall objects for the family endpoints without sending them. Each method starts from
 * BaseApi.newRequest with a path and adds its form parameters. It then returns either a POST call
 * that reads the result into a response class, or voidCall when only success matters. Requests
 * about one family go through homeGroupRequest, which adds homegroupId first. Nothing is sent
 * until the caller executes the returned call.
 */
package com.branoro.iot.sdk;

import java.io.File;

/**
 * Requests of the families (home groups) of the signed-in user.
 */
public class SearchHomeGroupRequest extends BaseApi {

    /**
     * 获取用户的家庭列表
     */
    public ApiCall<FamilyListResponse> getFamilyList() {
        // Adds no parameters of its own; the answer is parsed into FamilyListResponse.
        ApiRequest request = newRequest("homegroup/list/get");
        return new ApiCall<FamilyListResponse>(request, new ResponseType<FamilyListResponse>(FamilyListResponse.class), "POST");
    }

    /**
     * 创建家庭
     */
    public ApiCall<CreateFamilyResponse> createFamily(String name, String des, String address, String coordinate) {
        ApiRequest request = newRequest("homegroup/add");
        // Four form values are added in this order, and the answer is parsed into
        // CreateFamilyResponse.
        request.addParam("name", name);
        request.addParam("des", des);
        request.addParam("address", address);
        request.addParam("coordinate", coordinate);
        return new ApiCall<CreateFamilyResponse>(request,
                new ResponseType<CreateFamilyResponse>(CreateFamilyResponse.class), "POST");
    }

    /**
     * 删除家庭
     */
    public ApiCall<Void> deleteFamily(String homegroupId) {
        // voidCall gives a Void ResponseType, whose parse skips the result, so only success or
        // failure reaches the caller.
        return voidCall(homeGroupRequest("homegroup/delete", homegroupId));
    }

    /**
     * 删除家庭成员
     */
    public ApiCall<Void> deleteFamilyMember(String homegroupId, String userId) {
        ApiRequest request = homeGroupRequest("homegroup/member/delete", homegroupId);
        // userId names the member to remove, and homegroupId the family they leave.
        request.addParam("userId", userId);
        return voidCall(request);
    }

    /**
     * 获取家庭成员列表
     */
    public ApiCall<FamilyMemberListResponse> getFamilyMembers(String homegroupId) {
        ApiRequest request = homeGroupRequest("homegroup/member/list/get", homegroupId);
        return new ApiCall<FamilyMemberListResponse>(request,
                new ResponseType<FamilyMemberListResponse>(FamilyMemberListResponse.class), "POST");
    }

    /**
     * 邀请用户加入家庭
     */
    public ApiCall<Void> inviteFamilyMember(String homegroupId, String loginAccount) {
        ApiRequest request = homeGroupRequest("homegroup/member/add/send", homegroupId);
        // The invitee is named by login account, not by user id.
        request.addParam("loginAccount", loginAccount);
        return voidCall(request);
    }

    /**
     * 回应家庭邀请
     */
    public ApiCall<Void> respondInvitation(String homegroupId, boolean accept) {
        ApiRequest request = homeGroupRequest("homegroup/member/add/response", homegroupId);
        // accept is sent as "1" for true and "0" for false; respondJoinRequest encodes it the same
        // way.
        request.addParam("accept", accept ? "1" : "0");
        return voidCall(request);
    }

    /**
     * 根据家庭ID查询家庭信息
     */
    public ApiCall<HomeGroupInfo> searchFamily(String homegroupId) {
        ApiRequest request = homeGroupRequest("homegroup/search", homegroupId);
        return new ApiCall<HomeGroupInfo>(request, new ResponseType<HomeGroupInfo>(HomeGroupInfo.class), "POST");
    }

    /**
     * Same request as {@link #searchFamily(String)}.
     */
    public ApiCall<HomeGroupInfo> searchHomeGroup(String homegroupId) {
        // Delegates, so both names build the same homegroup/search call.
        return searchFamily(homegroupId);
    }

    /**
     * 申请加入家庭
     */
    public ApiCall<Void> joinFamily(String homegroupId) {
        return voidCall(homeGroupRequest("homegroup/member/join/send", homegroupId));
    }

    /**
     * 回应用户的加入申请
     */
    public ApiCall<Void> respondJoinRequest(String homegroupId, String userId, boolean accept) {
        ApiRequest request = homeGroupRequest("homegroup/member/join/response", homegroupId);
        request.addParam("userId", userId);
        // userId here is the applicant whose join request is being answered.
        request.addParam("accept", accept ? "1" : "0");
        return voidCall(request);
    }

    /**
     * 修改家庭信息
     */
    public ApiCall<Void> modifyFamily(String homegroupId, String name, String des) {
        ApiRequest request = homeGroupRequest("homegroup/info/modify", homegroupId);
        // Only name and des can be changed here; in this class, address and coordinate are set
        // only by createFamily.
        request.addParam("name", name);
        request.addParam("des", des);
        return voidCall(request);
    }

    /**
     * 退出家庭
     */
    public ApiCall<Void> quitFamily(String homegroupId) {
        return voidCall(homeGroupRequest("homegroup/member/quit", homegroupId));
    }

    /**
     * 设置默认家庭
     */
    public ApiCall<Void> setDefaultFamily(String homegroupId) {
        return voidCall(homeGroupRequest("homegroup/default/set", homegroupId));
    }

    /**
     * 上传家庭背景图片
     */
    public ApiCall<ProfilePicResponse> uploadFamilyBgPhoto(String filePath, String homegroupId) {
        ApiRequest request = homeGroupRequest("homegroup/pic/upload", homegroupId);
        // The picture goes in as a File under "pic", and the answer's profilePicUrl is read into
        // ProfilePicResponse.
        request.addParam("pic", new File(filePath));
        return new ApiCall<ProfilePicResponse>(request,
                new ResponseType<ProfilePicResponse>(ProfilePicResponse.class), "POST");
    }

    /**
     * Common start of every per-family request: the path plus the homegroupId parameter.
     */
    private ApiRequest homeGroupRequest(String path, String homegroupId) {
        ApiRequest request = newRequest(path);
        request.addParam("homegroupId", homegroupId);
        return request;
    }
}
