/*
 * Walks the app's first screens under Robolectric for a person to read, printing every visible,
 * non-empty text in each screen's view tree. It starts from the package's launch intent. Only when
 * the login property is set does it press the set button, fill the next screen's three fields from
 * the comma-separated value and press log in. It then polls the main looper for up to fifteen
 * seconds for a started activity; if none appears it prints the login screen and stops, otherwise
 * it builds the started screen, idles for about two seconds and prints it.
 */
package com.belnodex.smartnet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Android's part under Robolectric. It opens the manifest's launcher activity
 * against the gateway at -Dgateway.url and prints the texts on screen; with -Dlogin=ID,PASSWORD,PIN
 * it chooses GPRS, logs in and prints the dashboard. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /**
     * Makes no assertions. The printed text is the result, and the run passes unless something
     * throws.
     */
    @Test
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = show(launcher);
        String login = System.getProperty("login");
        if (login == null) {
            return;
        }
        // Three comma-separated parts are expected; fewer cause an index exception when the fields
        // are filled.
        String[] account = login.split(",");
        screen.findViewById(R.id.btnSet).performClick();
        screen = show(shadowOf(screen).getNextStartedActivity());
        ((TextView) screen.findViewById(R.id.editText_username)).setText(account[0]);
        ((TextView) screen.findViewById(R.id.editText_password)).setText(account[1]);
        ((TextView) screen.findViewById(R.id.pinEditText)).setText(account[2]);
        screen.findViewById(R.id.btnLogIn).performClick();
        long end = System.currentTimeMillis() + 15000;
        // peekNextStartedActivity leaves the intent queued, so the later check and
        // getNextStartedActivity still see it.
        while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (shadowOf(screen).peekNextStartedActivity() == null) {
            print(screen);
            return;
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        Activity dashboard = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Forty rounds of idling with 50 ms sleeps give the dashboard's replies about two seconds
        // to arrive before printing.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        print(dashboard);
    }

    private static Activity show(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        print(activity);
        return activity;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returns for any view that is not VISIBLE, so INVISIBLE and GONE views are skipped
        // together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
