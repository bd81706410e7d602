package com.obtetec.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name for cloud-to-device messages, generated from the app manifest.
         */
        public static final String C2D_MESSAGE = "com.zalverel.android.demo.permission.C2D_MESSAGE";
    }
}
