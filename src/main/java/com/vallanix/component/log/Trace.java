/*
 * Static d and i pass the tag and message unchanged to android.util.Log at debug and info level.
 */
package com.vallanix.component.log;

import android.util.Log;

/**
 * Log lines of the components, handed on to android.util.Log.
 */
public class Trace {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
