package com.welvizo.angelcare.newsinfo;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A news list reply: status, msg and the news items (Data). The list is never null.
 */
public class newsInfoStruct {
    /**
     * Unlike the fields of Data, msg and status are stored as given, null included.
     */
    String msg = "";
    String status = "";
    /**
     * Replaced only by a non-null list, so getData never returns null.
     */
    List<Data> Data = new ArrayList<Data>();

    public newsInfoStruct(String msg, String status, List<Data> data) {
        this.msg = msg;
        this.status = status;
        if (data != null) {
            // The caller's list itself is kept, so later changes to it show here.
            this.Data = data;
        }
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public List<Data> getData() {
        return Data;
    }

    /**
     * One news item. The picture is downloaded later from url and kept in pic; url is "" when the
     * item has none.
     */
    public static class Data {
        private String name = "";
        private String startTime = "";
        private String endTime = "";
        private String detail = "";
        private String url = "";
        /**
         * null until setPic is called, and the only field of Data that can be null.
         */
        private Bitmap pic = null;

        public Data(String name, String startTime, String endTime, String detail, String url) {
            // null arguments become "", so the string getters never return null.
            this.name = name == null ? "" : name;
            this.startTime = startTime == null ? "" : startTime;
            this.endTime = endTime == null ? "" : endTime;
            this.detail = detail == null ? "" : detail;
            this.url = url == null ? "" : url;
        }

        public String getName() {
            return name;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getDetail() {
            return detail;
        }

        public String getUrl() {
            return url;
        }

        public Bitmap getPic() {
            return pic;
        }

        public void setPic(Bitmap pic) {
            this.pic = pic;
        }
    }
}
