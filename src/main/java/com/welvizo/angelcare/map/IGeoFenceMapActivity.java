/*
 * Operations a geofence map screen offers: redraw, switch to satellite view, read, set or clear
 * markers from GeoFenceData.Point lists, select a fence by index, run address search and
 * suggestions, and register callbacks from the fence fragments.
 */
package com.welvizo.angelcare.map;

import com.welvizo.angelcare.GeoFenceCreate;
import com.welvizo.angelcare.WarmSettingGeoFenceFragment;

import java.util.ArrayList;

public interface IGeoFenceMapActivity {
	public boolean refreshMap();

	public void changMapSatellite(Boolean isSatellite);

	public void getMarkers();

	public void setMarkers(ArrayList<GeoFenceData.Point> markerList);

	public void clearMarkers();

	public void setSelectedFenceIndex(int index);

	public void search(String address);

	public void searchSuggest(String address);

	public void setGeoFenceInterface(WarmSettingGeoFenceFragment.GeoFenceInterface in);

	public void setCreateFenceInterface(GeoFenceCreate.CreateFenceInterface in);
}
