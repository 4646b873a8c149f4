/*
 * Holds one system log message for a user account: the log id, the editing and edited parties as
 * both ids and display names, the function and action, a long edit time, a detail text, the table
 * row id and a read state. As in MessageSafe, "0" means read and "1" unread, and isRead stays
 * empty until set. Each getter and setter only copies its value.
 */
package com.welvizo.angelcare.db.data;

public class MessageSystem
{
    public static final String VALUE_READED = "0";
    public static final String VALUE_UNREAD = "1";

    /**
     * Starts at 0, which SQLite autoincrement never assigns, since its ids begin at 1.
     */
    private long rowId = 0;
    private String userAccount = "";
    private String logId = "";
    private String editor = "";
    private String edited = "";
    private String edit_function = "";
    private String edit_action = "";
    /**
     * The edit time is a plain long that defaults to 0. Nothing here converts it or gives it a
     * unit.
     */
    private long edit_time = 0;
    private String edit_detail = "";

    /**
     * The empty default matches neither read-state constant until setIsRead is called.
     */
    private String isRead = "";

    /**
     * Display names are kept apart from the editor and edited ids, so a name can be set or changed
     * without touching the id it describes.
     */
    private String editorName = "";
    private String editedName = "";

    public void setEditorName(String val){
        this.editorName = val;
    }
    public String getEditorName(){
        return this.editorName;
    }

    public void setEditedName(String val){
        this.editedName = val;
    }
    public String getEditedName(){
        return this.editedName;
    }


    public void setUserAccount(String val){
        this.userAccount = val;
    }
    public String getUserAccount(){
        return this.userAccount;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getEdited() {
        return edited;
    }

    public void setEdited(String edited) {
        this.edited = edited;
    }

    public String getEdit_function() {
        return edit_function;
    }

    public void setEdit_function(String edit_function) {
        this.edit_function = edit_function;
    }

    public String getEdit_action() {
        return edit_action;
    }

    public void setEdit_action(String edit_action) {
        this.edit_action = edit_action;
    }

    public long getEdit_time() {
        return edit_time;
    }

    public void setEdit_time(long edit_time) {
        this.edit_time = edit_time;
    }

    public String getEdit_detail() {
        return edit_detail;
    }

    public void setEdit_detail(String edit_detail) {
        this.edit_detail = edit_detail;
    }

    public String getIsRead() {
        return isRead;
    }
    public void setIsRead( String val ){
        this.isRead = val;
    }
}
