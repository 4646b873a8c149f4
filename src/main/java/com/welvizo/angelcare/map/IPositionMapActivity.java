/*
 * Operations a position map screen offers: redraw, switch to satellite view, and register a
 * rescue-fragment callback.
 */
package com.welvizo.angelcare.map;

import com.welvizo.angelcare.PositionRescueFragment;

public interface IPositionMapActivity{
	public boolean refreshMap();

	public void setPositionRescueInterface(PositionRescueFragment.PositionRescueInterface in);

	public void changMapSatellite(Boolean isSatellite);

	
}
