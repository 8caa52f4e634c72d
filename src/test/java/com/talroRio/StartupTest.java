/*
 * Launches the app through AppDriver twice: once on the default screen and once as xlarge-land.
 * The first start must yield PhoneActivity and the second MainActivityTablet. The phone run checks
 * the demo data in the DBConnector held by TalverelApplication against the zone list's adapter.
 * The tablet run reads the zone list from the homeMenu fragment, then checks the zone header and
 * the options menu.
 */
package com.talroRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talroRio.database.DBConnector;
import com.talroRio.tablet.MainActivityTablet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 1 and 2: the start routes by screen size and the demo data loads and is listed. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void phoneStartLoadsDemoDataAndListsZones() throws Exception {
        Activity activity = AppDriver.launch();
        assertTrue(activity instanceof PhoneActivity);
        DBConnector db = ((TalverelApplication) activity.getApplication()).getDbConnector();
        // Four demo zones and eight Living Room items in the database; the adapter count of 4
        // below must agree with the zone count.
        assertEquals(4, db.getAllDemoZones().size());
        assertEquals(8, db.getAllDemoDetailsListItems(db.getDemoZone("Living Room")).size());
        ListView zones = (ListView) activity.findViewById(R.id.zonesList);
        assertEquals(4, zones.getAdapter().getCount());
        assertTrue(AppDriver.texts(zones).containsAll(java.util.Arrays.asList("Home", "Living Room", "Garage", "Garden")));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletStartShowsZoneMenuAndFirstZone() throws Exception {
        Activity activity = AppDriver.launch();
        assertTrue(activity instanceof MainActivityTablet);
        ListView zones = (ListView) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.homeMenu).getView().findViewById(R.id.zonesList);
        assertEquals(4, zones.getAdapter().getCount());
        assertEquals("Current zone: Home", ((TextView) activity.findViewById(R.id.zoneDetailsHeader)).getText().toString());
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill; it is never
        // shown.
        Menu menu = new PopupMenu(activity, zones).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
    }
}
