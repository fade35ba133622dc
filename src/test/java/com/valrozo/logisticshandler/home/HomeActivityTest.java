/*
 * Drives the home screen after a real sign-in. Its three tabs load the to-do, picked-up and
 * delivered rosters from the test server, a to-do row opens SubmitActivity, and pull to refresh
 * and onResume both reload. Move returns a picked-up booking to to-do, and an authentication
 * failure from any of these requests signs the handler out. The tests change server state through
 * direct API calls, then check what the tabs show.
 */
package com.valrozo.logisticshandler.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.valrozo.logisticshandler.AppHarness;
import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.login.LoginActivity;
import com.valrozo.logisticshandler.model_objects.ToDoInfoModel;
import com.valrozo.logisticshandler.retrofit.APIClient;
import com.valrozo.logisticshandler.retrofit.APIRequests;
import com.valrozo.logisticshandler.submit.SubmitActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.AppStart;

public class HomeActivityTest extends AppHarness {

    @Test
    public void homeShowsTheThreeRostersFromTheServer() throws Exception {
        Activity home = home();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // The tab count and titles fix the positions that page relies on.
        assertEquals(3, tabs.getTabCount());
        assertEquals("TO DO", tabs.getTabAt(0).getText());
        assertEquals("PICKED UP", tabs.getTabAt(1).getText());
        assertEquals("DELIVERED", tabs.getTabAt(2).getText());
        // Each to-do row reads name, mobile number, then the count of samples still to pick up: 2
        // for the first phlebotomist and 1 for the second.
        shows(page(home, 0), "Asha Kulkarni\n9000000021\n2\nSunil More\n9000000022\n1\n");

        // A sample is picked up elsewhere. Back on the home screen, the tabs show the roster that
        // the home screen fetches, though the connection drops before the tabs can fetch their own.
        APIClient.getClient().create(APIRequests.class).submitData(pref(R.string.prefs_token), "[\"1002\"]", "[]").execute();
        int before = server.requests();
        // The current dialog is remembered so that the new Please wait dialog can be told apart
        // from it.
        Dialog loaded = ShadowDialog.getLatestDialog();
        // Pausing and then resuming makes HomeActivity fetch the roster again.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        // Its "Please wait..." shows as it asks; the answer is handled only once the server is gone.
        for (int i = 0; ShadowDialog.getLatestDialog() == loaded && i < 100; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // Polls every 10 ms, for about 5 s at most, until the server has counted the new request.
        for (int i = 0; server.requests() == before && i < 500; i++) Thread.sleep(10);
        // With the server stopped, the tabs' own follow-up requests fail, so the expected count of
        // 1 can only come from the home screen's answer.
        server.stop();
        shadowOf(Looper.getMainLooper()).idle();
        shows(page(home, 0), "Asha Kulkarni\n9000000021\n1\nSunil More\n9000000022\n1\n");
    }

    @Test
    public void toDoRowOpensSubmitAndPullToRefreshReloads() throws Exception {
        Activity home = home();
        View toDo = page(home, 0);
        row(toDo, "Sunil More").performClick();
        Intent submit = shadowOf(home).getNextStartedActivity();
        assertEquals(SubmitActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals("22", ((ToDoInfoModel) submit.getSerializableExtra("toDoInfoModel")).getId());
        assertEquals("toDo", submit.getStringExtra("type"));

        // Every sample is picked up elsewhere; a pull to refresh empties the list.
        assertEquals("1", APIClient.getClient().create(APIRequests.class).submitData(pref(R.string.prefs_token),
                "[\"1001\",\"1002\",\"1007\"]", "[]").execute().body().get("status").getAsString());
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener,
        // so the reload can be triggered without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(toDo.findViewById(R.id.srlHome))).onRefresh();
        // An empty roster shows No Data and leaves the list with no rows.
        shows(toDo, "No Data\n");
        assertEquals("", AppStart.text(toDo.findViewById(R.id.recyclerview)));
    }

    @Test
    public void pickedUpAndDeliveredListPatientsUnderTheirPhlebotomistAndOnlyPickedUpMoves() throws Exception {
        Activity home = home();
        // Picked-up rows show a phlebotomist header, then each patient's name, mobile number and a
        // Move action.
        shows(page(home, 1), "Asha Kulkarni\nFatima Khan\n9800000003\nMove\nSunil More\nVikram Singh\n9800000004\nMove\n");
        // Delivered rows list patients the same way but with no Move text.
        shows(page(home, 2), "Sunil More\nLata Iyer\n9800000005\nNeha Desai\nOmar Sheikh\n9800000006\n");
        // In the delivered tab the Move view is GONE, not merely blank.
        assertEquals(View.GONE, row(page(home, 2), "Lata Iyer").findViewById(R.id.tvCancelBooking).getVisibility());
    }

    @Test
    public void moveSendsAPickedUpSampleBackToToDo() throws Exception {
        Activity home = home();
        // The Move view is kept so that it can be clicked again after the home screen has been
        // replaced.
        View move = row(page(home, 1), "Fatima Khan").findViewById(R.id.tvCancelBooking);
        move.performClick();
        // button1 is the dialog's positive button, which confirms the move.
        dialog("Move").findViewById(android.R.id.button1).performClick();
        // HomeActivity restarts after a move, and four requests mean its rosters have loaded.
        Activity again = next(home, 4);
        assertEquals("to_do", server.bookingStatus("1003"));
        // With booking 1003 back in to-do, the first phlebotomist's count rises from 2 to 3.
        shows(page(again, 0), "Asha Kulkarni\n9000000021\n3\n");

        // The old screen's row is stale: the server's answer is toasted.
        move.performClick();
        dialog("Move").findViewById(android.R.id.button1).performClick();
        toast("Booking 1003 is not picked up");
    }

    @Test
    public void authenticationFailureFromListingMoveAndSubmitSignsOut() throws Exception {
        Activity home = home();
        // This token is put in prefs only after the screens have loaded, so only the next request
        // fails.
        String stale = "expired-token";

        row(page(home, 0), "Asha Kulkarni").performClick();
        Activity submit = next(home, 1);
        row(submit.findViewById(R.id.recyclerview), "Meera S Joshi").findViewById(R.id.cbSubmit).performClick();
        prefs.setStringField(app.getString(R.string.prefs_token), stale);
        submit.findViewById(R.id.tvSubmit).performClick();
        // Submitting with the stale token must sign out from SubmitActivity.
        signedOut(submit);

        // signedOut finds prefs cleared, so the stale token is set again before each of the next
        // two requests.
        prefs.setStringField(app.getString(R.string.prefs_token), stale);
        row(page(home, 1), "Fatima Khan").findViewById(R.id.tvCancelBooking).performClick();
        dialog("Move").findViewById(android.R.id.button1).performClick();
        signedOut(home);

        prefs.setStringField(app.getString(R.string.prefs_token), stale);
        // The login flag is set as well, so that HomeActivity's own roster request goes out with
        // the stale token.
        prefs.setBooleanField(app.getString(R.string.prefs_login), true);
        signedOut(AppStart.start(new Intent(app, HomeActivity.class)));
        // None of the rejected requests changed the server: 1003 stays picked up and 1001 stays to
        // do.
        assertEquals("pickedup", server.bookingStatus("1003"));
        assertEquals("to_do", server.bookingStatus("1001"));
    }

    /**
     * Waits for the next started activity, then checks that it is LoginActivity, that the toast is
     * Authentication Failure!, that the screen is finishing, and that prefs hold neither token nor
     * login flag.
     */
    private void signedOut(Activity screen) throws Exception {
        AppStart.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Authentication Failure!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("", pref(R.string.prefs_token));
        assertFalse(prefs.getBooleanField(app.getString(R.string.prefs_login)));
    }
}
