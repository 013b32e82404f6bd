/*
 * Runs an HTTP GET on a new thread for each call and delivers the outcome on the main thread,
 * through a Handler bound to the main looper. The query string comes from AjaxParams.toString, and
 * the response body is read in full as text. One of the callback's two methods is called per
 * request. A non-2xx status is turned into an exception, so it takes the same failure path as a
 * connection error.
 */
package com.belvazo.afinal;

import android.os.Handler;
import android.os.Looper;

import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FinalHttp {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A GET of url with params as its query, on a background thread. The body goes to onSuccess, an
     * error status or a failed connection to onFailure, both on the main thread.
     */
    public void get(final String url, final AjaxParams params, final AjaxCallBack<Object> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 unless a status was read, so onFailure gets 0 for a failed connection
                // and the real status, such as 404, for an error response.
                int code = 0;
                try {
                    // The "?" is always appended, so empty params give a URL ending in "?".
                    HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + params).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    code = conn.getResponseCode();
                    // Integer division keeps only the status class: 204 / 100 is 2 and passes,
                    // while 302 / 100 is 3 and fails as "HTTP 302".
                    if (code / 100 != 2) {
                        throw new java.io.IOException("HTTP " + code);
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        in.transferTo(body);
                    }
                    // Decoded as UTF-8 whatever charset the response declares.
                    final String text = body.toString(StandardCharsets.UTF_8);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(text);
                        }
                    });
                } catch (final Exception e) {
                    // Copied into a final local because code is reassigned above, and the
                    // anonymous Runnable can only capture effectively final variables.
                    final int errorNo = code;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            // String.valueOf turns a null exception message into the text "null"
                            // rather than passing null on.
                            callBack.onFailure(e, errorNo, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }
}
