/*
 * Holds one feedback category, an int type code paired with its display title; a missing type
 * reads as 0.
 */
package com.melvilix.djtj.bean;

/**
 * A feedback category (feed/rt list).
 */
public class FeedBackBean {
    private int type;
    private String title;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
