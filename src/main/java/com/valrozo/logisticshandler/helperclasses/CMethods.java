/*
 * Shared UI and device helpers: short toasts, one-button dialogs built from the alert_dialogue_ok
 * layout, the secure Android ID lookup, a network check that warns the user, and mapping of failed
 * Retrofit responses to dialogs. errorResponse picks a title and text from the HTTP code and hands
 * them to either showAlertDialogueOK or showAlertDialogueAuthenticationError. The second of these
 * also wipes PrefsManager storage and restarts at LoginActivity when OK is tapped. Dialog-showing
 * methods need a Context that can host a window, normally an Activity.
 */
package com.valrozo.logisticshandler.helperclasses;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valrozo.logisticshandler.MyApp;
import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.login.LoginActivity;

import retrofit2.Response;

public class CMethods {

    /**
     * Shows the text briefly and also writes it to Logger at error level, so every toast is traced
     * in logcat.
     */
    public static void ShowToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        Logger.log(text);
    }

    public static void showAlertDialogueOK(final Context ctx, String str_title, String str_subtitle) {

        // The dialog closes only through the OK view's click. The txt_title, txt_subtitle and
        // txt_ok ids must exist in alert_dialogue_ok, otherwise findViewById returns null and the
        // calls below throw.
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.alert_dialogue_ok);
        dialog.setTitle(null);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_subtitle = dialog.findViewById(R.id.txt_subtitle);
        TextView txt_ok = dialog.findViewById(R.id.txt_ok);

        txt_title.setText(str_title);
        txt_subtitle.setText(str_subtitle);

        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A transparent window background leaves only the layout's own drawing visible, and the
        // enter/exit animation comes from the PassChangeDialogAnimation style.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
        dialog.show();
    }

    /**
     * Returns Settings.Secure.ANDROID_ID read through the caller's context. getDeviceID returns
     * the same value through the application context, for code that has no Context at hand.
     */
    public static String getDeviceUniqueID(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Check whether any network connection is active.
     *
     * @param context
     * @return true if an active network was found, false otherwise
     */
    private static boolean isNetworkAvailable(Context context) {
        // Returns true whenever getActiveNetworkInfo yields an entry, without checking that
        // entry's connected state. A null entry, as with no network at all, gives false.
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    /**
     * On false this also shows the "No Internet!" dialog as a side effect, so callers such as
     * FragmentHome.onResume need only skip their request.
     */
    public static boolean isConnectedToInternet(Context context) {
        boolean result;
        if (isNetworkAvailable(context)) {
            result = true;
        } else {
            Log.d(CValues.TAG, "No network available!");
            showAlertDialogueOK(context, "No Internet!", "Please check your internet connection.");
            result = false;
        }
        return result;
    }

    public static String getDeviceID() {
        Context ctx = MyApp.getAppContext();
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    //show an error dialog matching the response code
    public static void errorResponse(Context ctx, Response<JsonObject> response) {

        // Any exception while reading the error body, including a null errorBody, which Retrofit
        // gives for 2xx responses, falls to the catch. That catch shows a generic server error
        // with no code.
        String finalMessage = "", title = "";
        try {
            // The error body can be consumed only once, so after this log line it is no longer
            // readable.
            Logger.log(response.errorBody().string());
            // 401 and 403 both lead to the session-clearing dialog. Every other code, e.g. 500,
            // gets a plain OK dialog reading "Error code: 500" followed by the retry text.
            if (response.code() == 401) {
                title = "Authentication Error";
                finalMessage = "Error code: " + response.code() + "\nAuthentication error, please login again";
                showAlertDialogueAuthenticationError(ctx, title, finalMessage);
            } else if (response.code() == 403) {
                title = "Authentication Error";
                finalMessage = "Error code: " + response.code() + "\nAuthentication error, please login again";
                showAlertDialogueAuthenticationError(ctx, title, finalMessage);
            } else if (response.code() == 503) {
                title = "Server Error";
                finalMessage = "Error code: " + response.code() + "\nSomething went wrong please try again";
                showAlertDialogueOK(ctx, title, finalMessage);
            } else {
                title = "Server Error";
                finalMessage = "Error code: " + response.code() + "\nSomething went wrong please try again";
                showAlertDialogueOK(ctx, title, finalMessage);
            }
        } catch (Exception e) {
            showAlertDialogueOK(ctx, "Server Error", "Something went wrong please try again");
            Logger.log(e.toString());
        }
    }

    /**
     * Same layout as showAlertDialogueOK, but OK also clears the saved session, opens LoginActivity
     * and finishes the caller.
     */
    public static void showAlertDialogueAuthenticationError(final Context ctx, String str_title, String str_subtitle) {

        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.alert_dialogue_ok);
        dialog.setTitle(null);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_subtitle = dialog.findViewById(R.id.txt_subtitle);
        TextView txt_ok = dialog.findViewById(R.id.txt_ok);

        txt_title.setText(str_title);
        txt_subtitle.setText(str_subtitle);

        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //clear the saved session and move to login activity
                new PrefsManager(ctx).clearAllPrefs();
                // clearAllPrefs has already committed synchronously, so LoginActivity starts with
                // empty preferences. NEW_TASK permits starting from a non-Activity context, but
                // the finish() cast that follows still requires ctx to be an Activity.
                Intent i = new Intent(ctx, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ctx.startActivity(i);
                ((Activity)ctx).finish();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
        dialog.show();
    }

}
