/*
 * Contract a host uses to set and read a leave-home address and its radius.
 */
package com.welvizo.angelcare.map;

public interface MapLeaveHomeInterface {
	public void setAddressAndRange(String address, int range);

	public double[] getLongitudeAndLatitude();

	public String getAddress();

	public int getRange();
}
