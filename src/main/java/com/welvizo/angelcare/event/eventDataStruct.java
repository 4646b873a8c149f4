package com.welvizo.angelcare.event;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Holder of one reminder or picked time (Data). Dates and times are kept as the server's strings.
 */
public class eventDataStruct {

    /**
     * One reminder: medicine (event_type 1, hour/min and the weekdays week1..week7 as "1"/"0",
     * week1 is Sunday) or revisit (event_type 2, a full date and time). Pickers also use it to
     * carry a preset time.
     */
    public static class Data implements Serializable {
        /**
         * Fixed at 1 so serialized Data stays readable as long as its fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        /**
         * "0" means the day is off. Local week1 is Sunday, while the server's week1 is Monday, so
         * ApiHandler.updateMedicRemind shifts the days.
         */
        public String week1 = "0";
        public String week2 = "0";
        public String week3 = "0";
        public String week4 = "0";
        public String week5 = "0";
        public String week6 = "0";
        public String week7 = "0";
        public boolean on_off = false;
        /**
         * Stays 0 until set, which is neither medicine (1) nor revisit (2).
         */
        public int event_type = 0;

        private String team = "";
        private int sid = 0;
        /**
         * An empty string makes getSec keep the current value of that field.
         */
        private String year = "";
        private String mon = "";
        private String day = "";
        private String hour = "";
        private String min = "";

        public Data() {
        }

        public String getTeam() {
            return team;
        }

        public void setTeam(String team) {
            this.team = team;
        }

        public int getsid() {
            return sid;
        }

        public void setsid(int sid) {
            this.sid = sid;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        /**
         * Month, 1 based.
         */
        public String getMon() {
            return mon;
        }

        public void setMon(String mon) {
            this.mon = mon;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getHour() {
            return hour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public String getMin() {
            return min;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public boolean isOn_off() {
            return on_off;
        }

        public void setOn_off(boolean on_off) {
            this.on_off = on_off;
        }

        public void setEvent_type(int event_type) {
            this.event_type = event_type;
        }

        public void setWeek1(String week1) {
            this.week1 = week1;
        }

        public void setWeek2(String week2) {
            this.week2 = week2;
        }

        public void setWeek3(String week3) {
            this.week3 = week3;
        }

        public void setWeek4(String week4) {
            this.week4 = week4;
        }

        public void setWeek5(String week5) {
            this.week5 = week5;
        }

        public void setWeek6(String week6) {
            this.week6 = week6;
        }

        public void setWeek7(String week7) {
            this.week7 = week7;
        }

        /**
         * The time in epoch milliseconds (local zone) of year/mon/day hour:min. A field that is
         * blank or not a number keeps the current value of now, so a new Data gives now and one
         * with only hour and min gives today at that time.
         */
        public Long getSec() {
            // The calendar starts at now in the default zone, and each parsed field then overrides
            // its part.
            Calendar cal = Calendar.getInstance();
            set(cal, Calendar.YEAR, year, 0);
            set(cal, Calendar.MONTH, mon, -1);
            set(cal, Calendar.DAY_OF_MONTH, day, 0);
            boolean hasTime = set(cal, Calendar.HOUR_OF_DAY, hour, 0);
            // set() comes first in the || so the minute is still parsed when the hour already
            // succeeded.
            hasTime = set(cal, Calendar.MINUTE, min, 0) || hasTime;
            // Without an hour or minute the current seconds remain, so a new Data gives now to the
            // millisecond.
            if (hasTime) {
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
            }
            return cal.getTimeInMillis();
        }

        /**
         * Any failure, a null value included, leaves the field unchanged and returns false.
         * Calendar is lenient, so out-of-range numbers roll over: mon "13" gives January of the
         * next year.
         */
        private static boolean set(Calendar cal, int field, String value, int offset) {
            try {
                cal.set(field, Integer.parseInt(value.trim()) + offset);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
