// Stand-in for the Baidu map SDK's MapPoi: a point of interest on the base map. The stand-in map
// has no base-map POIs, so the app only meets this type in listener signatures.
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
