/*
 * Lets the user draw a geofence on a Baidu map and find places by address. Taps add points to
 * pointData, and dragging a marker moves its point. Each redraw clears the map, adds one draggable
 * marker per point titled with its list index, and joins the points with a line or a filled
 * polygon. When the map finishes loading, the fence supplied by the CreateFenceInterface host is
 * drawn. Address search tries geocoding first and falls back to a POI search, while suggestions go
 * to the host. onCreateView must run before the other methods, since it creates the map and the
 * search objects.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.welvizo.angelcare.map.GeoFenceData;
import com.welvizo.angelcare.map.IGeoFenceMapActivity;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.List;

public class GeoFenceCreateBaiduMapActivity extends BaseFragment implements
		IGeoFenceMapActivity {

	/**
	 * Holds only the last marker added by the most recent redraw.
	 */
	private Marker marker;

	private GeoCoder GeoCoderSearch;
	private SuggestionSearch mSuggestionSearch;
	private PoiSearch mPoiSearch;

	private View view;
	private final LatLngBounds LatLngBounds = null;
	private BaiduMap mBaiduMap;
	/**
	 * Static, so a host set through any instance is seen by every instance, including listener
	 * callbacks.
	 */
	private static GeoFenceCreate.CreateFenceInterface createFenceInterface = null;
	private GeoFenceData.Data posData = new GeoFenceData.Data();
	private MapView mapView = null;

	/**
	 * One icon shared by every marker overlay.
	 */
	BitmapDescriptor bitmap = BitmapDescriptorFactory
			.fromResource(R.drawable.r);
	private int selectedFenceIndex = 0;

	/**
	 * Ordered fence points. A point's list index is also its marker's title, which the drag
	 * handlers parse back to find the point to move.
	 */
	public ArrayList<GeoFenceData.Point> pointData = new ArrayList<GeoFenceData.Point>();
	@SuppressLint("HandlerLeak")
	private Handler handlerMap = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:
					setMarkers((ArrayList<GeoFenceData.Point>) msg.obj);
					break;
				}
			}
		};
	};

	public GeoFenceCreateBaiduMapActivity() {
	}

	private String getBaiduAddress;
	private String getBaiduCity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Runs before inflation because the inflated layout contains the MapView.
		SDKInitializer.initialize(getActivity()
				.getApplicationContext());
		view = inflater.inflate(R.layout.map_view_baidu_positionrescue,
				container, false);
		mapView = (MapView) view.findViewById(R.id.mapview);
		mBaiduMap = mapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	// The search objects must exist before setSearchListener attaches listeners to them.
	initSearchInstance();
		setSearchListener();
		setBaiduMapListener();
		return view;
	}

	private void initSearchInstance() {
		GeoCoderSearch = GeoCoder.newInstance();
		mSuggestionSearch = SuggestionSearch.newInstance();
		mPoiSearch = PoiSearch.newInstance();
	}

	private void setSearchListener() {
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			// 反地理编码查询结果回调函数
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			}

			// 地理编码查询结果回调函数
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// A network failure shows an alert. A successful geocode centres the map on the
				// location at zoom 14. Any other error retries the same text as a POI search,
				// using the keyWord stored by search.
				if (result.error == SearchResult.ERRORNO.NETWORK_ERROR
						|| result.error == SearchResult.ERRORNO.NETWORK_TIME_OUT)   //如果没网
				{
					showAlert(R.string.alert_no_network);
				} else if (result != null
						&& result.error == SearchResult.ERRORNO.NO_ERROR) {
					MapStatus mMapStatus = new MapStatus.Builder().target(
							result.getLocation()).zoom(14).build();
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
							.newMapStatus(mMapStatus);
					mBaiduMap.setMapStatus(mMapStatusUpdate);
					System.out.println("=====address====="
							+ result.getAddress());
					System.out.println("======= lonlat ======="
							+ result.getLocation().longitude + ", "
							+ result.getLocation().latitude);
				}
				

				else {
					searchPoi(keyWord);
				}
			}

		};
		OnGetSuggestionResultListener mSugListener = new OnGetSuggestionResultListener() {
			@Override
			public void onGetSuggestionResult(SuggestionResult res) {

				// Keeps only suggestions that have coordinates. If none do, or there are no
				// suggestions, the host gets null rather than an empty list. Example: of three
				// suggestions where one lacks pt, the host receives two.
				List<SuggestionResult.SuggestionInfo> infos = null;
				if (res.getAllSuggestions() != null) {
					for (int i = 0; i < res.getAllSuggestions().size(); i++) {
						System.out.println("city = "
								+ res.getAllSuggestions().get(i).city
								+ "district = "
								+ res.getAllSuggestions().get(i).district
								+ "key = " + res.getAllSuggestions().get(i).key);
						if (res.getAllSuggestions().get(i).pt == null) {							
							System.out.println("地址空的");
						} else {
							if (infos == null)
								infos = new ArrayList<SuggestionResult.SuggestionInfo>();
							infos.add(res.getAllSuggestions().get(i));
							System.out.println("地址="
									+ res.getAllSuggestions().get(i).pt.longitude
									+ ","
									+ res.getAllSuggestions().get(i).pt.latitude);
						}
					}
				}
				if (createFenceInterface != null)
					createFenceInterface.updateSuggest(infos);
			}
		};
		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
			public void onGetPoiResult(PoiResult result) {
				// A network failure shows an alert, and not-found or any other unmatched case
				// shows the not-found alert. Otherwise the map centres on the first POI at zoom
				// 14; searchPoi asks for a single result.
				if (result.error == SearchResult.ERRORNO.NETWORK_ERROR
						|| result.error == SearchResult.ERRORNO.NETWORK_TIME_OUT) {
					showAlert(R.string.alert_no_network);
				} else if (result == null
						|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					showAlert(R.string.alert_address_search_not_found);
				} else if (result.error == SearchResult.ERRORNO.NO_ERROR
						&& result.getAllPoi() != null) {
					MapStatus mMapStatus = new MapStatus.Builder().target(
							 result.getAllPoi().get(0).location).zoom(14).build();
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
							.newMapStatus(mMapStatus);
					mBaiduMap.setMapStatus(mMapStatusUpdate);
				} else {
					showAlert(R.string.alert_address_search_not_found);
				}
			}

			public void onGetPoiDetailResult(PoiDetailResult result) {
			}
		};
		mSuggestionSearch.setOnGetSuggestionResultListener(mSugListener);
		GeoCoderSearch.setOnGetGeoCodeResultListener(listener);

		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
	}

	private void setBaiduMapListener() {
		BaiduMap.OnMapLoadedCallback setOnMapLoaded = new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				System.out.println("地圖加載完畢");
				// The stored fence is drawn only once the map reports it has loaded.
				refreshMap();
			}
		};

		BaiduMap.OnMapClickListener setOnMapClick = new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				System.out.println("point.latitude..." + point.latitude);
				// Each tap appends a point at the end and redraws, so the outline connects points
				// in tap order.
				GeoFenceData.Point pointA = new GeoFenceData.Point();
				pointA.lat(point.latitude);
				pointA.lng(point.longitude);
				pointData.add(pointA);
				setClickMarkers(pointData);

			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

		};

		BaiduMap.OnMarkerDragListener setOnMarkerDrag = new BaiduMap.OnMarkerDragListener() {
			public void onMarkerDrag(Marker marker) {
				// Start, move and end of a drag all do the same thing. They write the marker's
				// position into the point whose index is the marker title, then redraw.
				reseatMarkers(pointData, Integer.valueOf(marker.getTitle()),
						marker.getPosition().latitude, marker.getPosition().longitude);
				// 拖动中
			}

			public void onMarkerDragEnd(Marker marker) {
				reseatMarkers(pointData, Integer.valueOf(marker.getTitle()),
						marker.getPosition().latitude, marker.getPosition().longitude);
				// 拖动结束
			}

			public void onMarkerDragStart(Marker marker) {
				reseatMarkers(pointData, Integer.valueOf(marker.getTitle()),
						marker.getPosition().latitude, marker.getPosition().longitude);
				// 开始拖动
			}
		};

		mBaiduMap.setOnMapClickListener(setOnMapClick);
		mBaiduMap.setOnMarkerDragListener(setOnMarkerDrag);
		mBaiduMap.setOnMapLoadedCallback(setOnMapLoaded);
	}

	LatLng getPoint = null;

	public void onStart() {
		super.onStart();

	}

	public void onDestroy() {
		// The map view is destroyed before the superclass; the search objects are released
		// afterwards.
		mapView.onDestroy();
		super.onDestroy();
		GeoCoderSearch.destroy();
		mSuggestionSearch.destroy();
		mPoiSearch.destroy();
	}

	@Override
	public void setGeoFenceInterface(WarmSettingGeoFenceFragment.GeoFenceInterface tc) {

	}

	@Override
	public void setCreateFenceInterface(GeoFenceCreate.CreateFenceInterface tc) {
		createFenceInterface = tc;
	}

	@Override
	public boolean refreshMap() {
		// Returns true only when the host supplies a fence. The points are drawn immediately and
		// again 500 ms later through handlerMap. The drawn list then becomes pointData, so later
		// taps and drags edit that list.
		boolean flg = false;
		if (createFenceInterface != null) {
			posData = createFenceInterface.getGeoFence();
			if (posData != null) {
				flg = true;
				handlerMap.sendMessageDelayed(
						handlerMap.obtainMessage(0, posData.getPoints()), 500);
				setMarkers(posData.getPoints());

			}
		}
		return flg;
	}

	@Override
	public void changMapSatellite(Boolean SatelliteStatus) {

	}

	/**
	 * Makes data the current point list and always draws a polygon, even for one or two points.
	 * The map is centred on the average of the points without changing zoom.
	 */
	public void setMarkers(ArrayList<GeoFenceData.Point> data) {
		pointData = data;
		mBaiduMap.clear();
		List<LatLng> pts = new ArrayList<LatLng>();
		double addLatPoint = 0;
		double addLngPoint = 0;
		for (int i = 0; i < data.size(); i++) {
			getPoint = new LatLng(data.get(i).lat(), data.get(i).lng());
			pts.add(getPoint);
			addLatPoint += data.get(i).lat();
			addLngPoint += data.get(i).lng();
			OverlayOptions option = new MarkerOptions().position(getPoint)
					.title(String.valueOf(i)).icon(bitmap).zIndex(17)
					.draggable(true); // 在地图上添加Marker，并显示
			marker = (Marker) mBaiduMap.addOverlay(option);
			
		}
		addLatPoint = addLatPoint / data.size();
		addLngPoint = addLngPoint / data.size();
		// Plain average of the coordinates. Example: (22.0, 114.0) and (22.2, 114.2) give a centre
		// of (22.1, 114.1).
		LatLng setCenter = new LatLng((double) addLatPoint,(double)addLngPoint);
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(new com.baidu.mapapi.map.MapStatus.Builder()
						.target(setCenter)
						.build());
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		OverlayOptions mOverlayOptions = new PolygonOptions().points(pts)
				.stroke(new Stroke(5, 0xAA5B9DFF))
				.fillColor(0xAADDE5FF);

		mBaiduMap.addOverlay(mOverlayOptions);
	}

	/**
	 * Redraws after a tap without recentring. One point shows only its marker, two get a line, and
	 * three or more get a filled polygon. Any exception is printed and swallowed.
	 */
	public void setClickMarkers(ArrayList<GeoFenceData.Point> data) {
		try {
			pointData = data;
			mBaiduMap.clear();
			List<LatLng> pts = new ArrayList<LatLng>();
			for (int i = 0; i < data.size(); i++) {
				getPoint = new LatLng(data.get(i).lat(), data.get(i).lng());
				pts.add(getPoint);
				OverlayOptions option = new MarkerOptions().position(getPoint)
						.icon(bitmap).title(String.valueOf(i)).zIndex(17)
						.draggable(true); // 在地图上添加Marker，并显示
				marker = (Marker) mBaiduMap.addOverlay(option);
			}
			// Two points can only form a segment, so a line is drawn instead of a polygon.
			if (data.size() == 2) {
				OverlayOptions ooPolyline = new PolylineOptions().points(pts)
						.width(5).color(0xAA5B9DFF);
				mBaiduMap.addOverlay(ooPolyline);
				return;

			} else if (data.size() > 2) {
				OverlayOptions mOverlayOptions = new PolygonOptions()
						.points(pts).stroke(new Stroke(5, 0xAA5B9DFF))
						.fillColor(0xAADDE5FF);

				mBaiduMap.addOverlay(mOverlayOptions);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Overwrites the point at index MarkerTitle with the new coordinates, then redraws as
	 * setClickMarkers does. There is no try/catch, so an index outside data throws from
	 * ArrayList.get.
	 */
	public void reseatMarkers(ArrayList<GeoFenceData.Point> data, int MarkerTitle,
			double MarkerLat, double MarkerLng) {
		pointData = data;
		mBaiduMap.clear();
		List<LatLng> pts = new ArrayList<LatLng>();

		data.get(MarkerTitle).lat(MarkerLat);
		data.get(MarkerTitle).lng(MarkerLng);
		for (int i = 0; i < data.size(); i++) {
			getPoint = new LatLng(data.get(i).lat(), data.get(i).lng());
			pts.add(getPoint);
			OverlayOptions option = new MarkerOptions().position(getPoint)
					.title(String.valueOf(i)).icon(bitmap).zIndex(17)
					.draggable(true); // 在地图上添加Marker，并显示
			marker = (Marker) mBaiduMap.addOverlay(option);
		}
		if (data.size() == 2) {
			OverlayOptions ooPolyline = new PolylineOptions().points(pts)
					.width(5).color(0xAA5B9DFF);
			mBaiduMap.addOverlay(ooPolyline);

		} else if (data.size() > 2) {
			OverlayOptions mOverlayOptions = new PolygonOptions().points(pts)
					.stroke(new Stroke(5, 0xAA5B9DFF)).fillColor(0xAADDE5FF);
			mBaiduMap.addOverlay(mOverlayOptions);

		}

	}

	public void setSelectedFenceIndex(int index) {
		selectedFenceIndex = index;
	}

	/**
	 * Empties the shared pointData list itself, not just the overlays.
	 */
	public void clearMarkers() {
		pointData.clear();
		mBaiduMap.clear();

	}

	/**
	 * Joins the points' string forms with commas, with no trailing comma, and sends the result to
	 * the host. Example: three points give "p0,p1,p2". The host must be set before this call.
	 */
	public void getMarkers() {
		String markers = "";
		for (int i = 0; i < pointData.size(); i++) {
			if (i == pointData.size() - 1)
				markers += pointData.get(i);
			else
				markers += pointData.get(i) + ",";
		}
		createFenceInterface.reportMarkers(markers);
	}

	/**
	 * Kept so that a failed geocode can retry the same text as a POI search.
	 */
	private String keyWord;

	@Override
	 public void search(String keyWord) {
		 this.keyWord=keyWord;
		 if (GeoCoderSearch==null)
			 GeoCoderSearch = GeoCoder.newInstance();
		 GeoCoderSearch.geocode(new GeoCodeOption().city(
		 "").address(keyWord)); 
		 }

	 /**
	  * Zooms to 17, closer than the level 14 used for search results.
	  */
	 public void moveToPoint(LatLng latlng){		
		 MapStatus mMapStatus = new MapStatus.Builder().target(
		 latlng).zoom(17).build();
		 MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
		 .newMapStatus(mMapStatus);
		 mBaiduMap.setMapStatus(mMapStatusUpdate);	
	 }
	
	/**
	 * Requests the first page with a capacity of one, so at most one POI comes back to the POI
	 * listener.
	 */
	public void searchPoi(final String keyWord){		 
		mPoiSearch.searchInCity((new PoiCitySearchOption())
	            .city("")
	            .keyword(keyWord)
	            .pageNum(0)
	            .pageCapacity(1));
	}
	 
	/**
	 * Results reach the host through updateSuggest in the suggestion listener.
	 */
	public void searchSuggest(String keyWord) {
		if (mSuggestionSearch==null)
			mSuggestionSearch = SuggestionSearch.newInstance();
			mSuggestionSearch.requestSuggestion(new SuggestionSearchOption()
					.keyword(keyWord).city(""));
	}
}
