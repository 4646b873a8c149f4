/*
 * Mutable holder for one notice row, with a getter and setter per column. Strings default to empty
 * and numbers to zero, so a fresh instance holds no nulls until something sets a field to null.
 */
package com.welvizo.angelcare.db.data;

/**
 * One row of msg_person: a notice addressed to one person (touser).
 */
public class MessagePerson
{
    /**
     * "0" means read and "1" means unread.
     */
    public static final String VALUE_READED = "0";
    /**
     * viewStatus is a plain string, so compare getViewStatus() with these constants using equals,
     * not ==. The default empty viewStatus matches neither constant, so a fresh instance is
     * neither read nor unread.
     */
    public static final String VALUE_UNREAD = "1";

    /**
     * Zero until setRowId is called; the class never assigns it itself.
     */
    private long rowId = 0;
    private String service = "";
    private String sourceAccount = "";
    /**
     * toUserName and toUser are two independent strings; neither setter derives or updates the
     * other, so the caller must keep them consistent.
     */
    private String toUserName = "";
    private String toUser = "";
    private String title = "";
    private String content = "";
    private String viewStatus = "";
    /**
     * Plain long with no unit or zone handling here; it is returned exactly as set.
     */
    private long time = 0;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getSourceAccount() {
        return sourceAccount;
    }

    public void setSourceAccount(String sourceAccount) {
        this.sourceAccount = sourceAccount;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getViewStatus() {
        return viewStatus;
    }

    public void setViewStatus(String viewStatus) {
        this.viewStatus = viewStatus;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
