/*
 * Keeps one instance of each DAO, all created together when the class is initialised. The getters
 * hand out these same objects, so every part of the SDK that asks works with the same DAO
 * instances.
 */
package com.branoro.iot.sdk;

/**
 * Hands out the SDK's DAOs, one instance of each.
 */
public class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    /**
     * The fields are final, so the instances are never replaced and references that callers keep
     * stay current.
     */
    private final DeviceDao deviceDao = new DeviceDao();
    private final MemberDao memberDao = new MemberDao();
    private final HomeGroupMemberDao homeGroupMemberDao = new HomeGroupMemberDao();
    private final HomeGroupDao homeGroupDao = new HomeGroupDao();
    private final AccountInfoDao accountInfoDao = new AccountInfoDao();
    private final DeviceTypeDao deviceTypeDao = new DeviceTypeDao();
    private final AccountDao accountDao = new AccountDao();

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    /** The family-device relations. */
    public MemberDao getMemberDao() {
        return memberDao;
    }

    /** The user-family memberships. */
    public HomeGroupMemberDao getHomeGroupMemberDao() {
        return homeGroupMemberDao;
    }

    public HomeGroupDao getHomeGroupDao() {
        return homeGroupDao;
    }

    public AccountInfoDao getAccountInfoDao() {
        return accountInfoDao;
    }

    public DeviceTypeDao getDeviceTypeDao() {
        return deviceTypeDao;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }
}
