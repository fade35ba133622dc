package com.valrozo.logisticshandler;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrozo.logisticshandler.helperclasses.PrefsManager;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.AppStart;

/**
 * Starts the app as AppStart does, against a fresh stand-in API server for each test, and drives it
 * as a handler would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static final String HANDLER = "9876543210", HANDLER_PASSWORD = "handler@123";

    protected final Context app = RuntimeEnvironment.getApplication();
    protected final PrefsManager prefs = new PrefsManager(app);
    protected ApiServer server;

    @Before
    public void serve() throws Exception {
        server = AppStart.serve();
    }

    @After
    public void stop() {
        server.stop();
    }

    protected String pref(int key) {
        return prefs.getStringField(app.getString(key));
    }

    protected static void signIn(Activity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.txt_login).performClick();
    }

    /** Signs the handler in from the launcher and returns the home screen with its rosters loaded. */
    protected Activity home() throws Exception {
        Activity login = AppStart.launch();
        signIn(login, HANDLER, HANDLER_PASSWORD);
        return next(login, 4);
    }

    /** Brings on screen the activity that from starts, once it has sent calls requests. */
    protected Activity next(Activity from, int calls) throws Exception {
        AppStart.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        int before = server.requests();
        Activity next = AppStart.follow(from);
        AppStart.idleUntil(() -> server.requests() >= before + calls);
        long settled = System.currentTimeMillis() + 300;
        AppStart.idleUntil(() -> System.currentTimeMillis() > settled);
        return next;
    }

    /** The view of the home screen's tab at position (0 to do, 1 picked up, 2 delivered). */
    protected static View page(Activity home, int position) {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("HomeFragment")
                .getChildFragmentManager().getFragments().get(position).getView();
    }

    /** The list row that shows the text. */
    protected static View row(View root, String text) {
        View view = find(root, text);
        if (view == null) fail("No row shows " + text + " in:\n" + AppStart.text(root));
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits until the view shows the lines of expected, in a row. */
    protected static void shows(View view, String expected) throws InterruptedException {
        waitFor(() -> AppStart.text(view).contains(expected), () -> "Expected\n" + expected + "in:\n" + AppStart.text(view));
    }

    protected static void toast(String expected) throws InterruptedException {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()),
                () -> "Expected the toast " + expected + ", saw " + ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the dialog that shows title and returns it. */
    protected static Dialog dialog(String title) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title) != null,
                () -> "Expected a dialog " + title);
        return ShadowDialog.getLatestDialog();
    }

    private static void waitFor(BooleanSupplier done, Supplier<String> failure) throws InterruptedException {
        try {
            AppStart.idleUntil(done);
        } catch (AssertionError e) {
            fail(failure.get());
        }
    }
}
