package com.branoro.ac.oversea.beans;

/**
 * Answer of /privacy/getPage: the address of the privacy page to show.
 */
public class GDPRURL {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "GDPRURL{url='" + url + "'}";
    }
}
