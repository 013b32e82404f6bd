/*
 * Runs each job of the Oppo adapter in the order a game would: init, login, role report, one-off
 * payment, subscription payment with the agreement accepted, the web dialog, and exit. It runs
 * against an SdkServer started locally and prints each listener's result instead of asserting. The
 * server listens on the port of the multiconfig url, so every MRequestManager request reaches it.
 * The login step stores the agreement URL, which is what makes the later subscription payment show
 * the agreement dialog.
 */
package com.belvazo.msdk.api.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.server.SdkServer;
import com.sun.net.httpserver.HttpServer;
import com.sy37sdk.utils.Util;

import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The game's side: each job of the adapter in turn, against the stand-ins, printing what it returns. */
@RunWith(RobolectricTestRunner.class)
public class OppoExample {

    private static void print(String job, OppoTest.Result result) {
        // A listener that was never called prints as onFailture with a null code and message.
        System.out.println(job + ": " + (result.bundle != null ? "onSuccess " + result.bundle
                : "onFailture " + result.code + " " + result.msg));
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Properties config = MultiSDKUtils.readPropertites(activity, "multiconfig");
        String base = config.getProperty("url");
        // Started on the port taken from the configured base URL, so that requests built from that
        // URL reach it.
        HttpServer server = SdkServer.start(URI.create(base).getPort());

        OppoTest.Result init = new OppoTest.Result();
        Oppo oppo = new Oppo(activity, InitBean.inflactBean(activity, config), init);
        // Init reports after 300 ms of main-looper time, so the clock is advanced before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        print("init", init);
        // Set by reflection after construction, pointing the refer lookup at the server's refer
        // path.
        ReflectionHelpers.setField(oppo, "requestUrl", base + "refer");

        OppoTest.Result login = new OppoTest.Result();
        oppo.login(activity, login);
        // await keeps running the main looper until the server's answer has been posted back.
        print("login", login.await());
        System.out.println("refer: " + MultiSDKUtils.getRefer(activity));

        HashMap<String, String> role = new HashMap<>();
        role.put("serverId", "1");
        role.put("serverName", "S1");
        role.put("roleId", "10001");
        role.put("roleName", "Hero");
        role.put("roleLevel", "5");
        oppo.submitRoleInfo(role);
        System.out.println("role report sent for " + role);

        OppoTest.Result oneOff = new OppoTest.Result();
        oppo.pay(activity, "cp1", "gem60", "60 gems", "1", "S1", "", "10001", "Hero", 5, 6f, 10, oneOff);
        print("one-off payment", oneOff.await());

        OppoTest.Result subscription = new OppoTest.Result();
        oppo.pay(activity, "cp2", "sub_month", "Monthly card", "1", "S1", "", "10001", "Hero", 5, 30f, 10, subscription);
        // waitForDialog idles the looper until the order answer has come back and the agreement
        // dialog is up.
        Dialog agreement = OppoTest.waitForDialog();
        System.out.println("agreement dialog shown: " + agreement.isShowing());
        agreement.findViewById(Util.getIdByName("sy37_m_protocol_agree_btn", "id", activity.getPackageName(), activity)).performClick();
        // Printed without await, because agreeing reaches the listener at once.
        print("subscription payment (agreed)", subscription);

        OppoActivityWebDialog web = new OppoActivityWebDialog(activity);
        web.setUrl(base + "agreement");
        web.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        System.out.println("web dialog showing " + base + "agreement: " + web.isShowing());
        web.dismiss();

        OppoTest.Result exit = new OppoTest.Result();
        oppo.logout(activity, exit);
        // Exit reports straight away, so nothing is awaited.
        print("exit", exit);
        System.out.println("activity finishing: " + activity.isFinishing());
        server.stop(0);
    }
}
