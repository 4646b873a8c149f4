/*
 * Holds one measuring device's name, custom name, MAC address and last-use time as text, plus five
 * module flags kept as "1" or "0". Because the constructor passes false to every module setter, a
 * fresh object reports "0" for each flag instead of the empty initial value. getLastUseClendar
 * turns the stored last-use text into a Calendar.
 */
package com.welvizo.angelcare.db.data;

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

        // Each single non-digit character is a split point, so "2014-03-29 08:05:09" yields six
        // parts. Doubled separators create an empty part that parseInt rejects, and fewer than six
        // parts end in ArrayIndexOutOfBoundsException.
        String []t = this.getLastUseTime().split("[^0-9]");
        // Calendar.getInstance starts at the current moment and is not cleared. The millisecond
        // field is kept from now, and only year to second are replaced.
        Calendar cal = Calendar.getInstance();
        // Calendar counts months from 0, so the parsed month is lowered by one: "12" becomes 11,
        // which is December.
        cal.set(Integer.parseInt(t[0]), Integer.parseInt(t[1])-1, Integer.parseInt(t[2]), Integer.parseInt(t[3]), Integer.parseInt(t[4]), Integer.parseInt(t[5]));
        return cal;
    }

    //血压测量仪
    public void setDeviceModuleBp( boolean b )
    {
        // The boolean is recorded as text, "1" for true and "0" for false. The getters return that
        // text, not a boolean.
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
