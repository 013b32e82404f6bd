/*
 * Robolectric tests of the Oppo adapter against a local SdkServer and the GameCenterSDK class,
 * whose static fields record what the adapter sent and steer what it gets back. setUp starts the
 * server on the multiconfig url's port, resets the static payment state, and builds a fresh Oppo
 * with its refer lookup pointed at the server. Requests run on FinalHttp's background threads and
 * post back to the main looper, which Robolectric does not run by itself, so Result.await and
 * waitForDialog alternate between idling it and short sleeps. Tests that stop the server start it
 * again so tearDown has one to stop.
 */
package com.belvazo.msdk.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.belvazo.common.util.SpUtils;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.server.SdkServer;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.sun.net.httpserver.HttpServer;
import com.sy37sdk.utils.Util;

import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OppoTest {
    private HttpServer server;
    private String base;
    private Activity activity;
    private Oppo oppo;
    /**
     * Handed to the constructor, so it receives the init result.
     */
    private final Result init = new Result();
    private final Result result = new Result();

    /** Records what a listener is told. */
    static class Result implements SQResultListener {
        Bundle bundle;
        /**
         * Boxed, so null means onFailture was never called, which await checks.
         */
        Integer code;
        String msg;

        public void onSuccess(Bundle bundle) {
            this.bundle = bundle;
        }

        public void onFailture(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /** Runs the main looper until the listener is told, or ten seconds pass. */
        Result await() throws InterruptedException {
            // At most 1000 rounds of 10 ms, about ten seconds; each round runs posted callbacks
            // and gives the request thread time to finish.
            for (int i = 0; i < 1000 && bundle == null && code == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Properties config = MultiSDKUtils.readPropertites(activity, "multiconfig");
        base = config.getProperty("url");
        server = SdkServer.start(URI.create(base).getPort());
        // These fields are static and survive between tests, so they are cleared before each one.
        GameCenterSDK.paid = false;
        GameCenterSDK.lastPayInfo = null;
        oppo = new Oppo(activity, InitBean.inflactBean(activity, config), init);
        // Points the refer lookup at the server's refer path; tests that need the lookup to fail
        // overwrite it again.
        ReflectionHelpers.setField(oppo, "requestUrl", base + "refer");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void initReadsMetaDataAndReportsSuccessAfter300ms() {
        // Values the constructor is expected to have read from the app's meta-data.
        assertTrue(Oppo.isFanLiBao);
        assertFalse(Oppo.isMillisecond);
        assertEquals("serverCTime", Oppo.serverCreateTime);
        assertEquals("oppo_app_key", GameCenterSDK.appKey);
        // 299 ms is one short of the init delay, so there is no result yet; one more millisecond
        // must deliver it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertNull(init.bundle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(init.bundle != null);
    }

    @Test
    public void loginChangesReferAndGivesTheServersUser() throws Exception {
        oppo.login(activity, result);
        result.await();
        // The uid in the server's answer must be the ssoid the adapter got from the channel login.
        assertEquals(ReflectionHelpers.getField(oppo, "ssoid"), result.bundle.getString("uid"));
        // Login is expected to replace the stored refer with one starting "oppo_ad_", taken from
        // the refer lookup.
        assertTrue(MultiSDKUtils.getRefer(activity).startsWith("oppo_ad_"));
        // The token check answer carries a url_subscription, which loginSuccessCallBack stores.
        assertEquals(base + "agreement", SpUtils.get(activity).getString("sp_key_url_subscription", ""));
    }

    @Test
    public void oppoLoginFailurePassesCodeOnAndSkipsTokenCheck() throws Exception {
        GameCenterSDK.failNextLogin = true;
        oppo.login(activity, result);
        // Asserted before any idling, so the channel's failure code and message must reach the
        // listener synchronously.
        assertEquals(1004, (int) result.code);
        assertEquals("login canceled", result.msg);
        // Gives a token request time to answer, if one was sent; the still-empty stored URL shows
        // loginSuccessCallBack never succeeded.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", SpUtils.get(activity).getString("sp_key_url_subscription", ""));
    }

    @Test
    public void accountSwitchLogsInEvenWhenReferLookupFails() throws Exception {
        // A path the server does not serve, so the refer lookup fails.
        ReflectionHelpers.setField(oppo, "requestUrl", base + "missing");
        oppo.changeAccount(activity, result);
        result.await();
        assertTrue(result.bundle.getString("uid").length() > 0);
        // After the failed lookup, the refer is expected to be oppo_default.
        assertEquals("oppo_default", MultiSDKUtils.getRefer(activity));
    }

    @Test
    public void failedTokenCheckRequestFailsLogin() throws Exception {
        // With the server down, the token check request fails, and the login is expected to fail
        // with code 0.
        server.stop(0);
        oppo.login(activity, result);
        assertEquals(0, (int) result.await().code);
        // Restarted so tearDown stops a running server.
        server = SdkServer.start(URI.create(base).getPort());
    }

    @Test
    public void tokenCheckWithAnotherStateFails() {
        // Called directly, since the test shares the package; state 0 maps straight to failure
        // code 0 with no request made.
        oppo.loginSuccessCallBack("{\"state\":0,\"msg\":\"token is empty\"}", result);
        assertEquals(0, (int) result.code);
        assertNull(result.bundle);
    }

    private Result pay(String product, String description, float amount) throws InterruptedException {
        Result payResult = new Result();
        // Only the product, description and amount vary; the other order fields are fixed.
        oppo.pay(activity, "cp_order", product, description, "s1", "Server 1", "ext", "r1", "Role", 10, amount, 10, payResult);
        return payResult.await();
    }

    @Test
    public void oneOffPaymentIsUnpaidUntilBillingPays() throws Exception {
        // 1010 is the expected code once billing has been called while GameCenterSDK.paid is
        // false.
        assertEquals(1010, (int) pay("gem60", "60 gems", 19.99f).code);
        PayInfo payInfo = GameCenterSDK.lastPayInfo;
        // 19.99 is expected to arrive as 1999, the amount in hundredths.
        assertEquals(1999, payInfo.amount);
        assertEquals("gem60", payInfo.productName);
        assertEquals("60 gems", payInfo.productDesc);
        assertEquals(base + "notify", payInfo.callbackUrl);
        // attach is expected to carry the same value as order.
        assertEquals(payInfo.order, payInfo.attach);
        // A one-off product carries no withhold product id.
        assertNull(payInfo.withholdProductId);
        GameCenterSDK.paid = true;
        assertTrue(pay("gem60", "60 gems", 6f).bundle != null);
    }

    @Test
    public void orderDataMissingAFieldFails() throws Exception {
        // With an empty description the order data is missing a field: a one-off fails with 203, a
        // subscription with 204, and neither reaches billing.
        assertEquals(203, (int) pay("gem60", "", 6f).code);
        assertEquals(204, (int) pay("sub_month", "", 6f).code);
        assertNull(GameCenterSDK.lastPayInfo);
    }

    @Test
    public void refusedOrFailedOrderFails() throws Exception {
        // The server refuses amount 0 with a state other than 1, so pay's state check gives 203
        // and the server's msg.
        Result refused = pay("gem60", "60 gems", 0f);
        assertEquals(203, (int) refused.code);
        assertEquals("invalid amount", refused.msg);
        server.stop(0);
        // With the server stopped the request itself fails, which pay also reports as 203.
        assertEquals(203, (int) pay("gem60", "60 gems", 6f).code);
        server = SdkServer.start(URI.create(base).getPort());
    }

    @Test
    public void subscriptionShowsAgreementThenRenewsOrIsDeclined() throws Exception {
        // Stored in advance, so the subscription path finds an agreement URL to show.
        SpUtils.get(activity).edit().putString("sp_key_url_subscription", base + "agreement").apply();
        GameCenterSDK.paid = true;
        Result agreed = new Result();
        oppo.pay(activity, "cp_order", "sub_month", "Monthly card", "s1", "S1", "", "r1", "Role", 10, 30f, 10, agreed);
        // The dialog appears only after the order answer comes back, so this waits for it.
        Dialog dialog = waitForDialog();
        assertEquals(base + "agreement", shadowOf((android.webkit.WebView) dialog.findViewById(
                id("sy37_m_protocol_wv"))).getLastLoadedUrl());
        dialog.findViewById(id("sy37_m_protocol_agree_btn")).performClick();
        // Checked without idling, because agreeing calls billing and onSuccess at once.
        assertTrue(agreed.bundle != null);
        assertEquals("sub_month", GameCenterSDK.lastPayInfo.withholdProductId);
        // For a subscription, withholdProductId is expected to be the product, and signCallbackUrl
        // the server's sign path.
        assertEquals(base + "sign", GameCenterSDK.lastPayInfo.signCallbackUrl);
        // 30f is expected to arrive as 3000.
        assertEquals(3000, GameCenterSDK.lastPayInfo.amount);

        // Cleared so the declined run can show that billing is never reached.
        GameCenterSDK.lastPayInfo = null;
        Result declined = new Result();
        oppo.pay(activity, "cp_order", "sub_month", "Monthly card", "s1", "S1", "", "r1", "Role", 10, 30f, 10, declined);
        waitForDialog().findViewById(id("sy37_m_protocol_refuse_btn")).performClick();
        // Refusing cancels the dialog, and the cancel listener runs from a posted message, so the
        // looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // A declined agreement is expected to fail with 211.
        assertEquals(211, (int) declined.code);
        assertNull(GameCenterSDK.lastPayInfo);
    }

    @Test
    public void subscriptionWithoutAgreementUrlStillRenews() throws Exception {
        // No agreement URL is stored, so the payment goes straight to billing, still with the
        // subscription fields set.
        assertEquals(1010, (int) pay("sub_month", "Monthly card", 30f).code);
        assertEquals("sub_month", GameCenterSDK.lastPayInfo.withholdProductId);
    }

    static Dialog waitForDialog() throws InterruptedException {
        // Cleared first, so a dialog from an earlier step cannot end the wait.
        ShadowDialog.reset();
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowDialog.getLatestDialog();
    }

    private int id(String name) {
        return Util.getIdByName(name, "id", activity.getPackageName(), activity);
    }

    @Test
    public void roleReportSendsCreateTimesInMillisecondsAndExtInfo() {
        HashMap<String, String> role = new HashMap<>();
        role.put("serverId", "s1");
        role.put("serverName", "Server 1");
        role.put("roleId", "r1");
        role.put("roleName", "Hero");
        role.put("roleLevel", "12");
        // In seconds; with isMillisecond false the adapter is expected to multiply by 1000, so
        // 1700000000 becomes 1700000000000.
        role.put("roleCTime", "1700000000");
        role.put("serverCTime", "1600000000");
        // extInfo is JSON; numeric values are expected to be copied as they are, and a non-numeric
        // value such as "high" to become 0.
        role.put("extInfo", "{\"vip\":3,\"power\":\"high\"}");
        oppo.submitRoleInfo(role);
        ReportUserGameInfoParam report = GameCenterSDK.lastReport;
        assertEquals("r1", report.roleId);
        assertEquals("Hero", report.roleName);
        assertEquals(12, report.roleLevel);
        // The serverId is reported as the realm id.
        assertEquals("s1", report.realmId);
        assertEquals(1700000000000L, report.extraValues.get("roleCreateTime"));
        assertEquals(1600000000000L, report.extraValues.get("realmCreateTime"));
        assertEquals(3, report.extraValues.get("vip"));
        assertEquals(0, report.extraValues.get("power"));
    }

    @Test
    public void roleUpgradeWithoutCreateTimeOrLevelSendsNoTimes() {
        HashMap<String, String> role = new HashMap<>();
        role.put("serverId", "s1");
        role.put("roleId", "r2");
        role.put("serverCTime", "1600000000");
        oppo.upgradeRoleInfo(role);
        ReportUserGameInfoParam report = GameCenterSDK.lastReport;
        assertEquals("r2", report.roleId);
        // A missing roleLevel is expected to default to 1.
        assertEquals(1, report.roleLevel);
        // Without roleCTime no times are sent, even though serverCTime is given.
        assertTrue(report.extraValues.isEmpty());
    }

    @Test
    public void exitFinishesActivityAndTellsListener() {
        oppo.logout(activity, result);
        // logout is expected to finish the activity and report success synchronously, with no
        // looper idling.
        assertTrue(activity.isFinishing());
        assertTrue(result.bundle != null);
    }
}
