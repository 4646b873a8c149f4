/*
 * Holds one weight and body-fat reading for an account, with every value kept as text. The numeric
 * constructor turns each int into its decimal string and builds a date-only time such as "2014-3-9
 * 00:00". getTimeInMill parses that time text back into epoch milliseconds in the device's default
 * time zone.
 */
package com.welvizo.angelcare.data;

import java.util.Calendar;

public class WeightFat
{
    private String account = "";
    private String time = "";

    private String fatRate = "";
    private String bmi = "";
    private String vat = "";
    private String bmr = "";
    private String weight = "";
    private String target_wt = "";

	public WeightFat()
	{
	}

	public WeightFat(String account
            , int fatRate
            , int bmi
            , int vat
            , int bmr
            , int weight
            , int target_wt
            , int yyyy
            , int mm
            , int dd )
	{
        this.setAccount(account);

        // String concatenation gives plain decimal text with no padding or unit, so 215 becomes
        // "215".
        this.setFatRate(""+fatRate);
        this.setBmi(""+bmi);
        this.setVat(""+vat);
        this.setBmr(""+bmr);
        this.setWeight(""+weight);
        this.setTargetWeight(""+target_wt);

        // The month and day are not zero-padded, so 2014, 3, 9 gives "2014-3-9 00:00".
        // getTimeInMill subtracts one from the month it reads, so mm is read back as a 1-based
        // month.
        this.setTime(""+yyyy+"-"+mm+"-"+dd+" 00:00");

	}

    public void setTime( String str )
    {
        this.time = str;
    }

    public String getTime()
    {
        return this.time;
    }

    public void setAccount( String str )
    {
        this.account = str;
    }
    public String getAccount()
    {
        return this.account;
    }

    public void setFatRate( String str )
    {
        this.fatRate = str;
    }
    public String getFatRate()
    {
        return this.fatRate;
    }
    public void setBmi( String str )
    {
        this.bmi = str;
    }
    public String getBmi()
    {
        return this.bmi;
    }
    public void setVat( String str )
    {
        this.vat = str;
    }
    public String getVat()
    {
        return this.vat;
    }
    public void setBmr( String str )
    {
        this.bmr = str;
    }
    public String getBmr()
    {
        return this.bmr;
    }
    public void setWeight( String str )
    {
        this.weight = str;
    }
    public String getWeight()
    {
        return this.weight;
    }
    public void setTargetWeight( String str )
    {
        this.target_wt = str;
    }
    public String getTargetWeight()
    {
        return this.target_wt;
    }

    public long getTimeInMill()
    {
        long rtn;

        //2014-03-29 08:05  or  2014-3-29 8:5
        String []t = this.time.split("[^0-9]+");

        Calendar cal = Calendar.getInstance();
        cal.clear();
        // The month is zero-based in Calendar, so it is lowered by one. Seconds and milliseconds
        // are cleared to zero, so two calls give the same value.
        cal.set(Integer.parseInt(t[0]), Integer.parseInt(t[1])-1, Integer.parseInt(t[2]), Integer.parseInt(t[3]),Integer.parseInt(t[4]));

        // The zone comes from Calendar.getInstance, so the same text yields different milliseconds
        // on devices set to different time zones.
        rtn = cal.getTimeInMillis();
        return rtn;
    }
}
