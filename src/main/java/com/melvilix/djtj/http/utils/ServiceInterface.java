/*
 * Each gateway interface name splits at its first underscore into a model and an action, all at
 * version 1.0.
 */
package com.melvilix.djtj.http.utils;

/**
 * 网关接口: 常量名为 model_action, 如 user_l 对应 user/l
 */
public enum ServiceInterface {
    user_l, user_r, user_s, user_c, user_f,
    pjsdk_gsfl, pjsdk_gfl, pjsdk_ggl,
    bbs_ntls, bbs_npl,
    help_gh,
    feed_rt, feed_fb,
    game_s;

    public String getModel() {
        // Worked: pjsdk_gsfl gives pjsdk and gsfl; splitting at the first underscore lets an
        // action contain underscores, while a model cannot.
        return name().substring(0, name().indexOf('_'));
    }

    public String getAction() {
        return name().substring(name().indexOf('_') + 1);
    }

    public String getVersion() {
        return "1.0";
    }
}
