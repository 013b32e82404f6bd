/*
 * Sends the SDK's server requests. Each public method fills an AjaxParams, and request adds the
 * game and channel identifiers and issues a GET through one FinalHttp. The base URL is read once,
 * in the constructor, while gid, pid and refer are looked up again on every request, so a refer
 * changed by setRefer is used by the next call. Answers arrive on the main thread and are passed
 * on as plain strings.
 */
package com.belvazo.msdk.api;

import android.content.Context;

import com.belvazo.afinal.FinalHttp;
import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.afinal.http.AjaxParams;

/** Talks to the SDK server, whose base URL is the multiconfig's url. */
public class MRequestManager {
    private final Context context;
    private final FinalHttp finalHttp = new FinalHttp();
    private final String baseUrl;

    public MRequestManager(Context context) {
        this.context = context;
        // The path is appended with no separator, so this URL must end in "/" for base plus
        // "order" to form a valid address.
        this.baseUrl = MultiSDKUtils.readPropertites(context, "multiconfig").getProperty("url");
    }

    public void sdkTrackAction(String action, boolean isFirst, boolean isImportant) {
        AjaxParams params = new AjaxParams();
        params.put("action", action);
        request("track", params, null);
    }

    public void verifyTokenRequst(String data, String token, MRequestCallBack callBack, boolean showProgress) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("data", data);
        request("verify", params, callBack);
    }

    /** Asks the server for an order; params are the game's payment fields. */
    public void orderRequest(AjaxParams params, MRequestCallBack callBack) {
        request("order", params, callBack);
    }

    private void request(String path, AjaxParams params, final MRequestCallBack callBack) {
        // These puts change the caller's AjaxParams; calling again with the same object replaces
        // the values rather than adding duplicates.
        params.put("gid", MultiSDKUtils.getGID(context));
        params.put("pid", MultiSDKUtils.getPID(context));
        params.put("refer", MultiSDKUtils.getRefer(context));
        finalHttp.get(baseUrl + path, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                if (callBack != null) {
                    callBack.onRequestSuccess((String) t);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (callBack != null) {
                    // Only the message reaches the caller; the status code and the exception are
                    // dropped, so an HTTP error arrives as text such as "HTTP 500".
                    callBack.onRequestError(strMsg);
                }
            }
        });
    }
}
