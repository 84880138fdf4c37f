/*
 * Holds one page of forum threads as a list of ThreadlistBean, each with author data, a short
 * intro, a view count and its attachment urls. Only getters and setters are present. Gson, which
 * TCallback uses, matches JSON keys to field names, so renaming a field such as author_avatar
 * would leave it unfilled from the same key.
 */
package com.melvilix.djtj.bean;

import java.util.List;

/**
 * One page of forum threads (bbs/ntls).
 */
public class ChatBean {
    /**
     * Stays null when the parsed object has no threadlist key, so check it before iterating.
     */
    private List<ThreadlistBean> threadlist;

    public List<ThreadlistBean> getThreadlist() {
        return threadlist;
    }

    public void setThreadlist(List<ThreadlistBean> threadlist) {
        this.threadlist = threadlist;
    }

    /**
     * One thread row; ids, date and level arrive as strings, while views is a number.
     */
    public static class ThreadlistBean {
        private String tid;
        private String authorid;
        private String author;
        private String author_avatar;
        /**
         * A string here, unlike StratetyBean's int level, so it must be parsed before
         * AppUtils.getLevelImage can use it.
         */
        private String level;
        private String date;
        private String intro;
        /**
         * Stays 0 when the key is absent.
         */
        private int views;
        /**
         * Null when the thread has no attachments key; each entry carries only a url.
         */
        private List<AttachmentsBean> attachments;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getAuthorid() {
            return authorid;
        }

        public void setAuthorid(String authorid) {
            this.authorid = authorid;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getAuthor_avatar() {
            return author_avatar;
        }

        public void setAuthor_avatar(String author_avatar) {
            this.author_avatar = author_avatar;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public int getViews() {
            return views;
        }

        public void setViews(int views) {
            this.views = views;
        }

        public List<AttachmentsBean> getAttachments() {
            return attachments;
        }

        public void setAttachments(List<AttachmentsBean> attachments) {
            this.attachments = attachments;
        }

        /**
         * ChatDetailBean.AttachmentsBean extends this class, so a change here changes both
         * attachment types.
         */
        public static class AttachmentsBean {
            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
