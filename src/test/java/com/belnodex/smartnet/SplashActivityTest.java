/*
 * Launches the splash screen with the package's launcher Intent and checks the connection choice.
 * GPRS saves connectionType and opens login, a remembered user goes straight to the dashboard, and
 * SMS first asks for a server number in a dialog, then saves it and opens the dashboard.
 */
package com.belnodex.smartnet;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.activities.LoginActivity;
import com.belnodex.smartnet.activities.SplashActivity;
import com.belnodex.smartnet.helper.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends GatewayTestBase {

    private SplashActivity launch() {
        // Builds the activity with this package's launcher Intent, as a home-screen start would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void gprsShowsVersionAndOpensLogin() {
        SplashActivity splash = launch();
        assertEquals("Version 1.0", text(splash, R.id.txtVersionCode));
        assertEquals("GPRS", text(splash, R.id.radioButtonGPRS));
        assertEquals("SMS", text(splash, R.id.radioButtonSMS));

        // No radio button is clicked, so GPRS is what gets saved.
        splash.findViewById(R.id.btnSet).performClick();

        assertEquals("GPRS", PrefUtils.getFromPrefs(splash, "connectionType", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rememberedUserGoesToDashboard() {
        // Stored as the string "true".
        PrefUtils.saveToPrefs(RuntimeEnvironment.getApplication(), "savedUserLoggedIn", "true");
        SplashActivity splash = launch();
        splash.findViewById(R.id.btnSet).performClick();
        assertEquals(DashBoardFragment.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsSavesTheServerNumberAndOpensDashboard() {
        SplashActivity splash = launch();
        splash.findViewById(R.id.radioButtonSMS).performClick();
        splash.findViewById(R.id.btnSet).performClick();
        // Idled so the server-number dialog is attached; it is found under the tag
        // "operatorSelectionDialog".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SMS", PrefUtils.getFromPrefs(splash, "connectionType", ""));

        View dialog = splash.getSupportFragmentManager().findFragmentByTag("operatorSelectionDialog").getView();
        EditText number = (EditText) dialog.findViewById(R.id.phone_editText);
        // An empty number shows the error and starts nothing.
        dialog.findViewById(R.id.btnSet).performClick();
        assertEquals("Enter Server Number", String.valueOf(number.getError()));
        assertNull(shadowOf(splash).getNextStartedActivity());

        number.setText("9000000001");
        dialog.findViewById(R.id.btnSet).performClick();
        // The number is saved under server_number before the dashboard opens.
        assertEquals("9000000001", PrefUtils.getFromPrefs(splash, "server_number", ""));
        assertEquals(DashBoardFragment.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
