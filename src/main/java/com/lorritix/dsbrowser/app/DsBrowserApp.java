/*
 * Application subclass that keeps the application context and resources in statics at start-up, so
 * code without a context of its own can reach them. Both stay null until onCreate has run.
 */
package com.lorritix.dsbrowser.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public class DsBrowserApp extends Application {
	public static Resources res;
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		res = getResources();
	}

	public static Context getAppContext() {
		return context;
	}
}
