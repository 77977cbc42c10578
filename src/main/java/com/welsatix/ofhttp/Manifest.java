/*
 * Holds string constants naming one custom permission group and one custom permission, each in its
 * own nested class.
 */
package com.welsatix.ofhttp;

public final class Manifest {
    public static final class permission_group {
        public static final String SERVICE_PERMISSION_GROUP = "com.welsatix.yxdr.permission.SERVICE_PERMISSION_GROUP";
    }
    
    public static final class permission {
        public static final String SERVICE_PERMISSION = "com.welsatix.yxdr.permission.SERVICE_PERMISSION";
    }
}
