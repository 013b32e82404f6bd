/*
 * Holds the appkey property taken from the given Properties; a missing property leaves it null.
 */
package com.belvazo.msdk.api;

import android.content.Context;

import java.util.Properties;

public class InitBean {
    private String appkey;

    public static InitBean inflactBean(Context context, Properties properties) {
        InitBean bean = new InitBean();
        bean.appkey = properties.getProperty("appkey");
        return bean;
    }

    public String getAppkey() {
        return appkey;
    }
}
