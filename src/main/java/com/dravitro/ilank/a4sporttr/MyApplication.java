/*
 * Keeps the application context in a static field, set in onCreate, so code without a Context of
 * its own can reach it.
 */
package com.dravitro.ilank.a4sporttr;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    // the organizer whose events the app lists
    public static int organizer = 1;

    private static Context context;

    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }
}
