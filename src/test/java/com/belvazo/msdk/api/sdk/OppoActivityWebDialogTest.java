/*
 * Robolectric tests of OppoActivityWebDialog's timing and closing rules. Each test shows the
 * dialog on a fresh Activity and drives the main looper by hand. idle runs only tasks already due,
 * while idleFor also moves the clock forward, which is how the 200 ms load delay and the
 * toast-and-close delay are checked. The float status on the BelvaZo singleton is cleared before
 * each test, and every close path is expected to set it back to true.
 */
package com.belvazo.msdk.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.nearme.game.sdk.GameCenterSDK;
import com.sy37sdk.core.BelvaZo;
import com.sy37sdk.utils.Util;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OppoActivityWebDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The singleton outlives each test, so the flag is reset here; a later
        // assertTrue(floatStatus()) then proves that the close set it.
        BelvaZo.getInstance().setSQFolatStatus(false);
    }

    private OppoActivityWebDialog show(String url) {
        OppoActivityWebDialog dialog = new OppoActivityWebDialog(activity);
        dialog.setUrl(url);
        dialog.show();
        return dialog;
    }

    private View find(OppoActivityWebDialog dialog, String name) {
        return dialog.findViewById(Util.getIdByName(name, "id", activity.getPackageName(), activity));
    }

    private boolean floatStatus() {
        // BelvaZo has no getter for the flag, so the private field is read by reflection.
        return ReflectionHelpers.getField(BelvaZo.getInstance(), "sqFloatStatus");
    }

    @Test
    public void pageLoads200msAfterCreate() {
        OppoActivityWebDialog dialog = show("http://127.0.0.1/page");
        WebView webView = (WebView) find(dialog, "sy37_m_web_container_wv");
        assertEquals(View.GONE, find(dialog, "sy37_m_web_container_nav_ly").getVisibility());
        // Runs only the tasks already due and leaves the clock where it is, so the URL must not be
        // loaded yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(webView).getLastLoadedUrl());
        // Advancing the clock 200 ms lets the deferred load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("http://127.0.0.1/page", shadowOf(webView).getLastLoadedUrl());
        find(dialog, "sy37_m_web_container_close_imgbtn").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(floatStatus());
    }

    @Test
    public void emptyUrlToastsAndClosesASecondLater() {
        // An empty URL is expected to take the toast path instead of loading.
        OppoActivityWebDialog dialog = show("");
        // At 900 ms the toast is up but the dialog is still open; the next 1000 ms, 1900 ms in
        // all, must close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(dialog.isShowing());
        assertEquals("主人，网址是空的，即将为您关闭..", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(dialog.isShowing());
        assertTrue(floatStatus());
    }

    @Test
    public void offlineLoadsBundledErrorPage() {
        // A null active network makes Util.isNetworkConnected false, so the dialog should load its
        // ERROR_URL instead of the given one.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OppoActivityWebDialog dialog = show("http://127.0.0.1/page");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(OppoActivityWebDialog.ERROR_URL, shadowOf((WebView) find(dialog, "sy37_m_web_container_wv")).getLastLoadedUrl());
    }

    @Test
    public void pageCanCloseOrJumpToGameCenterThroughFee() {
        OppoActivityWebDialog dialog = show("http://127.0.0.1/page");
        // The page's JavaScript object, registered under the name "fee", is taken from the WebView
        // shadow so its methods can be called directly.
        OppoActivityWebDialog.JsObj fee = (OppoActivityWebDialog.JsObj) shadowOf(
                (WebView) find(dialog, "sy37_m_web_container_wv")).getJavascriptInterface("fee");
        fee.enClose();
        // The close is expected to happen on the main looper, so pending tasks are run before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(floatStatus());

        // Reopens the same dialog. floatStatus is already true from the close above, so this part
        // checks only the jump flags.
        dialog.show();
        fee.enJumpOppoGameCenter();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(Oppo.isGameOpenGameCenter);
        assertTrue(GameCenterSDK.gameCenterLaunched);
    }
}
