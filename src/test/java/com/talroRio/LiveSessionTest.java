/*
 * Follows a live session over time against ControllerServer. Statuses must keep arriving after a
 * demo start and after switching live, demo and live again. The network button's dialog must
 * reflect a failed then a successful load. Pausing and resuming the activity must reload the zones
 * once each time. A password that needs URL encoding must log in at the load and again once the
 * session is marked ended.
 */
package com.talroRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A live session as it goes on: statuses after a demo start and after live > demo > live, the
 * connection button after a load that fails and one that succeeds, and returning to the app.
 * LiveSessionTabletTest runs the same on the tablet.
 */
public class LiveSessionTest extends LiveBase {

    @Test
    public void statusesUpdateAfterADemoStartAndAfterLiveDemoLive() throws Exception {
        // The app starts in demo mode and only then is switched to live and connected.
        AppSettings.writeDemoMode(RuntimeEnvironment.getApplication(), true);
        launch();
        AppSettings.writeDemoMode(app, false);
        connect();
        server.setDeviceStatus(101, "100");
        assertTrue(await(() -> "100".equals(db().getDeviceStatus(101))));
        AppSettings.writeDemoMode(app, true);
        connect();
        // The app stays in demo mode for 2.5 seconds before going live again.
        idle(2500);
        AppSettings.writeDemoMode(app, false);
        connect();
        server.setDeviceStatus(101, "0");
        assertTrue(await(() -> "0".equals(db().getDeviceStatus(101))));
    }

    @Test
    public void aFailedLoadShowsServerDownAndASuccessfulOneConnected() throws Exception {
        launch();
        // The socket only finds a free port and is closed by the try, so connecting to that port
        // is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppSettings.setPort(app, "" + closed.getLocalPort());
        }
        connect();
        assertEquals("mServer is down", networkStatus());
        AppSettings.setPort(app, "" + server.port());
        connect();
        assertEquals("Connected to", networkStatus());
    }

    @Test
    public void returningToTheAppReloadsAfterASelectionAndAfterACameraThenAMacro() throws Exception {
        openCamera();
        tap("#preset");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing before the selection screen returns and resuming after it mirrors the activity
        // going to the background while the screen is open.
        instrumentation.callActivityOnPause(app);
        choose("3;Done");
        instrumentation.callActivityOnResume(app);
        AppDriver.settle();
        long loads = zoneLoads();
        leaveAndReturn();
        // Each return must add exactly one zones request.
        assertEquals("returning after the selection reloads once more", loads + 1, zoneLoads());
        if (!tablet()) {
            // On the phone, after a camera page and then the macro, a return must reload once more
            // and show the first page of the pager.
            tap("Porch;Porch Camera;back;Good Night");
            leaveAndReturn();
            assertEquals(loads + 2, zoneLoads());
            assertEquals(0, ((PhoneActivity) app).getPager().getCurrentItem());
        }
    }

    @Test
    public void aPasswordWithSymbolsLogsInAtTheLoadAndAgainWhenTheSessionHasEnded() throws Exception {
        restartWith(SYMBOL_PASSWORD);
        launch();
        assertEquals(7, db().getAllZones().size());
        // Once the session is marked invalid, the status update can only arrive if the app logs in
        // again with SYMBOL_PASSWORD.
        AppSettings.setSessionValid(app, false); // the next request logs in again by itself
        server.setDeviceStatus(101, "100");
        assertTrue(await(() -> "100".equals(db().getDeviceStatus(101))));
    }

    /** The first line of what the network button's dialog says. */
    String networkStatus() {
        page(0).getView().findViewById(R.id.networkButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        // The dialog's message is split at line breaks, and only the first line is returned.
        return shadowOf(dialog).getMessage().toString().split("\n")[0];
    }

    void leaveAndReturn() throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
        AppDriver.settle();
    }

    long zoneLoads() {
        return server.allRequests().stream().filter(r -> r.endsWith("/api/zones")).count();
    }
}
