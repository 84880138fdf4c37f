/*
 * Reads a response in the same two steps as the version parser. parseCommonJsonToStr copies the
 * envelope's code, msg and data. parseJsonToStr, which does nothing while data is null or empty,
 * then reads data as a single JSON object and copies its fields into public strings. Null or
 * missing fields become empty strings. Parse errors are printed and leave any unassigned fields
 * unchanged.
 */
package com.melvilix.djtj;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLibao {
    public String data;
    public String msg;
    public int code = 7723;

    public String id;
    public String libao_id;
    public String ll_value;
    public String ll_user;
    public String ll_time;
    public String status;
    public String gameid;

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
                // data must hold a JSON object here; an array or plain text throws JSONException
                // before any field is assigned.
                JSONObject jsonObject = new JSONObject(data);
                id = jsonObject.isNull("id") ? "" : jsonObject.getString("id");
                libao_id = jsonObject.isNull("libao_id") ? "" : jsonObject.getString("libao_id");
                ll_value = jsonObject.isNull("ll_value") ? "" : jsonObject.getString("ll_value");
                ll_user = jsonObject.isNull("ll_user") ? "" : jsonObject.getString("ll_user");
                ll_time = jsonObject.isNull("ll_time") ? "" : jsonObject.getString("ll_time");
                status = jsonObject.isNull("status") ? "" : jsonObject.getString("status");
                gameid = jsonObject.isNull("gameid") ? "" : jsonObject.getString("gameid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
