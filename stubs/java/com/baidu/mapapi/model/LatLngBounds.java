// Stand-in for the Baidu map SDK's LatLngBounds: the app only declares a field of this type.
package com.baidu.mapapi.model;

public final class LatLngBounds {
    private LatLngBounds() {
    }
}
