/*
 * Holds one safety message for a user account: the sending account and service, title, content and
 * flag, and a location given as longitude, latitude, radius, address and location type. It also
 * holds four separate long time values, the table row id and a read state. The two constants give
 * the read-state codes, "0" for read and "1" for unread. isRead starts empty, matching neither
 * code, until setIsRead runs.
 */
package com.welvizo.angelcare.db.data;

public class MessageSafe
{

    /**
     * Read is "0" and unread is "1", so code checking isRead has to compare against these
     * constants rather than treating "1" as meaning read.
     */
    public static final String VALUE_READED = "0";
    public static final String VALUE_UNREAD = "1";

    /**
     * Starts at 0. SQLite autoincrement ids begin at 1, so 0 is never a stored row's id.
     */
    private long rowId = 0;
    private String userAccount = "";
    private String service = "";
    private String sourceAccount = "";
    private String title = "";
    private String content = "";
    private String flag = "";
    /**
     * Coordinates, radius and location type are kept as text exactly as set; nothing here parses
     * them or checks their ranges.
     */
    private String longitude = "";
    private String latitude = "";
    private String note = "";
    private String station_radius = "";
    private String address = "";
    private String location_type = "";
    /**
     * Four independent time values are kept. Each defaults to 0, and none is derived from another.
     */
    private long msgTimeMill = 0;
    private long timeMill = 0;
    private long serverTime = 0;
    private long watchTime = 0;

    /**
     * The empty default matches neither VALUE_READED nor VALUE_UNREAD until a value is set.
     */
    private String isRead = "";

    public long getRowId()
    {
        return this.rowId;
    }
    public void setRowId( long rowId )
    {
        this.rowId = rowId;
    }

    public String getIsRead()
    {
        return this.isRead;
    }
    public void setIsRead( String val )
    {
        this.isRead = val;
    }

    public long getServerTime()
    {
        return this.serverTime;
    }
    public void setServerTime( long val )
    {
        this.serverTime = val;
    }

    public long getWatchTime()
    {
        return this.watchTime;
    }
    public void setWatchTime( long val )
    {
        this.watchTime = val;
    }

    public String getUserAccount() {
        return userAccount;
    }
    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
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
    public void setSourceAccount(String account) {
        this.sourceAccount = account;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public long getMsgTimeMill() {
        return msgTimeMill;
    }
    public void setMsgTimeMill(long msgTimeMill) {
        this.msgTimeMill = msgTimeMill;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getFlag() {
        return flag;
    }
    public void setFlag(String flag) {
        this.flag = flag;
    }
    public long getTimeMill() {
        return timeMill;
    }
    public void setTimeMill(long timeMill) {
        this.timeMill = timeMill;
    }


    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public String getStation_radius() {
        return station_radius;
    }
    public void setStation_radius(String station_radius) {
        this.station_radius = station_radius;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getLocationType() {
        return location_type;
    }
    public void setLocationType(String location_type) {
        this.location_type = location_type;
    }


}
