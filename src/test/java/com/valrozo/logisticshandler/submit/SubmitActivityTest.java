/*
 * Drives SubmitActivity from a to-do row: ticking samples, select all, the no-selection message,
 * and the submit that marks ticked bookings picked up and returns to home. The list text shows
 * each checkbox as [ ] or [x]. Rebinding the list checks that ticks survive a fresh bind.
 */
package com.valrozo.logisticshandler.submit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrozo.logisticshandler.AppHarness;
import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.home.HomeActivity;

import org.junit.Test;

import standin.AppStart;

public class SubmitActivityTest extends AppHarness {

    /** Opens the submit screen from Asha Kulkarni's to-do row, with her samples listed. */
    private Activity submitForAsha() throws Exception {
        Activity home = home();
        row(page(home, 0), "Asha Kulkarni").performClick();
        // Opening the screen sends one request, for this phlebotomist's collection.
        Activity submit = next(home, 1);
        shows(submit.findViewById(R.id.recyclerview), "Meera S Joshi\n9800000001\n[ ] \nArjun K Rao\n9800000002\n[ ] \n");
        return submit;
    }

    /**
     * Clicks the checkbox in the row that shows the patient, which toggles its tick.
     */
    private static void check(Activity submit, String patient) {
        row(submit.findViewById(R.id.recyclerview), patient).findViewById(R.id.cbSubmit).performClick();
    }

    /** Binds the rows anew, as onResume and scrolling do. */
    private static void rebind(Activity submit) throws InterruptedException {
        RecyclerView list = submit.findViewById(R.id.recyclerview);
        list.getAdapter().notifyDataSetChanged();
        // Waits until the RecyclerView has applied the change, so the rows show their rebound
        // state.
        AppStart.idleUntil(() -> !list.hasPendingAdapterUpdates());
    }

    @Test
    public void submitSendsTheCheckedSamplesAndHomeShowsThemPickedUp() throws Exception {
        Activity submit = submitForAsha();
        // The header shows the phlebotomist's name and sample count.
        shows(submit.getWindow().getDecorView(), "Asha Kulkarni\n2\n");
        check(submit, "Meera S Joshi");
        rebind(submit);
        // After the rebind the first patient is still ticked, so the tick outlives a fresh bind.
        shows(submit.findViewById(R.id.recyclerview), "Meera S Joshi\n9800000001\n[x] \nArjun K Rao\n9800000002\n[ ] \n");

        submit.findViewById(R.id.tvSubmit).performClick();
        // Submitting and then reloading home takes four requests before the tabs are checked.
        Activity home = next(submit, 4);
        assertEquals(HomeActivity.class, home.getClass());
        toast("Data Submitted Successfully");
        assertEquals("pickedup", server.bookingStatus("1001"));
        // The unticked booking stays in to-do.
        assertEquals("to_do", server.bookingStatus("1002"));
        // The picked-up tab now lists the submitted patient by first and last name, above the
        // booking that was already picked up.
        shows(page(home, 1), "Asha Kulkarni\nMeera Joshi\n9800000001\nMove\nFatima Khan\n9800000003\nMove\n");
    }

    @Test
    public void submitNeedsASelectionAndSelectAllSendsEveryId() throws Exception {
        Activity submit = submitForAsha();
        int requests = server.requests();
        submit.findViewById(R.id.tvSubmit).performClick();
        // With nothing ticked, a Message dialog asks for a selection.
        View dialog = dialog("Message").findViewById(R.id.txt_subtitle);
        assertEquals("Please select atleast one sample and Submit", AppStart.text(dialog).trim());
        // The empty submit sent no request.
        assertEquals(requests, server.requests());

        submit.findViewById(R.id.cbSelectAll).performClick();
        // After select all, one tap unticks only that row and leaves the other ticked.
        check(submit, "Meera S Joshi");
        rebind(submit);
        shows(submit.findViewById(R.id.recyclerview), "Meera S Joshi\n9800000001\n[ ] \nArjun K Rao\n9800000002\n[x] \n");
        // Ticking the row again restores the full selection, so both bookings are sent.
        check(submit, "Meera S Joshi");

        submit.findViewById(R.id.tvSubmit).performClick();
        AppStart.idleUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);
        assertEquals("pickedup", server.bookingStatus("1001"));
        assertEquals("pickedup", server.bookingStatus("1002"));
    }
}
