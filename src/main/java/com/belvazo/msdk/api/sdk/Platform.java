/*
 * Base class for a channel adapter. It owns the SDK server client and does the SDK-side steps,
 * while the channel's own calls are left to abstract methods. A payment first asks the SDK server
 * for an order through MRequestManager, then calls payPlatform with the returned order id and
 * order JSON. A token check answer is parsed by loginSuccessCallBack into a Bundle for the
 * listener. Server answers arrive on the main thread, so listeners are called there, and the
 * lifecycle and role-upgrade hooks do nothing unless overridden.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvazo.afinal.http.AjaxParams;
import com.belvazo.common.util.SpUtils;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.SQResultListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A channel's adapter: the SDK's part of each job, with the channel's part left to the subclass. */
public abstract class Platform {
    protected Context context;
    protected SQResultListener initListener;
    protected MRequestManager requestManager;
    protected boolean upingData25g;
    /** Channel data sent with the next order request. */
    protected String pdata;
    protected HashMap<String, String> userMap;

    public Platform(Context context, InitBean initBean, SQResultListener initListener) {
        this.context = context;
        this.initListener = initListener;
        this.requestManager = new MRequestManager(context);
        // initPlatform runs inside this constructor, before the subclass's field initializers and
        // constructor body, so it must not depend on them.
        initPlatform();
    }

    /**
     * Called once, from the constructor; context, initListener and requestManager are already set
     * when it runs.
     */
    protected abstract void initPlatform();

    protected abstract void loginPlatform(SQResultListener listener);

    protected abstract void payPlatform(Context context, String doid, String dpt, String dcn, String dsid,
                                        String dsname, String deu, String dri, String drname, int drl, float da,
                                        int dradio, String moid, String data, SQResultListener payListener);

    public abstract void logout(Context context, SQResultListener listener);

    public abstract void changeAccount(Context context, SQResultListener listener);

    public abstract void submitRoleInfo(HashMap<String, String> infos);

    public void login(Context context, SQResultListener listener) {
        // Delegates straight to the subclass with no SDK-side step.
        loginPlatform(listener);
    }

    /**
     * Asks the SDK server for an order, then hands its order id (moid) and order data to payPlatform.
     * A refused or failed order request goes to the listener's onFailture.
     */
    public void pay(final Context context, final String dou, final String dpt, final String dcn, final String dsi,
                    final String dsn, final String deu, final String dri, final String drn, final int drl,
                    final float da, final int dradio, final SQResultListener listener) {
        AjaxParams params = new AjaxParams();
        params.put("dou", dou);
        params.put("dpt", dpt);
        params.put("dcn", dcn);
        params.put("dsi", dsi);
        params.put("dsn", dsn);
        params.put("deu", deu);
        params.put("dri", dri);
        params.put("drn", drn);
        // Numbers are sent in their Java string forms: drl 5 gives "5", da 6f gives "6.0" and
        // 19.99f gives "19.99".
        params.put("drl", String.valueOf(drl));
        params.put("da", String.valueOf(da));
        params.put("dradio", String.valueOf(dradio));
        // A null pdata is sent as the text "null", since AjaxParams renders values with
        // String.valueOf.
        params.put("pdata", pdata);
        requestManager.orderRequest(params, new MRequestCallBack() {
            @Override
            public void onRequestSuccess(String resultMsg) {
                try {
                    JSONObject result = new JSONObject(resultMsg);
                    // optInt gives 0 when state is missing or not a number, so such an answer is
                    // treated as a refusal.
                    if (result.optInt("state") != 1) {
                        listener.onFailture(203, result.optString("msg"));
                        return;
                    }
                    // getJSONObject and getString throw when data, moid or order is missing, which
                    // lands in the catch below with code 203.
                    JSONObject order = result.getJSONObject("data");
                    // Example: data {"moid":"m1","order":{...}} gives payPlatform the moid "m1"
                    // and the order object re-serialised as JSON text.
                    payPlatform(context, dou, dpt, dcn, dsi, dsn, deu, dri, drn, drl, da, dradio,
                            order.getString("moid"), order.getJSONObject("order").toString(), listener);
                } catch (JSONException e) {
                    // An unparseable or incomplete answer fails with code 203 and the raw response
                    // text as its message.
                    listener.onFailture(203, resultMsg);
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                // A network failure or non-2xx status gets the same code 203 as a refused order,
                // with FinalHttp's message, such as "HTTP 500".
                listener.onFailture(203, errorMsg);
            }
        });
    }

    /**
     * The verify-token answer: state 1 gives onSuccess with the user's fields, and keeps the
     * subscription agreement URL when the answer has one; any other state gives onFailture.
     */
    protected void loginSuccessCallBack(String resultMsg, SQResultListener listener) {
        try {
            JSONObject result = new JSONObject(resultMsg);
            // Unlike pay, the failure code is the server's own state: state 0 gives onFailture(0,
            // msg).
            if (result.optInt("state") != 1) {
                listener.onFailture(result.optInt("state"), result.optString("msg"));
                return;
            }
            JSONObject data = result.getJSONObject("data");
            Bundle bundle = new Bundle();
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every field of data is copied into the Bundle under its own key; a read that
                // fails goes to the catch and fails with code 0.
                bundle.putString(key, data.getString(key));
            }
            String urlSubscription = data.optString("url_subscription");
            // optString returns "" when the field is absent, so an answer without it keeps any URL
            // stored earlier.
            if (!urlSubscription.isEmpty()) {
                SpUtils.get(context).edit().putString("sp_key_url_subscription", urlSubscription).apply();
            }
            listener.onSuccess(bundle);
        } catch (JSONException e) {
            // Malformed JSON or a missing data object fails with code 0 and the raw text.
            listener.onFailture(0, resultMsg);
        }
    }

    protected String mapToJson(Map map) {
        // Builds the JSON object from the map's entries.
        return new JSONObject(map).toString();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void upgradeRoleInfo(HashMap<String, String> infos) {
    }
}
