/*
 * Holds one urine test record as plain strings: the reagent readings, a type id and the time of
 * the test, each with its own setter and getter. Despite the name it holds a single record, not a
 * list.
 */
package com.welvizo.angelcare;

public class UrineArrayList {
    /**
     * Every field keeps exactly the string its setter was given. Nothing parses, trims or checks
     * it, so null and empty values pass straight through to whatever reads the getters.
     */
    private String sg;// 比重
    private String ph;// 酸鹼質
    private String pro;// 蛋白質
    private String ket;// 酮體
    private String glu;// 葡萄糖
    private String blo;// 潛血
    private String vc;// 維生素C
    private String nit;// 亞硝酸鹽
    private String bil;// 膽紅素
    private String uro;// 尿膽素
    private String wbc;// 白血球
    private String typeid;
    /**
     * The time is kept as text, not as a date type, so its format is whatever the caller supplies.
     */
    private String urinTime;// 日期
    
    public void setUrinTime(String urinTime){
    	this.urinTime = urinTime;
    }
    public String getUrinTime(){
    	return this.urinTime;
    }

    public void setWbc(String wbc) {
        this.wbc = wbc;
    }

    public String getWbc() {
        return this.wbc;
    }

    public void setKet(String ket) {
        this.ket = ket;
    }

    public String getKet() {
        return this.ket;
    }

    public void setSg(String sg) {
        this.sg = sg;

    }

    public String getSg() {
        return this.sg;
    }

    public void setUro(String uro) {
        this.uro = uro;

    }

    public String getUro() {
        return this.uro;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public String getPh() {
        return this.ph;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getNit() {
        return this.nit;
    }

    public void setBil(String bil) {
        this.bil = bil;

    }

    public String getBil() {
        return this.bil;
    }

    public void setGlu(String glu) {
        this.glu = glu;

    }

    public String getGlu() {
        return this.glu;
    }

    public void setBlo(String blo) {
        this.blo = blo;
    }

    public String getBlo() {
        return this.blo;
    }

    public void setVc(String vc) {
        this.vc = vc;
    }

    public String getVc() {
        return this.vc;
    }

    public void setPro(String pro) {
        this.pro = pro;

    }

    public String getPro() {
        return this.pro;
    }

    public void setTypeid(String Typeid) {
        this.typeid = Typeid;
    }

    public String getTypeid() {
        return this.typeid;
    }
}
