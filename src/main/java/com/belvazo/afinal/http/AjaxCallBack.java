/*
 * Callback pair that FinalHttp calls on the main thread, once per request.
 */
package com.belvazo.afinal.http;

public interface AjaxCallBack<T> {
    void onSuccess(T t);

    void onFailure(Throwable t, int errorNo, String strMsg);
}
