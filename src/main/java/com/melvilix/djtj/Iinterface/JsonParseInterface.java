/*
 * A contract for types that report a short name, build a JSONObject, and fill themselves from one.
 */
package com.melvilix.djtj.Iinterface;

import org.json.JSONObject;

public interface JsonParseInterface {

    /**
     * 获取Json的名字
     */
    String getShotName();

    /**
     * 构造Json
     */
    JSONObject buildJson();

    /**
     * 解析json
     */
    void parseJson(JSONObject jsonObject);
}
