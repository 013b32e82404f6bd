/*
 * Application subclass whose onCreate only calls the superclass implementation.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Application;

public class OppoApplication extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
