/* Stand-in for OPPO's game-center SDK (not served by any registry): see GameCenterSDK. */
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String resultMsg);

    void onFailure(String resultMsg, int resultCode);
}
