package com.valrozo.logisticshandler.helperclasses;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one private preferences file. Every write uses commit, which blocks until the change is
 * stored.
 */
public class PrefsManager {

    private final String LogisticsPreferences = "LogisticsPreferences";
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;

    public PrefsManager(Context context) {
        sharedpreferences = context.getSharedPreferences(LogisticsPreferences, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
    }
    //set string value to a field
    public void setStringField(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }
    //fetch string data from a field
    public String getStringField(String key) {
        // A missing key reads as an empty string.
        return sharedpreferences.getString(key, "");
    }
    //set boolean value to a field
    public void setBooleanField(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }
    //fetch boolean data from a field
    public boolean getBooleanField(String key) {
        // A missing key reads as false.
        return sharedpreferences.getBoolean(key, false);
    }
    //clear all data
    public void clearAllPrefs() {
        // Removes every key in this file, including the stored token.
        editor.clear();
        editor.commit();
    }
}
