package com.valrozo.logisticshandler.helperclasses;

import android.util.Log;

public class Logger {

    //log a message at error level
    public static void log(Object message) {
        // Every message goes to error level under one fixed tag. A null message throws
        // NullPointerException.
        Log.e("Logistics Mumbai", message.toString());
    }
}
