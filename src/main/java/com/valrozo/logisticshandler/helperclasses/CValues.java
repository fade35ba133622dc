/*
 * Mutable static strings shared app-wide: the logcat tag used by CMethods, plus API version, base
 * URL and mode settings.
 */
package com.valrozo.logisticshandler.helperclasses;

public class CValues {
    public static String TAG = "Wecare Handler";
    public static String API_VERSION = "1";
    public static String API_BASE_URL = "https://api.logistics.example/";
    public static String VERSION_MODE= "live";
}
