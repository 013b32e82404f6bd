/*
 * Writes a message to the Android log under a fixed tag.
 */
package com.belvazo.msdk;

import android.util.Log;

public class BelvaZoCore {
    public static void sendLog(String msg) {
        Log.i("BelvaZoCore", msg);
    }
}
