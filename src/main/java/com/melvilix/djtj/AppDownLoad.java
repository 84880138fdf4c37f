/*
 * Reads an API response in two steps. parseCommonJsonToStr copies the envelope's code, msg and
 * data fields. parseJsonToStr then parses the saved data string as a JSON array and copies the
 * first element's version fields into the public string fields. The second step depends on the
 * first having set data, and it does nothing when data is null or empty. Null or missing fields
 * become empty strings, except isLast, which becomes "0". A JSONException is printed, and any
 * fields not yet assigned keep their earlier values.
 */
package com.melvilix.djtj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app api响应数据json解析类
 */
public class AppDownLoad {
    public String data;
    public String msg;
    /**
     * code stays 7723 until parseCommonJsonToStr runs; a null or missing "code" then sets it to 0.
     */
    public int code = 7723;

    public String versionName;
    public String versionId;
    public String urlStr;
    public String size;
    public String isLast;
    public String agent;
    public String description;
    public String is_update;

    public void parseCommonJsonToStr(JSONObject json) {
        try {
            code = json.isNull("code") ? 0 : json.getInt("code");
            data = json.isNull("data") ? "" : json.getString("data");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    public void parseJsonToStr() {
        if (null != data && data.length() != 0) {
            try {
                JSONArray array = new JSONArray(data);
                // Only element 0 is read, and any further elements are ignored. An empty array
                // throws JSONException here, so every version field keeps its earlier value.
                JSONObject object = array.getJSONObject(0);
                versionName = object.isNull("version_name") ? "" : object.getString("version_name");
                versionId = object.isNull("version") ? "" : object.getString("version");
                urlStr = object.isNull("url") ? "" : object.getString("url");
                size = object.isNull("size") ? "" : object.getString("size");
                // isLast defaults to "0" rather than "", unlike every other field.
                isLast = object.isNull("is_last") ? "0" : object.getString("is_last");
                agent = object.isNull("agent") ? "" : object.getString("agent");
                description = object.isNull("description") ? "" : object.getString("description");
                is_update = object.isNull("is_update") ? "" : object.getString("is_update");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        // is_update is not included in this text.
        return "AppDownLoad [code=" + code + ", data=" + data + ", msg=" + msg + ", versionName=" + versionName + ", versionId=" + versionId + ", urlStr=" + urlStr + ", size=" + size + ", isLast=" + isLast + ", agent=" + agent + ", description=" + description + "]";
    }


}
