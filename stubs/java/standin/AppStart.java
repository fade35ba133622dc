/*
 * The app's start here, where Robolectric stands in for the Android device. It starts the stand-in
 * API server (ApiServer) on a loopback port, points CValues.API_BASE_URL at it, launches the activity
 * that the manifest marks MAIN/LAUNCHER through the real MyApp, follows the activities that the app
 * starts, and prints what each screen shows. With -Dmobile and -Dpassword it signs in on the sign-in
 * screen first:
 *   mvn -q test -Dtest=AppStart -Dmobile=9876543210 -Dpassword=handler@123
 * The tests start the app the same way, through the static methods below.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.helperclasses.CValues;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = serve();
        try {
            Activity screen = launch();
            print(screen);
            String mobile = System.getProperty("mobile");
            if (mobile != null) {
                ((EditText) screen.findViewById(R.id.et_mobile)).setText(mobile);
                ((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.txt_login).performClick();
                settle(screen);
                print(screen);
            }
            for (Activity next; (next = follow(screen)) != null; screen = next) {
                settle(next);
                print(next);
            }
        } finally {
            server.stop();
        }
    }

    /** Starts the stand-in API server and points the app at it. */
    public static ApiServer serve() throws IOException {
        ApiServer server = new ApiServer();
        CValues.API_BASE_URL = server.url();
        return server;
    }

    /** Launches the activity that the manifest marks MAIN/LAUNCHER, as a device's launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Creates the activity that the intent names and brings it on screen. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Brings on screen the next activity that the given one started; null where it started none. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Runs the main looper, where the app's calls answer, until done holds; fails after 15 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("The app did not get there in 15 s");
            Thread.sleep(20);
        }
    }

    /** Waits until what the screen shows has held for a second. */
    private static void settle(Activity activity) throws InterruptedException {
        String[] shown = {""};
        long[] since = {0};
        idleUntil(() -> {
            String now = screen(activity);
            if (!now.equals(shown[0])) {
                shown[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 1000;
        });
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + "\n" + screen(activity));
    }

    /** The text that the activity shows, then any dialog over it and the latest toast. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder(text(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("--- dialog:\n").append(text(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            text.append("--- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return text.toString();
    }

    /** The text that a view and those in it show, a line each. */
    public static String text(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            text.append('[').append(edit.getHint()).append(": ").append(edit.getText()).append("]\n");
        } else if (view instanceof CheckBox) {
            CheckBox box = (CheckBox) view;
            text.append(box.isChecked() ? "[x] " : "[ ] ").append(box.getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            text.append('(').append(view.getContentDescription()).append(")\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
