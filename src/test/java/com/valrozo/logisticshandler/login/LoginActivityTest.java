/*
 * Covers sign-in from the launcher. A good sign-in saves the profile to prefs, opens HomeActivity
 * and is remembered at the next launch. Empty or short fields are rejected before any request, and
 * rejected sign-ins save nothing. Forgot password needs a mobile number, asks for confirmation and
 * toasts the server's answer.
 */
package com.valrozo.logisticshandler.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.valrozo.logisticshandler.AppHarness;
import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.home.HomeActivity;

import org.junit.Test;

import standin.AppStart;

public class LoginActivityTest extends AppHarness {

    @Test
    public void signInSavesTheProfileOpensHomeAndIsRememberedAtTheNextStart() throws Exception {
        Activity login = AppStart.launch();
        signIn(login, HANDLER, HANDLER_PASSWORD);
        // The request is asynchronous, so the test waits until LoginActivity has started its next
        // activity.
        AppStart.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(pref(R.string.prefs_token).isEmpty());
        // Each profile field lands under its own pref key, and the photo is saved as an empty
        // string.
        assertEquals("7", pref(R.string.prefs_id));
        assertEquals("Ravi", pref(R.string.prefs_first_name));
        assertEquals("Patil", pref(R.string.prefs_last_name));
        assertEquals("Male", pref(R.string.prefs_gender));
        assertEquals("9876543210", pref(R.string.prefs_mobile_no));
        assertEquals("34", pref(R.string.prefs_age));
        assertEquals("", pref(R.string.prefs_photo));
        assertTrue(prefs.getBooleanField(app.getString(R.string.prefs_login)));

        // With the login flag set, a second launch finishes LoginActivity at once and starts
        // HomeActivity.
        Activity again = AppStart.launch();
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInChecksItsFieldsBeforeAnyRequest() throws Exception {
        Activity login = AppStart.launch();
        signIn(login, "", HANDLER_PASSWORD);
        toast("Please enter registered mobile number");
        signIn(login, HANDLER, "");
        toast("Please enter your password");
        // A five-digit mobile number fails the ten-digit length check.
        signIn(login, "98765", HANDLER_PASSWORD);
        toast("Please check entered mobile number, it should be 10 digits long");
        // None of the three rejections reached the server.
        assertEquals(0, server.requests());
    }

    @Test
    public void rejectedSignInsSaveNothing() throws Exception {
        Activity login = AppStart.launch();
        // A wrong password is answered with a toast, while another account's credentials bring up
        // the Wrong Credentials dialog instead.
        signIn(login, HANDLER, "wrong");
        toast("Invalid mobile number or password");

        signIn(login, "9123456780", "phlebo@123");
        dialog("Wrong Credentials");

        // Neither answer started an activity, stored a token or set the login flag.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", pref(R.string.prefs_token));
        assertFalse(prefs.getBooleanField(app.getString(R.string.prefs_login)));
    }

    @Test
    public void forgotPasswordNeedsAMobileThenAsksAndToastsTheServersAnswer() throws Exception {
        Activity login = AppStart.launch();
        // With the mobile field empty, forgot password only toasts and sends nothing.
        login.findViewById(R.id.txt_forgotpassword).performClick();
        toast("Please enter registered mobile number");
        assertEquals(0, server.requests());

        // signIn fills the mobile number, and its empty password only toasts, leaving the field
        // set for forgot password.
        signIn(login, HANDLER, "");
        login.findViewById(R.id.txt_forgotpassword).performClick();
        dialog("Forgot Password").findViewById(android.R.id.button1).performClick();
        toast("A link to reset your password has been sent to your email");
    }
}
