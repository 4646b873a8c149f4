/*
 * Holds one history response (msg, status, From, To and a list of Data entries). The constructors
 * copy each value into a public field and also into a string-keyed map that get and getString
 * read. The Data fields are shared by several record kinds: the adapter reads datatime_or_end_time
 * as an SOS or fall time, longitude_or_start_time and latitude_or_duration as call start and
 * duration, and createTime for activity rows. The put methods write only the map, so after a put
 * the field and the map entry for the same value can differ.
 */
package com.welvizo.angelcare.struct.historyrecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SosDataStruct {
    String msg;
    String status;
    String From;
    String To;
    /**
     * The empty list is replaced by whatever the constructor receives, null included.
     */
    List<Data> Data = new ArrayList<Data>();
    private HashMap<String, Object> map = new HashMap<String, Object>();

    /**
     * Each argument goes both to its field and to the map, under the keys "msg", "status", "From",
     * "To" and "Data".
     */
    public SosDataStruct(String msg, String status, String from, String to, List<Data> data) {
        super();
        this.msg = msg;
        map.put("msg", msg);
        this.status = status;
        map.put("status", status);
        this.From = from;
        map.put("From", from);
        this.To = to;
        map.put("To", to);
        this.Data = data;
        map.put("Data", data);

    }

    /**
     * An absent key returns null. A key whose value is not a List, such as "msg", throws
     * ClassCastException.
     */
    public List<?> getList(String key) {
        return (List<?>) map.get(key);
    }

    /**
     * An absent key, or a key stored with a null value, throws NullPointerException because
     * toString is called on the map value.
     */
    public String getString(String key) {
        return map.get(key).toString();
    }

    /**
     * Only the map changes. The matching field, for example msg for key "msg", keeps its old
     * value.
     */
    public void putString(String key, String value) {
        map.put(key, value);
    }


    /**
     * The no-argument constructor leaves every field as "" and the map empty, so get() on such an
     * entry throws for any key that was never put.
     */
    public static class Data {

        public String longitude_or_start_time = "";
        public String latitude_or_duration = "";
        public String WiFilongitude_or_start_time = "";
        public String WiFilatitude_or_duration = "";
        public String _points = "";
        public String place_or_datatime = "";
        public String datatime_or_end_time = "";
        public String note = "";
        public String station_radius = "";
        public String location_type = "";
        public String createTime = "";
        private HashMap<String, Object> map = new HashMap<String, Object>();

        public Data() {
        }

        /**
         * Map keys do not always match field names. gpsLongitude is stored in
         * longitude_or_start_time but under the key "longitude", and place is stored in
         * place_or_datatime under "place".
         */
        public Data(String gpsLongitude, String gpsLatitude, String wifiLongitude, String wifiLatitude, String _points,
                    String place, String datatime_or_end_time, String note, String station_radius, String location_type, String createTime) {
            super();
            this.longitude_or_start_time = gpsLongitude;
            map.put("longitude", gpsLongitude);
            this.latitude_or_duration = gpsLatitude;
            map.put("latitude", gpsLatitude);
            this.WiFilongitude_or_start_time = wifiLongitude;
            map.put("WifiLongitude", wifiLongitude);
            this.WiFilatitude_or_duration = wifiLatitude;
            map.put("WifiLatitude", wifiLatitude);
            this._points = _points;
            map.put("_points", _points);
            this.place_or_datatime = place;
            map.put("place", place);
            this.datatime_or_end_time = datatime_or_end_time;
            map.put("datatime_or_end_time", datatime_or_end_time);
            this.note = note;
            map.put("note", note);
            this.station_radius = station_radius;
            map.put("station_radius", station_radius);
            this.location_type = location_type;
            map.put("location_type", location_type);
            this.createTime = createTime;
            map.put("createTime", createTime);
        }

        /**
         * The second toString returns the same String again, so this behaves like getString,
         * including the throw on a missing key.
         */
        public String get(String key) {
            return map.get(key).toString().toString();
        }

        public void put(String key, String value) {
            map.put(key, value);
        }
    }

    public static class GeofenceData {
        public String Gpslongitude_or_start_time = "";
        public String Gpslatitude_or_duration = "";
        public String Wifilongitude_or_start_time = "";
        public String Wifilatitude_or_duration = "";
        public String imei = "";
        public String datatime = "";
        public String location_typ = "";
        private HashMap<String, Object> map = new HashMap<String, Object>();

        public GeofenceData() {
        }
        /**
         * The note argument goes into imei and station_radius into datatime, while the map keys
         * stay "note" and "station_radius". location_typ keeps its "" default.
         */
        public GeofenceData(String gpsLongitude, String gpsLatitude, String wifiLongitude, String wifiLatitude, String note,
                            String station_radius) {
            super();
            this.Gpslongitude_or_start_time = gpsLongitude;
            map.put("GpsLongitude", gpsLongitude);
            this.Gpslatitude_or_duration = gpsLatitude;
            map.put("GpsLatitude", gpsLatitude);
            this.Wifilongitude_or_start_time = wifiLongitude;
            map.put("WifiLongitude", wifiLongitude);
            this.Wifilatitude_or_duration = wifiLatitude;
            map.put("WifiLatitude", wifiLatitude);
            this.imei = note;
            map.put("note", note);
            this.datatime= station_radius;
            map.put("station_radius",station_radius);

        }
        /**
         * Reads only the map, so a key set through a field assignment alone is not found and
         * throws.
         */
        public String get(String key) {
            return map.get(key).toString().toString();
        }

        public void put(String key, String value) {
            map.put(key, value);
        }
    }

}
