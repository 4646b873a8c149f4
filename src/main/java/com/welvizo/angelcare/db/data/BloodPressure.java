/*
 * Mutable holder for one blood-pressure reading, with a getter and setter per field. Every field
 * starts at an empty string or zero, so an unset reading reads as 0 rather than null.
 */
package com.welvizo.angelcare.db.data;

/**
 * One row of for_demo_bp. The time is in milliseconds.
 */
public class BloodPressure
{
    private String account = "";
    /**
     * Stored exactly as passed to setTime; nothing here converts units or checks the value, so the
     * caller must supply milliseconds.
     */
    private long timeMill = 0;

    private int bps = 0;
    private int bpd = 0;
    private int pulse = 0;


    public String getAccount()
    {
        return this.account;
    }
    public void setAccount( String account )
    {
        this.account = account;
    }

    public void setTime( long timeStamp )
    {
        this.timeMill = timeStamp;
    }
    public long getTime()
    {
        return this.timeMill;
    }

    public int getBps()
    {
        return this.bps;
    }
    public void setBps( int val )
    {
        this.bps = val;
    }

    public int getBpd()
    {
        return this.bpd;
    }
    public void setBpd( int val )
    {
        this.bpd = val;
    }

    public int getPulse()
    {
        return this.pulse;
    }
    public void setPulse( int val )
    {
        this.pulse = val;
    }

}
