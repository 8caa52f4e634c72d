package com.talroRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.tablet.fragments.DetailsFragmentTablet;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 10: server entries in Settings, and on the tablet the last zone, Settings after Connect and turning. */
public class SettingsTest extends LiveBase {

    /** Two entries on the stand-in's host: saving the inactive one leaves the active one's port and login live. */
    @Test
    public void job19SavingTheOtherEntryKeepsTheActiveServerAndLogin() throws Exception {
        launch();
        openSettings();
        settings(0, "#serverTab");
        settings(2, "domain1:1;Edit;domain1:1");
        settings(3, "#domainEditText=127.0.0.1;#portEditText=" + server.port() + ";#toggleButton1;#usernameEditText=admin;#passwordEditText=secret;Save;#doneButton");
        settings(2, "domain2:1");
        settings(3, "#domainEditText=127.0.0.1;#portEditText=9;#usernameEditText=guest;Save;#doneButton");
        settings(2, "127.0.0.1:9");
        settings(3, "Save;#doneButton");
        settings(2, "Done;#backButton");
        int before = server.allRequests().size();
        settings(0, "#connect");
        assertEquals(Arrays.asList("GET /mControl/api/login?username=admin&password=secret"), server.allRequests().subList(before,
                server.allRequests().size()).stream().filter(r -> r.contains("login")).distinct().collect(Collectors.toList()));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void job19TabletSavingTheOtherEntryKeepsTheActiveServerAndLogin() throws Exception {
        job19SavingTheOtherEntryKeepsTheActiveServerAndLogin();
    }

    /** Initial zone = Last zone: the next load opens the zone last tapped in the tablet's zone menu. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void job20TabletLastZoneIsTheZoneLastTapped() throws Exception {
        launch();
        openSettings();
        settings(0, "#initialZoneTab");
        settings(1, "Garage;#backButton");
        settings(0, "#initialZoneTab");
        settings(1, "Last zone;#backButton");
        AppDriver.tap(find(((MainActivityTablet) app).homeFragmentTablet.getView(), "Garden"));
        settings(0, "#connect");
        assertEquals("Current zone: Garden", ((TextView) find("#zoneDetailsHeader")).getText().toString());
    }

    /** The Settings button opens the overlay again after Connect, after a load rebuilt the details (back from the mail app), after Connect offline. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void job23TabletSettingsOpensAfterConnectAndAfterALoad() throws Exception {
        launch();
        openSettings();
        settings(0, "#connect");
        openSettings();
        assertTrue(app.findViewById(R.id.settingsOverlay).isShown());
        settings(0, "Email logs");
        Phone.inst.callActivityOnPause(app);
        Phone.inst.callActivityOnResume(app);
        AppDriver.settle();
        openSettings();
        assertTrue(app.findViewById(R.id.settingsOverlay).isShown());
        shadowOf((ConnectivityManager) app.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settings(0, "#connect");
        openSettings();
        assertTrue(app.findViewById(R.id.settingsOverlay).isShown());
    }

    /** Turned to portrait from landscape a fling opens the menu; turned with the menu opened in portrait the first tap reaches the lamp. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void job25TabletTurnedToPortraitFlingsAndTapsAsUsual() throws Exception {
        launch();
        tap("Living Room");
        turn("+port");
        View on = find("Floor Lamp>#on");
        int[] at = new int[2];
        on.getLocationInWindow(at);
        touch(at[0], at[1], 400);
        assertTrue(app.findViewById(R.id.homeMenu).isShown());
        turn("+land");
        turn("+port");
        on.getLocationInWindow(at);
        touch(at[0] + on.getWidth() / 2, at[1] + on.getHeight() / 2, 0);
        assertSent("101:ON:100");
    }

    private void openSettings() throws Exception {
        if (tablet()) {
            tap("Settings");
        } else {
            Phone.tap((PhoneActivity) app, R.id.SettingsButton);
        }
    }

    /** On settings page i (0 settings, 1 initial zone, 2 servers, 3 a server entry): taps, or "#field=text" types. */
    private void settings(int i, String steps) throws Exception {
        for (String step : steps.split(";")) {
            View root = tablet() ? ((DetailsFragmentTablet) page(0)).getSettingsFragmentPagerAdapterTablet().getItem(i).getView()
                    : ((PhoneActivity) app).getSettingsFragmentPagerAdapter().getItem(i).getView();
            if (step.contains("=")) {
                ((EditText) find(root, step.split("=")[0])).setText(step.split("=")[1]);
            } else {
                AppDriver.tap(find(root, step));
            }
            AppDriver.settle();
        }
    }

    /** Turns the tablet as the system does for an activity that handles orientation changes itself. */
    private void turn(String qualifiers) throws Exception {
        RuntimeEnvironment.setQualifiers(qualifiers);
        app.onConfigurationChanged(app.getResources().getConfiguration());
        idle(300);
    }

    /** A finger down at (x, y) and up dx to the right (0: a tap, 400: a fling). */
    private void touch(float x, float y, float dx) throws Exception {
        long t = SystemClock.uptimeMillis();
        app.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx > 0) {
            app.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        }
        app.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(300);
    }
}
