/*
 * Holds one welfare entry, a title, a banner string and a url string, each null until filled, with
 * no checks or logic beyond accessors.
 */
package com.melvilix.djtj.bean;

/**
 * A welfare entry (pjsdk/gfl list).
 */
public class WelfareBean {
    private String title;
    private String banner;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
