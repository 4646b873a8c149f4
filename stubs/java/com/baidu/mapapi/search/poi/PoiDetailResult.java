// Stand-in for the Baidu search SDK's PoiDetailResult: the stand-in never makes detail searches,
// so the app only meets this type in its listener.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    private PoiDetailResult() {
    }
}
