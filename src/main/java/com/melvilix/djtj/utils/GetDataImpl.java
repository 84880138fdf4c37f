/*
 * Hands out the account-type labels from one shared instance. getInstance ignores its Context and
 * always returns that instance, and loginType builds a fresh one-entry list on every call.
 */
package com.melvilix.djtj.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * Data for SlideView's account-type list.
 */
public class GetDataImpl {
    private static final GetDataImpl INSTANCE = new GetDataImpl();

    private GetDataImpl() {
    }

    public static GetDataImpl getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The account types one can log in with, as SlideView labels them.
     */
    public ArrayList<String> loginType() {
        ArrayList<String> list = new ArrayList<>();
        list.add("通行证:");
        return list;
    }
}
