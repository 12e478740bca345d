package com.branoro.iot.sdk;

/**
 * The membership row under the name FamilyManagerImpl uses; the same row as MemberInfo.
 */
public class HomeGroupMember extends MemberInfo {
}
