/*
 * Holds a home group record as one nested HomeGroup whose fields are all strings, including times
 * and coordinates. HomeGroup is a non-static inner class, so creating one needs a HomeGroupInfo
 * instance.
 */
package com.branoro.iot.sdk;

public class HomeGroupInfo {

    public HomeGroup homegroup;

    public class HomeGroup {
        public String id;
        public String creatorMobile;
        public String creatorEmail;
        public String creatorNickname;
        public String createTime;
        public String name;
        public String des;
        public String address;
        public String profilePicUrl;
        public String coordinate;
        public String number;
    }
}
