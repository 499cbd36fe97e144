/*
 * Logging facade whose d, i and e methods have empty bodies, so every call discards its arguments.
 */
package com.belbelia.gallery.utils;

public class LogUtil {

    private static final String TAG = "Minato_";

    public static void d(String TAG_FRAMENT, String message) {
    }

    public static void i(String TAG_FRAMENT, String message) {
    }

    public static void e(String TAG_FRAMENT, String message) {
    }
}
