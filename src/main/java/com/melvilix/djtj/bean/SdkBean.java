/*
 * A data holder for one integer type and three string identifiers. Each setter returns this, so
 * the values can be set in one chain, as in new SdkBean().setType(1).setGame_id(id). toString
 * prints all four fields and shows unset strings as null.
 */
package com.melvilix.djtj.bean;

public class SdkBean {
    private int type;
    private String game_id;
    private String comment_id;
    private String tid;

    public int getType() {
        return type;
    }

    public SdkBean setType(int type) {
        this.type = type;
        return this;
    }

    public String getGame_id() {
        return game_id;
    }

    public SdkBean setGame_id(String game_id) {
        this.game_id = game_id;
        return this;
    }

    public String getComment_id() {
        return comment_id;
    }

    public SdkBean setComment_id(String comment_id) {
        this.comment_id = comment_id;
        return this;
    }

    public String getTid() {
        return tid;
    }

    public SdkBean setTid(String tid) {
        this.tid = tid;
        return this;
    }

    @Override
    public String toString() {
        return "SdkBean{" +
                "type=" + type +
                ", game_id='" + game_id + '\'' +
                ", comment_id='" + comment_id + '\'' +
                ", tid='" + tid + '\'' +
                '}';
    }


}
