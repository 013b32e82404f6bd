/*
 * Stand-in for OPPO's game-center SDK, a sign-in and billing service that no registry serves.
 * It signs a player in with a token and ssoid made for each login, and answers every payment
 * unpaid unless a test's own call sets paid. Callbacks run at once, on the caller's thread.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterSDK {
    /** This stand-in's own version code. */
    private static final int VERSION_CODE = 1;
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The app key given to init. */
    public static String appKey;
    /** Set only by a test's own call: payments succeed. */
    public static boolean paid;
    /** Set only by a test's own call: the next login fails. */
    public static boolean failNextLogin;
    public static PayInfo lastPayInfo;
    public static ReportUserGameInfoParam lastReport;
    public static boolean gameCenterLaunched;
    private String token;
    private String ssoid;

    public static void init(String appKey, Context context) {
        GameCenterSDK.appKey = appKey;
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    /** Whether the game was started from the game center, which marks its launch intent. */
    public static boolean isFromGameCenter(Context context, Intent intent) {
        return intent != null && intent.getBooleanExtra("from_game_center", false);
    }

    public void getNewestVersionCode(ApiCallback callback) {
        callback.onSuccess(String.valueOf(VERSION_CODE));
    }

    public void doLogin(Context context, ApiCallback callback) {
        if (failNextLogin) {
            failNextLogin = false;
            token = null;
            callback.onFailure("login canceled", 1004);
            return;
        }
        token = UUID.randomUUID().toString().replace("-", "");
        ssoid = String.valueOf(100000000L + RANDOM.nextInt(Integer.MAX_VALUE));
        callback.onSuccess("login success");
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (token == null) {
            callback.onFailure("not logged in", 1001);
            return;
        }
        try {
            callback.onSuccess(new JSONObject().put("token", token).put("ssoid", ssoid).toString());
        } catch (JSONException e) {
            callback.onFailure(e.getMessage(), 1001);
        }
    }

    /** The signed-in player's info, with the advertising id of the campaign the player came from. */
    public void doGetUserInfo(ReqUserInfoParam param, ApiCallback callback) {
        if (token == null || !token.equals(param.token) || !ssoid.equals(param.ssoid)) {
            callback.onFailure("token invalid", 1002);
            return;
        }
        try {
            callback.onSuccess(new JSONObject().put("ssoid", ssoid).put("userName", "player" + ssoid)
                    .put("adId", Integer.parseInt(ssoid.substring(ssoid.length() - 4))).toString());
        } catch (JSONException e) {
            callback.onFailure(e.getMessage(), 1002);
        }
    }

    public void doPay(Context context, PayInfo payInfo, ApiCallback callback) {
        charge(payInfo, callback);
    }

    public void doAutoRenewPay(Context context, int type, PayInfo payInfo, ApiCallback callback) {
        charge(payInfo, callback);
    }

    private void charge(PayInfo payInfo, ApiCallback callback) {
        lastPayInfo = payInfo;
        if (paid) {
            callback.onSuccess("pay success");
        } else {
            callback.onFailure("unpaid", 1010);
        }
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        callback.exitGame();
    }

    public void doReportUserGameInfoData(ReportUserGameInfoParam param, ApiCallback callback) {
        lastReport = param;
        callback.onSuccess("report success");
    }

    public void launchGameCenter(Context context) {
        gameCenterLaunched = true;
    }
}
