package com.valrozo.logisticshandler;

import android.app.Application;
import android.content.Context;

/**
 * The Application. Keeps the application context so helpers can reach it without an Activity.
 */
public class MyApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
