// Stand-in for the Baidu map SDK's SDKInitializer: the real one loads native code and checks the
// API key; here the map needs nothing started, so it only keeps the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
