/*
 * Holds one blood oxygen reading for an account: a millisecond time, the oxygen value and pulse as
 * ints, and a separate item start and end time. Every value starts at zero or empty, and each
 * setter stores its argument exactly as given.
 */
package com.welvizo.angelcare.db.data;

public class BloodOxygen
{
    private String account = "";
    private long timeMill = 0;

    private int bo = 0;
    private int pulse = 0;


    /**
     * These are kept apart from timeMill, so a reading can carry both its own time and a
     * start-to-end span. Nothing links the three values.
     */
    private long itemStartTimeMill = 0;
    private long itemEndTimeMill = 0;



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

    public int getBo()
    {
        return this.bo;
    }
    public void setBo( int val )
    {
        this.bo = val;
    }

    public int getPulse()
    {
        return this.pulse;
    }
    public void setPulse( int val )
    {
        this.pulse = val;
    }



    public long getItemStartTime()
    {
        return this.itemStartTimeMill;
    }
    public void setItemStartTime(long val)
    {
        this.itemStartTimeMill = val;
    }

    public long getItemEndTime()
    {
        return this.itemEndTimeMill;
    }
    public void setItemEndTime( long val )
    {
        this.itemEndTimeMill = val;
    }

}
