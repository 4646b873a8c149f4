/*
 * Holds one blood glucose reading for an account: a millisecond time, the value as a float, and a
 * unit code kept as text. The unit starts as "0" rather than empty, so getUnit returns "0" when
 * setUnit was never called.
 */
package com.welvizo.angelcare.db.data;

public class BloodGlucose
{
    private String account = "";
    private long timeMill = 0;

    private float bg = 0;

    private String unitType = "0";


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


    public float getBg()
    {
        return this.bg;
    }
    public void setBg( float bg )
    {
        this.bg = bg;
    }
    public String getUnit()
    {
        return this.unitType;
    }
    public void setUnit( String type ){
        this.unitType = type;
    }

}
