/*
 * Converts coordinates between WGS-84 and BD-09 by way of GCJ-02; only the two public methods are
 * exposed, each chaining two private steps. The GCJ-02 forward step computes polynomial-and-sine
 * offsets around a reference point and scales them by the ellipsoid's radii of curvature at the
 * point's latitude. Its reverse has no closed form, so it repeats the forward step and corrects
 * the guess. The BD-09 steps are a small polar perturbation plus a fixed shift.
 */
package com.welvizo.angelcare.util;

/**
 * 坐标系转换：WGS-84（GPS）、GCJ-02（国测局）与BD-09（百度）。
 * 中国境外不做GCJ-02偏移。
 */
public class MapPositionUtil {

	private static final double pi = Math.PI;
	/**
	 * Pi scaled by 3000/180, used only inside the BD-09 sine and cosine perturbation terms.
	 */
	private static final double x_pi = Math.PI * 3000.0 / 180.0;
	// 克拉索夫斯基椭球
	private static final double a = 6378245.0;
	/**
	 * Squared eccentricity of the same ellipsoid as a.
	 */
	private static final double ee = 0.00669342162296594323;

	public static MapPosition gps84_To_Bd09(double lat, double lon) {
		MapPosition gcj = gps84_To_Gcj02(lat, lon);
		return gcj02_To_Bd09(gcj.getLat(), gcj.getLon());
	}

	public static MapPosition bd09_To_Gps84(double lat, double lon) {
		MapPosition gcj = bd09_To_Gcj02(lat, lon);
		return gcj02_To_Gps84(gcj.getLat(), gcj.getLon());
	}

	private static MapPosition gps84_To_Gcj02(double lat, double lon) {
		if (outOfChina(lat, lon)) {
			return new MapPosition(lat, lon);
		}
		// Offsets are computed relative to 105 east, 35 north: x is the longitude difference, y
		// the latitude difference.
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * pi;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Turns the offsets into degrees: latitude through the meridian radius
		// a(1-ee)/(1-ee·sin²)^1.5, longitude through the parallel radius
		// a/sqrt(1-ee·sin²)·cos(lat).
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		return new MapPosition(lat + dLat, lon + dLon);
	}

	/**
	 * GCJ-02的逆转换没有公式，这里反复修正，误差在厘米以内。
	 */
	private static MapPosition gcj02_To_Gps84(double lat, double lon) {
		double wLat = lat;
		double wLon = lon;
		// Each pass maps the current guess forward and subtracts the overshoot from the guess; the
		// count is fixed at five passes with no convergence test.
		for (int i = 0; i < 5; i++) {
			MapPosition g = gps84_To_Gcj02(wLat, wLon);
			wLat -= g.getLat() - lat;
			wLon -= g.getLon() - lon;
		}
		return new MapPosition(wLat, wLon);
	}

	private static MapPosition gcj02_To_Bd09(double lat, double lon) {
		double x = lon, y = lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		// The perturbed polar point is shifted by 0.006 in latitude and 0.0065 in longitude.
		return new MapPosition(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	private static MapPosition bd09_To_Gcj02(double lat, double lon) {
		// Removes the fixed shift first, then applies the perturbation terms with opposite signs,
		// which only approximately inverts gcj02_To_Bd09.
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		return new MapPosition(z * Math.sin(theta), z * Math.cos(theta));
	}

	private static boolean outOfChina(double lat, double lon) {
		// A rectangular box test; any point outside it is returned unchanged by gps84_To_Gcj02.
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}
}
