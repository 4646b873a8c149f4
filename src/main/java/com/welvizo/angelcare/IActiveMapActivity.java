package com.welvizo.angelcare;

import com.welvizo.angelcare.map.ActiveAreaData;

import java.util.ArrayList;

/**
 * Contract for the map views that show active-area markers, covering marker refresh, selection,
 * animation and teardown.
 */
public interface IActiveMapActivity {
	/**
	 * Refresh Active Map query
	 * */
	void refresh();

	/**
	 * Update Maker
	 * 
	 * @param clearmap
	 *            true, refresh map and add markers <br>
	 *            false, only add markers
	 * */
	void refresh(ArrayList<ActiveAreaData> data, boolean clearmap);

	/**
	 * Add Leave Home maker
	 */
	void addLeaveHomeData();

	/**
	 * Update Maker
	 * 
	 * @param clearmap
	 *            true, refresh map and add markers <br>
	 *            false, only add markers
	 */
	void updateMapMarkers(ArrayList<ActiveAreaData> activeAreaDatas, boolean clearmap);

	/**
	 * Add overlay item to map
	 * <p>
	 * this must be call after the foundation of object;
	 * */
	void addAllOverlayItem();

	/**
	 * set Area Maker Listener
	 * */
	void setActiveAreaInterface(ActiveAreaFragment.ActiveAreaInterface listener);

	/**
	 * animate change active point
	 * 
	 * @param position
	 *            index from activity area list
	 * */
	void startCircleAnimate(int position);

	/**
	 * change Map Map Satellite
	 * 
	 * @param isSateliite
	 */
	void changMapSatellite(Boolean isSateliite);

	/**
	 * set selected point
	 * 
	 * @param position
	 *            index of Active area list
	 * @param shoudRecoverOldSelectPoint
	 *            true, will set old selected point back to unselect,
	 * 
	 */
	void showPoint(int position, boolean shoudRecoverOldSelectPoint);

	/**
	 * when Map view destroy, Must Go to Call this method To stop all thread
	 * */
	void stopMap();

	/**
	 * when Map view stop, will stop the map animate
	 * */
	void stop();


	/**
	 * remove callbacks of the registered Handler
	 * */
	void removeAllCallbacks();
}
