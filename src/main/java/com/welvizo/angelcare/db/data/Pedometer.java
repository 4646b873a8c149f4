/*
 * Holds one step-count record for an account and a device IMEI: start and end times as longs, plus
 * the step count, distance and calories as ints. Every field starts at zero or empty, and the
 * setters store values unchanged.
 */
package com.welvizo.angelcare.db.data;

public class Pedometer
{
    private String account = "";
    private String imei = "";

    /**
     * Start and end are independent. Nothing checks that end follows start, so a caller computing
     * a duration must handle a negative result.
     */
    private long timeMillStart = 0;
    private long timeMillEnd = 0;


    /**
     * Counts are plain ints with no range check, so any value a caller passes, negative included,
     * is kept.
     */
    private int step = 0;
    private int dist = 0;
    private int calo = 0;


    public String getAccount()
    {
        return this.account;
    }
    public void setAccount( String acc )
    {
        this.account = acc;
    }

    public String getImei()
    {
        return this.imei;
    }
    public void setImei( String imei )
    {
        this.imei = imei;
    }

    public long getTimeMillStart()
    {
        return this.timeMillStart;
    }
    public void setTimeMillStart( long mill )
    {
        this.timeMillStart = mill;
    }

    public long getTimeMillEnd()
    {
        return this.timeMillEnd;
    }
    public void setTimeMillEnd( long mill )
    {
        this.timeMillEnd = mill;
    }


    public int getStep()
    {
        return this.step;
    }
    public void setStep( int val )
    {
        this.step = val;
    }

    public int getDist()
    {
        return this.dist;
    }
    public void setDist( int val )
    {
        this.dist = val;
    }

    public int getCalo()
    {
        return this.calo;
    }
    public void setCalo( int val )
    {
        this.calo = val;
    }

}
