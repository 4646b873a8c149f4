// Stand-in for the Baidu search SDK's PoiSearch: answers a city search, later on the main looper,
// with one page of places built from the keyword ("k", "k 1", ... by absolute index), each placed
// by TextPlaces; an empty keyword finds nothing.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.TextPlaces;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private volatile OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final String keyword = option.keyword == null ? "" : option.keyword.trim();
        final int first = option.pageNum * option.pageCapacity, count = option.pageCapacity;
        TextPlaces.post(new Runnable() {
            public void run() {
                OnGetPoiSearchResultListener l = listener;
                if (l == null) {
                    return;
                }
                List<PoiInfo> pois = null;
                if (keyword.length() > 0 && count > 0) {
                    pois = new ArrayList<PoiInfo>();
                    for (int i = first; i < first + count; i++) {
                        PoiInfo info = new PoiInfo();
                        info.location = TextPlaces.place(i == 0 ? keyword : keyword + " " + i);
                        pois.add(info);
                    }
                }
                PoiResult result = new PoiResult(pois);
                if (pois == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }
                l.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
