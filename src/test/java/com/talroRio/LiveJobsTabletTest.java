/*
 * Reruns every LiveJobsTest job on the tablet, with the xlarge-land qualifiers starting
 * MainActivityTablet, and adds two tablet jobs: the shown zone's camera rows polled again and
 * again, counted from the server's request log, and an alarm zone row reused for another zone.
 */
package com.talroRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The live jobs of LiveJobsTest on the tablet (MainActivityTablet), and its zone's camera rows and alarm zones. */
@Config(qualifiers = "xlarge-land")
public class LiveJobsTabletTest extends LiveJobsTest {

    @Test
    public void job7TheShownZonesCameraRowsArePolledAgainAndAgain() throws Exception {
        launch();
        tap("Porch");
        // await gives up after 200 steps of 25 ms, so two Porch polls must come within about 5
        // seconds of showing the zone.
        assertTrue(await(() -> polls(105) >= 2));
        tap("Garage");
        assertTrue(await(() -> polls(114) >= 2));
        // Once Garage is shown the Porch count is fixed, and 2.5 seconds later it must not have
        // grown.
        long porch = polls(105);
        idle(2500);
        assertEquals("the Porch camera is no longer asked", porch, polls(105));
    }

    @Test
    public void job6AnAlarmZoneRowReusedForAnotherZoneShowsThatZonesStatus() throws Exception {
        server.setDeviceStatus(106, "000100000,1,!0,08,00,end"); // zones: one unknown, then violated, normal
        launch();
        tap("Hallway;Alarm Panel>#arrowHeaderIconRelative");
        ListView zones = (ListView) find("#alarmList");
        View unknown = zones.getAdapter().getView(0, null, zones);
        assertEquals("Unknown", ((TextView) unknown.findViewById(R.id.status)).getText().toString());
        // Passing the first row back as the convertView, as the list does when it recycles rows,
        // checks that the status text is rewritten for zone 1 and does not keep Unknown.
        View next = zones.getAdapter().getView(1, unknown, zones); // as the list reuses a row scrolled away
        assertEquals("OK", ((TextView) next.findViewById(R.id.status)).getText().toString());
    }

    long polls(int camera) {
        return server.allRequests().stream().filter(r -> r.endsWith("/retrieve_camera_image/" + camera)).count();
    }
}
