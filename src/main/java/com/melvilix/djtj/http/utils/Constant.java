/*
 * Base gateway URLs, each of which a JVM system property can override, read once when the class
 * loads.
 */
package com.melvilix.djtj.http.utils;

public class Constant {
    public static   String BASE_URL=System.getProperty("djtj.base_url", "http://m.gateway.sdkhost.example/v3/");
    public static String  BASE_SEARCH_URL=System.getProperty("djtj.search_url", "http://so.gateway.sdkhost.example/v3/");
}
