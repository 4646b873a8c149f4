/*
 * Holds one measuring device's name, custom name, MAC address and last-use time as text, plus five
 * module flags, each stored as the string "1" or "0" rather than a boolean. The constructor sets
 * all five flags to "0" through their setters, so a new object never reports an empty flag.
 * getLastUseClendar parses the last-use text into a Calendar.
 */
package com.welvizo.angelcare.data;

import java.util.Calendar;

public class MeasureDevice
{
    private String deviceName = "";
    private String deviceCustomName = "";
    private String deviceMac = "";
    private String deviceModuleBp = "";   //血压仪
    private String deviceModuleBg = "";	//血糖仪
    private String deviceModuleBo = "";   //血氧仪
    private String deviceModuleWt = "";   //体重仪
    private String deviceModuleBf = "";   //体脂仪

    private String lastUseTime = "";

    public MeasureDevice()
    {
        this.setDeviceModuleBp(false);
        this.setDeviceModuleBg(false);
        this.setDeviceModuleBo(false);
        this.setDeviceModuleWt(false);
        this.setDeviceModuleBf(false);
    }

    public void setDeviceName( String name )
    {
        this.deviceName = name;
    }

    public String  getDeviceName()
    {
        return this.deviceName;
    }

    public void setCustomName( String cname )
    {
        this.deviceCustomName = cname;
    }

    public String  getCustomName()
    {
        return this.deviceCustomName;
    }

    public void setDeviceMac( String mac )
    {
        this.deviceMac = mac;
    }

    public String  getDeviceMac()
    {
        return this.deviceMac;
    }

    public void setLastUseTime( String time )
    {
        this.lastUseTime = time;
    }

    public String  getLastUseTime()
    {
        return this.lastUseTime;
    }
    public Calendar getLastUseClendar(){

        // Splits on every single non-digit, so "2014-03-29 08:05:09" gives six numeric parts. Two
        // separators in a row leave an empty part, and parseInt throws NumberFormatException on
        // it. Fewer than six parts throw ArrayIndexOutOfBoundsException, and an unset time fails
        // at the first parseInt.
        String []t = this.getLastUseTime().split("[^0-9]");
        // The instance is not cleared, so its milliseconds keep the current moment's value; only
        // year through second are set below.
        Calendar cal = Calendar.getInstance();
        // The month drops by one because Calendar months start at 0, so "03" becomes 2, which is
        // March.
        cal.set(Integer.parseInt(t[0]), Integer.parseInt(t[1])-1, Integer.parseInt(t[2]), Integer.parseInt(t[3]), Integer.parseInt(t[4]), Integer.parseInt(t[5]));
        return cal;
    }

    //血压测量仪
    public void setDeviceModuleBp( boolean b )
    {
        // true is stored as "1" and false as "0"; the other four module setters follow the same
        // rule.
        this.deviceModuleBp = b ? "1" : "0";
    }

    public String  getDeviceModuleBp()
    {
        return this.deviceModuleBp;
    }

    //血糖测量仪
    public void setDeviceModuleBg( boolean b )
    {
        this.deviceModuleBg = b ? "1" : "0";
    }
    public String  getDeviceModuleBg()
    {
        return this.deviceModuleBg;
    }
    //血氧测量仪
    public void setDeviceModuleBo( boolean b )
    {
        this.deviceModuleBo = b ? "1" : "0";
    }
    public String  getDeviceModuleBo()
    {
        return this.deviceModuleBo;
    }

    //体重测量仪
    public void setDeviceModuleWt( boolean b )
    {
        this.deviceModuleWt = b ? "1" : "0";
    }
    public String  getDeviceModuleWt()
    {
        return this.deviceModuleWt;
    }

    //体脂计
    public void setDeviceModuleBf( boolean b )
    {
        this.deviceModuleBf = b ? "1" : "0";
    }
    public String  getDeviceModuleBf()
    {
        return this.deviceModuleBf;
    }

}
