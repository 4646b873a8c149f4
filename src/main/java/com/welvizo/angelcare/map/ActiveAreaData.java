/*
 * Holds one point's values in plain mutable fields with getters and setters; nothing is checked or
 * derived except the null guard on the address.
 */
package com.welvizo.angelcare.map;

/**
 * One point of the active area list. -1 marks "no value" for radius, time, electricity and
 * location type; the address is "" when there is none.
 */
public class ActiveAreaData {
	/**
	 * Starts at 0 and has no -1 "no value" marker, unlike the fields below it.
	 */
	private int index = 0;
	private int radius = -1;
	private long timeMill = -1;
	private int electricity = -1;
	private int locationType = -1;
	private String address = "";
	/**
	 * The coordinates default to 0.0 and have no marker, so a point that was never given a
	 * position reads as 0.0, 0.0.
	 */
	private double longitude = 0.0;
	private double latitude = 0.0;

	public ActiveAreaData() {
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public long getTimeMill() {
		return timeMill;
	}

	public void setTimeMill(long timeMill) {
		this.timeMill = timeMill;
	}

	public int getElectricity() {
		return electricity;
	}

	public void setElectricity(int electricity) {
		this.electricity = electricity;
	}

	public int getLocationType() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		// Null is stored as "", and the field also starts as "", so getAddress never returns null.
		this.address = address == null ? "" : address;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
