/*
 * A latitude/longitude pair fixed at construction; toString joins them as "lat,lon" without a
 * space.
 */
package com.welvizo.angelcare.util;

/**
 * 一个经纬度坐标点。
 */
public class MapPosition {

	private double lat;
	private double lon;

	public MapPosition(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	@Override
	public String toString() {
		return lat + "," + lon;
	}
}
