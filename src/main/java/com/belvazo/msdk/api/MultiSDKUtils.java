/*
 * Reads SDK settings from the multiconfig properties asset, and the stored refer from
 * SharedPreferences. Every getter opens and parses the asset again, so there is no cache to
 * refresh after it changes.
 */
package com.belvazo.msdk.api;

import android.content.Context;
import android.widget.Toast;

import com.belvazo.common.util.SpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MultiSDKUtils {

    /** Loads the properties asset with this name; a missing asset gives empty properties. */
    public static Properties readPropertites(Context context, String name) {
        Properties properties = new Properties();
        // try-with-resources closes the asset stream whether or not loading succeeds.
        try (InputStream in = context.getAssets().open(name)) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

    public static String getGID(Context context) {
        return readPropertites(context, "multiconfig").getProperty("gid");
    }

    public static String getPID(Context context) {
        return readPropertites(context, "multiconfig").getProperty("pid");
    }

    /** The refer set last, or the multiconfig's until one is set. */
    public static String getRefer(Context context) {
        // The multiconfig default is read on every call, even when a stored refer exists and takes
        // precedence.
        return SpUtils.get(context).getString("refer", readPropertites(context, "multiconfig").getProperty("refer"));
    }

    public static void setRefer(Context context, String refer) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so an
        // immediate getRefer already sees the new value.
        SpUtils.get(context).edit().putString("refer", refer).apply();
    }

    public static void showTips(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
