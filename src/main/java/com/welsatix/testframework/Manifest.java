/*
 * Holds the app's custom permission and permission-group names as string constants, grouped in
 * nested classes in the style of Android's generated Manifest.
 */
package com.welsatix.testframework;

public final class Manifest {
    public static final class permission {
        public static final String SERVICE_PERMISSION="com.welsatix.yxdr.permission.SERVICE_PERMISSION";
    }
    public static final class permission_group {
        public static final String SERVICE_PERMISSION_GROUP="com.welsatix.yxdr.permission.SERVICE_PERMISSION_GROUP";
    }
}
