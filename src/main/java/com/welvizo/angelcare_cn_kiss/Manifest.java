package com.welvizo.angelcare_cn_kiss;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * C2D_MESSAGE is the permission name made from the app package, used by the GCM receiver to
     * limit who may deliver messages.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.welvizo.angelcare_cn_kiss.permission.C2D_MESSAGE";
// Permissions
        public static final String RECV_GUIDER_CN="com.android.permission.RECV_GUIDER_CN";
    }
}
