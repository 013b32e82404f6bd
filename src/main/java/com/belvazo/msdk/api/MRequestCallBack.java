/*
 * Result callback for SDK server requests, given either the response text or an error text.
 */
package com.belvazo.msdk.api;

public interface MRequestCallBack {
    void onRequestSuccess(String resultMsg);

    void onRequestError(String errorMsg);
}
