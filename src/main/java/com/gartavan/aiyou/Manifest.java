/*
 * Holds the custom permission name JPUSH_MESSAGE as a compile-time string constant.
 */
package com.gartavan.aiyou;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.gartavan.aiyou.permission.JPUSH_MESSAGE";
    }
}
