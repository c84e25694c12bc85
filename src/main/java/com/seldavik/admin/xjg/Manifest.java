/*
 * Holds the app's custom JPUSH_MESSAGE permission name as a string constant.
 */
package com.seldavik.admin.xjg;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.seldavik.admin.xjg.permission.JPUSH_MESSAGE";
    }
}
