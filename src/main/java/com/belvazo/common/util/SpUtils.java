/*
 * Opens the SDK's single private SharedPreferences file, which every caller that stores SDK state
 * shares.
 */
package com.belvazo.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("belvazo_sdk", Context.MODE_PRIVATE);
    }
}
