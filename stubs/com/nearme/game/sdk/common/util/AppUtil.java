/* Stand-in for OPPO's game-center SDK (not served by any registry): see GameCenterSDK. */
package com.nearme.game.sdk.common.util;

import android.app.Activity;

public class AppUtil {
    /** Finishes the game's activity; the stand-in never ends the process. */
    public static void exitGameProcess(Activity activity) {
        activity.finish();
    }
}
