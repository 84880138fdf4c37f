/*
 * Holds one page of strategy data: an info object, whose crackInfo text is shown line by line, and
 * a list of entries, each with id, name, icon, author title, numeric level and content. Only
 * accessors are present. Gson, as used in TCallback, fills fields by key name, so user_title must
 * keep its underscore.
 */
package com.melvilix.djtj.bean;

import java.util.List;

/**
 * One page of strategy entries (pjsdk/ggl): the game's info plus the entries.
 */
public class StratetyBean {
    /**
     * Null when the response has no info key.
     */
    private InfoBean info;
    private List<ListBean> list;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class InfoBean {
        /**
         * AppUtils.getCrackInfo splits this text into lines and throws on null, so check before
         * passing it.
         */
        private String crackInfo;

        public String getCrackInfo() {
            return crackInfo;
        }

        public void setCrackInfo(String crackInfo) {
            this.crackInfo = crackInfo;
        }
    }

    public static class ListBean {
        /**
         * Stays 0 when the key is absent.
         */
        private int id;
        private String name;
        private String icon;
        /**
         * The underscore keeps the field name equal to the response key it is filled from.
         */
        private String user_title;
        /**
         * An int, passed as it is to AppUtils.getLevelImage, which maps 1 or below to lv1.
         */
        private int level;
        private String content;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUser_title() {
            return user_title;
        }

        public void setUser_title(String user_title) {
            this.user_title = user_title;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
