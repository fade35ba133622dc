/*
 * Opens the profile from the home screen and checks that it shows the signed-in handler. It then
 * tries password changes against the test server, which refuses a wrong current password and a
 * mismatched confirmation before accepting a valid change.
 */
package com.valrozo.logisticshandler.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.valrozo.logisticshandler.AppHarness;
import com.valrozo.logisticshandler.R;

import org.junit.Test;

public class ProfileActivityTest extends AppHarness {

    /**
     * Fills the three password fields and taps change, which sends one request once all three are
     * non-empty.
     */
    private static void change(Activity profile, String password, String newPassword, String confirm) {
        ((EditText) profile.findViewById(R.id.etPassword)).setText(password);
        ((EditText) profile.findViewById(R.id.etNewPassword)).setText(newPassword);
        ((EditText) profile.findViewById(R.id.etConfirmPassword)).setText(confirm);
        profile.findViewById(R.id.tvChangePassword).performClick();
    }

    @Test
    public void profileShowsTheSignedInHandlerAndChangesOnlyWithTheRightPasswords() throws Exception {
        Activity home = home();
        home.findViewById(R.id.ivProfile).performClick();
        // Zero calls: opening the profile reads prefs and sends no request.
        Activity profile = next(home, 0);
        shows(profile.getWindow().getDecorView(), "Ravi Patil\n9876543210\nMale\n34\n");

        change(profile, "wrong", "new@123", "new@123");
        toast("Current password is wrong");
        change(profile, HANDLER_PASSWORD, "new@123", "other@123");
        toast("New password and confirm password do not match");
        // Both refused attempts leave the stored password as it was.
        assertEquals(HANDLER_PASSWORD, server.password(HANDLER));

        change(profile, HANDLER_PASSWORD, "new@123", "new@123");
        toast("Password changed successfully");
        assertEquals("new@123", server.password(HANDLER));
    }
}
