/*
 * Reruns the LiveSessionTest session on the tablet and checks that loading leaves exactly one zone
 * menu fragment.
 */
package com.talroRio;

import static org.junit.Assert.assertEquals;

import com.talroRio.tablet.fragments.HomeFragmentTablet;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The live session of LiveSessionTest on the tablet (MainActivityTablet), and its zone menu. */
@Config(qualifiers = "xlarge-land")
public class LiveSessionTabletTest extends LiveSessionTest {

    @Test
    public void eachLoadLeavesOneZoneMenu() throws Exception {
        launch();
        // After the launch and again after a second load, the fragment manager must hold exactly
        // one HomeFragmentTablet.
        assertEquals(1, zoneMenus());
        connect();
        assertEquals(1, zoneMenus());
    }

    long zoneMenus() {
        return ((android.support.v4.app.FragmentActivity) app).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragmentTablet).count();
    }
}
