/* Stand-in for OPPO's game-center SDK (not served by any registry): see GameCenterSDK. */
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
