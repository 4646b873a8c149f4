// Stand-in for the Baidu search SDK's SuggestionSearch: answers, later on the main looper, with
// three suggestions built from the keyword ("k", "k 1", "k 2"), each placed by TextPlaces; an
// empty keyword gets no suggestions.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.TextPlaces;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private volatile OnGetSuggestionResultListener listener;
    private volatile boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        final String keyword = option.keyword == null ? "" : option.keyword.trim();
        final String city = option.city == null ? "" : option.city;
        TextPlaces.post(new Runnable() {
            public void run() {
                OnGetSuggestionResultListener l = listener;
                if (l == null || destroyed) {
                    return;
                }
                List<SuggestionResult.SuggestionInfo> infos = null;
                if (keyword.length() > 0) {
                    infos = new ArrayList<SuggestionResult.SuggestionInfo>();
                    for (int i = 0; i < 3; i++) {
                        SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                        info.key = i == 0 ? keyword : keyword + " " + i;
                        // The city only echoes the request and the district is always empty here;
                        // the Baidu SDK fills both from each place it finds.
                        info.city = city;
                        info.district = "";
                        info.pt = TextPlaces.place(info.key);
                        infos.add(info);
                    }
                }
                SuggestionResult result = new SuggestionResult(infos);
                if (infos == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }
                l.onGetSuggestionResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
