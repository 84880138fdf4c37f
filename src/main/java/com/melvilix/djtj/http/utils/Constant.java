package com.melvilix.djtj.http.utils;

public class Constant {
    public static   String BASE_URL="http://m.gateway.sdkhost.example/v3/";
    public static String  BASE_SEARCH_URL="http://so.gateway.sdkhost.example/v3/";
}
