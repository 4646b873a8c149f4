// Stand-in for the Baidu search SDK's SearchResult: the base of search results, with its error.
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * The SDK's ERRORNO has more values than these four.
     */
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR, NETWORK_TIME_OUT }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
