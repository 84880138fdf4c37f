/*
 * Holds a thread's post or one of its comments: author, avatar and level, dateline, title, message
 * text, a position number and attachment urls. It has only getters and setters. Its attachment
 * type reuses the thread list's url holder.
 */
package com.melvilix.djtj.bean;

import java.util.List;

/**
 * A thread's post or one of its comments (bbs/npl list).
 */
public class ChatDetailBean {
    private String author;
    private String avatar;
    /**
     * A string like ChatBean's level, so it must be parsed before AppUtils.getLevelImage.
     */
    private String level;
    private String dateline;
    private String title;
    private String message;
    /**
     * An int that stays 0 when the key is absent.
     */
    private int position;
    /**
     * Null when the key is absent.
     */
    private List<AttachmentsBean> attachments;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<AttachmentsBean> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentsBean> attachments) {
        this.attachments = attachments;
    }

    /**
     * Adds no members; it gives this bean its own nested type name while keeping the url field and
     * accessors of the thread list's attachment.
     */
    public static class AttachmentsBean extends ChatBean.ThreadlistBean.AttachmentsBean {
    }
}
