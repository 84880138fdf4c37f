/*
 * Holds the single string answer of the code check in data, null until set or parsed.
 */
package com.melvilix.djtj.bean;

/**
 * Answer to a verification-code check (user/c): data is the account's username.
 */
public class UserCode {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
