package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Profiles of users (the signed-in one and family members) in the table "account", keyed by user
 * id. The different names of the look-ups and writes are the ones the managers use; they work on
 * the same rows.
 */
public class AccountDao extends BaseDao {

    private static final String TABLE = "account";

    @Override
    protected String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (user_id TEXT PRIMARY KEY, nickname TEXT, mobile TEXT, "
                + "email TEXT, sex TEXT, age TEXT, address TEXT, phone TEXT, profile_pic_url TEXT, signature TEXT)";
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    /**
     * @return the stored profile of userId, or null (also for a null id)
     */
    public Account findById(String userId) {
        if (userId == null) {
            return null;
        }
        Cursor c = queryRows("user_id = ?", userId);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    public Account getAccount(String userId) {
        return findById(userId);
    }

    public Account query(String userId) {
        return findById(userId);
    }

    public Account findAccount(String userId) {
        return findById(userId);
    }

    /**
     * Inserts the profile, replacing a stored one of the same user.
     */
    public void insert(Account account) {
        replaceRow(values(account));
    }

    public void update(Account account) {
        updateRows(values(account), "user_id = ?", account.getUserId());
    }

    /**
     * Inserts the profile or replaces the stored one.
     */
    public void save(Account account) {
        insert(account);
    }

    private static ContentValues values(Account a) {
        ContentValues v = new ContentValues();
        v.put("user_id", a.getUserId());
        v.put("nickname", a.getNickname());
        v.put("mobile", a.getMobile());
        v.put("email", a.getEmail());
        v.put("sex", a.getSex());
        v.put("age", a.getAge());
        v.put("address", a.getAddress());
        v.put("phone", a.getPhone());
        v.put("profile_pic_url", a.getProfilePicUrl());
        v.put("signature", a.getSignature());
        return v;
    }

    private static Account read(Cursor c) {
        Account a = new Account();
        a.setUserId(getString(c, "user_id"));
        a.setNickname(getString(c, "nickname"));
        a.setMobile(getString(c, "mobile"));
        a.setEmail(getString(c, "email"));
        a.setSex(getString(c, "sex"));
        a.setAge(getString(c, "age"));
        a.setAddress(getString(c, "address"));
        a.setPhone(getString(c, "phone"));
        a.setProfilePicUrl(getString(c, "profile_pic_url"));
        a.setSignature(getString(c, "signature"));
        return a;
    }
}
