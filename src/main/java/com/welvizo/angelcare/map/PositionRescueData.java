/*
 * Carries one rescue position in plain mutable fields. The station fix and the GPS fix sit side by
 * side, each with its own longitude, latitude and radius, so a reader can use either one. Nothing
 * is parsed, compared or checked here.
 */
package com.welvizo.angelcare.map;

/**
 * The last rescue position of a watch: the cell station fix, the GPS fix and the event data.
 * Coordinates are kept as the server's strings and are "" when absent.
 */
public class PositionRescueData {
	private String stationLongitude = "";
	private String stationLatitude = "";
	/**
	 * The radii start at 0, not -1, so an absent radius reads as 0.
	 */
	private int stationRadius = 0;
	private String gpsLongitude = "";
	private String gpsLatitude = "";
	private int gpsRadius = 0;
	/**
	 * type is a string and locationType is an int; nothing here ties one to the other.
	 */
	private String type = "";
	/**
	 * Unlike the radii, locationType uses -1 as its unset value.
	 */
	private int locationType = -1;
	private String name = "";
	private String address = "";
	private String event = "";
	/**
	 * Two time stamps are kept, one from the watch and one from the server. Both start at 0.
	 */
	private long watchTimeMill = 0;
	private long serverTimeMill = 0;

	public String getStationLongitude() {
		return stationLongitude;
	}

	public void setStationLongitude(String stationLongitude) {
		// The string setters store the value exactly as given, with no null guard, so a null
		// argument replaces the default "" and the getter then returns null.
		this.stationLongitude = stationLongitude;
	}

	public String getStationLatitude() {
		return stationLatitude;
	}

	public void setStationLatitude(String stationLatitude) {
		this.stationLatitude = stationLatitude;
	}

	public int getStationRadius() {
		return stationRadius;
	}

	public void setStationRadius(int stationRadius) {
		this.stationRadius = stationRadius;
	}

	public String getGpsLongitude() {
		return gpsLongitude;
	}

	public void setGpsLongitude(String gpsLongitude) {
		this.gpsLongitude = gpsLongitude;
	}

	public String getGpsLatitude() {
		return gpsLatitude;
	}

	public void setGpsLatitude(String gpsLatitude) {
		this.gpsLatitude = gpsLatitude;
	}

	public int getGpsRadius() {
		return gpsRadius;
	}

	public void setGpsRadius(int gpsRadius) {
		this.gpsRadius = gpsRadius;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLocationType() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public long getWatchTimeMill() {
		return watchTimeMill;
	}

	public void setWatchTimeMill(long watchTimeMill) {
		this.watchTimeMill = watchTimeMill;
	}

	public long getServerTimeMill() {
		return serverTimeMill;
	}

	public void setServerTimeMill(long serverTimeMill) {
		this.serverTimeMill = serverTimeMill;
	}
}
