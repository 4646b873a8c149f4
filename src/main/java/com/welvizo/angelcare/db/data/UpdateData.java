/*
 * Carries one update record: owning user account, target account, hash, text time stamp, uuid, int
 * update type, and start and end times. It also carries a URL, a key id and a JSON text payload.
 * The first eight fields line up by name with the columns of the bg_update table, while url,
 * GKeyId and AppDataJson have no column there. Every string starts empty, every number at zero,
 * and each accessor only copies a value.
 */
package com.welvizo.angelcare.db.data;

public class UpdateData
{
    private String user_account = "";
    private String account = "";
    private String hash = "";
    private String time_stamp = "";
    private String uuid = "";

    /**
     * The int type defaults to 0 until setUpdate_type is called.
     */
    private int update_type = 0;

    private long start_time_mill = 0;
    private long end_time_mill = 0;


    private String url = "";

    /**
     * The accessors for this field are spelled getGkeyId and setGkeyId, with a lower-case k.
     */
    private String GKeyId = "";
    /**
     * The JSON is kept as raw text; nothing here parses or validates it.
     */
    private String AppDataJson = "";

    public String getGkeyId()
    {
        return this.GKeyId;
    }
    public void setGkeyId( String val )
    {
        this.GKeyId = val;
    }
    public String getAppDataJson()
    {
        return this.AppDataJson;
    }
    public void setAppDataJson( String val )
    {
        this.AppDataJson = val;
    }


    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public long getStart_time_mill() {
        return start_time_mill;
    }
    public void setStart_time_mill(long start_time_mill) {
        this.start_time_mill = start_time_mill;
    }
    public long getEnd_time_mill() {
        return end_time_mill;
    }
    public void setEnd_time_mill(long end_time_mill) {
        this.end_time_mill = end_time_mill;
    }

    public String getAccount() {
        return account;
    }
    public void setAccount(String account) {
        this.account = account;
    }
    public String getHash() {
        return hash;
    }
    public void setHash(String hash) {
        this.hash = hash;
    }
    public String getTime_stamp() {
        return time_stamp;
    }
    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }
    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public int getUpdate_type() {
        return update_type;
    }
    public void setUpdate_type(int update_type) {
        this.update_type = update_type;
    }


    public String getUser_account() {
        return user_account;
    }
    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }
}
