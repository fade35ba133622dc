/*
 * Checks the shared CMethods helpers through the screens that call them. These are the
 * authentication error dialog that sends the handler back to sign in, the server error dialog for
 * other codes, the no-internet dialog that stops a request, and the public calls that read the
 * device id and upload a file. Each test first sets up prefs or server state, then starts a screen
 * and waits for the dialog, toast or log line it expects.
 */
package com.valrozo.logisticshandler.helperclasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.valrozo.logisticshandler.AppHarness;
import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.home.HomeActivity;
import com.valrozo.logisticshandler.login.LoginActivity;
import com.valrozo.logisticshandler.model_objects.ToDoInfoModel;
import com.valrozo.logisticshandler.retrofit.APIClient;
import com.valrozo.logisticshandler.retrofit.APIRequests;
import com.valrozo.logisticshandler.submit.SubmitActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import standin.AppStart;

public class CMethodsTest extends AppHarness {

    @Test
    public void authenticationErrorDialogSendsTheHandlerToSignIn() throws Exception {
        // A signed-in handler with no saved token, so the roster request answers 401.
        prefs.setBooleanField(app.getString(R.string.prefs_login), true);
        Activity home = AppStart.start(new Intent(app, HomeActivity.class));
        // The subtitle lists the error code, then the message, each ending in a line break.
        Dialog dialog = dialog("Authentication Error");
        assertEquals("Error code: 401\nAuthentication error, please login again\n",
                AppStart.text(dialog.findViewById(R.id.txt_subtitle)));
        // Pressing OK must finish home and open a LoginActivity that stays on screen with its
        // sign-in button shown and starts nothing further.
        dialog.findViewById(R.id.txt_ok).performClick();
        assertTrue(home.isFinishing());
        Activity login = AppStart.follow(home);
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.txt_login).isShown());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void otherErrorCodesShowServerError() throws Exception {
        // A valid token is fetched by calling the login API directly, so the later request fails
        // on its content rather than on authentication.
        prefs.setStringField(app.getString(R.string.prefs_token), APIClient.getClient().create(APIRequests.class)
                .login(HANDLER, HANDLER_PASSWORD).execute().body().getAsJsonObject("data").get("token").getAsString());
        ToDoInfoModel asha = new ToDoInfoModel();
        asha.setId("21");
        // A type outside the three sends an empty status, which the server refuses.
        AppStart.start(new Intent(app, SubmitActivity.class).putExtra("toDoInfoModel", asha).putExtra("type", ""));
        // A 400 is neither 401 nor success, so CMethods shows the generic Server Error dialog with
        // the code in front.
        assertEquals("Error code: 400\nSomething went wrong please try again\n",
                AppStart.text(dialog("Server Error").findViewById(R.id.txt_subtitle)));
    }

    @Test
    public void withoutANetworkNoInternetShowsAndNothingIsSent() throws Exception {
        // With no active network the connectivity check fails before any call, so the server's
        // request count stays at zero.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity login = AppStart.launch();
        signIn(login, HANDLER, HANDLER_PASSWORD);
        dialog("No Internet!");
        assertEquals(0, server.requests());
    }

    @Test
    public void publicCallsUploadAFileAndReadTheDeviceId() throws Exception {
        // Setting ANDROID_ID gives both calls a known value to compare. getDeviceID reads the same
        // id without being passed a Context.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", CMethods.getDeviceUniqueID(app));
        assertEquals("a1b2c3d4", CMethods.getDeviceID());

        // The server must store these bytes unchanged, so a body that was converted or cut short
        // would fail assertArrayEquals.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, '\r', '\n', (byte) 0xff};
        // The activity is only constructed, not created, because requestUpload is called on it
        // directly.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", "tms.jpg", RequestBody.create(MediaType.parse("image/*"), image));
        home.requestUpload(part, RequestBody.create(MediaType.parse("text/plain"), "upload_test"));
        logged("upload: {", "\"name\":\"upload_test\",\"file_name\":\"tms.jpg\"");
        assertArrayEquals(image, server.upload("12"));

        // Without a name the server answers 400: its answer is logged as a failed upload.
        home.requestUpload(part, null);
        // An empty part makes logged match any message that starts with the given prefix.
        logged("Upload failed: 400", "");
        logged("upload: {", "\"msg\":\"The upload needs a file and a name\"");
    }

    /**
     * Waits on the main looper until a log line under the app's tag starts with start and contains
     * part. idleUntil throws an AssertionError if that never happens.
     */
    private static void logged(String start, String part) throws InterruptedException {
        AppStart.idleUntil(() -> ShadowLog.getLogsForTag("Logistics Mumbai").stream()
                .anyMatch(log -> log.msg.startsWith(start) && log.msg.contains(part)));
    }
}
