/*
 * Holds one ECG record as four strings: time, result, pulse and a check number. No field is
 * initialised, so each getter returns null until its setter has run.
 */
package com.welvizo.angelcare.db.data;

public class ECGVO {
    private String ecgTime;
    private String result;
    private String puls;
    private String checkno;//ecg编号

    public String getEcgTime() {
        return ecgTime;
    }

    public void setEcgTime(String ecgTime) {
        this.ecgTime = ecgTime;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getPuls() {
        return puls;
    }

    public void setPuls(String puls) {
        this.puls = puls;
    }

    public String getCheckno() {
        return checkno;
    }

    public void setCheckno(String checkno) {
        this.checkno = checkno;
    }
}
