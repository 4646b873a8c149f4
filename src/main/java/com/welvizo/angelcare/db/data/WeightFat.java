/*
 * Holds one weight and body-fat reading for an account with typed values: the time as a long, fat
 * rate, BMI, weight and target weight as floats, and VAT and BMR as ints. Unlike the text-based
 * WeightFat in the data package, nothing here converts or parses; each setter stores its argument
 * as given.
 */
package com.welvizo.angelcare.db.data;

public class WeightFat
{
    private String account = "";
    private long timeMill = 0;

    /**
     * If written into weight_fat, whose columns are declared integer, SQLite keeps 65.5 as a real
     * because it cannot convert it without loss, while 65.0 becomes the integer 65.
     */
    private float fatRate = 0;
    private float bmi = 0;
    private int vat = 0;
    private int bmr = 0;
    private float weight = 0;
    private float target_weight = 0;

    public String getAccount()
    {
        return this.account;
    }
    public void setAccount( String account )
    {
        this.account = account;
    }

    public long getTimeMill()
    {
        return this.timeMill;
    }
    public void setTimeMill( long mill )
    {
        this.timeMill = mill;
    }

    public float getFatRate()
    {
        return this.fatRate;
    }
    public void setFatRate( float val )
    {
        this.fatRate = val;
    }
    public float getBmi()
    {
        return this.bmi;
    }
    public void setBmi( float val )
    {
        this.bmi = val;
    }
    public int getVat()
    {
        return this.vat;
    }
    public void setVat( int val )
    {
        this.vat = val;
    }
    public int getBmr()
    {
        return this.bmr;
    }
    public void setBmr( int val )
    {
        this.bmr = val;
    }
    public float getWeight()
    {
        return this.weight;
    }
    public void setWeight( float val )
    {
        this.weight = val;
    }

    public float getTarget_weight()
    {
        return this.target_weight;
    }
    public void setTarget_weight( float val )
    {
        this.target_weight = val;
    }

}
