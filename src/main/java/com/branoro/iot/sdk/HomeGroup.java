/*
 * Holds one family's fields. Two setters write fields under a second name: setDes writes
 * description and setProfilePicUrl writes bgUrl. A HomeGroup can therefore be filled with the des
 * and profilePicUrl names that FamilyListResponse.FamilyItem uses, and with the names of the table
 * columns, and both end in the same fields.
 */
package com.branoro.iot.sdk;

/**
 * A family (home group) stored in the family table (HomeGroupDao). des and description are one
 * field, and so are profilePicUrl and bgUrl (the family background picture).
 */
public class HomeGroup {

    private String id;
    private String number;
    private String name;
    private String description;
    private String address;
    private String coordinate;
    private String createTime;
    private String bgUrl;

    /**
     * All fields start null.
     */
    public HomeGroup() {
    }

    /**
     * HomeGroupDao.fromCursor builds each stored family through this constructor.
     */
    public HomeGroup(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Writes the same field as setDescription; read it back with getDescription.
     */
    public void setDes(String des) {
        this.description = des;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    /**
     * Writes bgUrl, so it and setBgUrl overwrite each other and getBgUrl returns whichever was
     * called last.
     */
    public void setProfilePicUrl(String profilePicUrl) {
        this.bgUrl = profilePicUrl;
    }
}
