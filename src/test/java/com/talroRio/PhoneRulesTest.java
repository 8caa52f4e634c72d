/*
 * Checks the rules the phone jobs rest on by writing straight into the demo tables through the
 * app's database connector, then reading the details list, controls and prefs back through the
 * Phone helpers. The parser test feeds XML strings to the parsers without an activity. The log
 * test reads the zip that Email logs leaves in the log folder on external storage. Other tests
 * recreate the activity, or run with demo mode off against a local ControllerServer stub. Password
 * screens reuse PhoneJobsTest's over and back, so the lifecycle order matches the jobs.
 */
package com.talroRio;

import static com.talroRio.Phone.prefs;
import static com.talroRio.Phone.rows;
import static com.talroRio.Phone.start;
import static com.talroRio.Phone.tap;
import static com.talroRio.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talroRio.database.Device;
import com.talroRio.database.DeviceModule;
import com.talroRio.xml.parsers.DeviceModulesXMLParser;
import com.talroRio.xml.parsers.DevicesXMLParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import stubs.ControllerServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the phone jobs rest on: status texts, the details list's rows, the alarm password, the
 * settings written, the demo files read, the log zip, the pages after the activity is recreated.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRulesTest {

    /**
     * Joins each row's texts with "|", so ["Driveway Camera", "Idle"] becomes "Driveway
     * Camera|Idle" and a header row stays "Devices".
     */
    private static List<String> flat(List<List<String>> rows) {
        List<String> all = new ArrayList<String>();
        for (List<String> row : rows) {
            all.add(String.join("|", row));
        }
        return all;
    }

    @Test
    public void eachDeviceClassShowsItsStatusInTheDetailsList() throws Exception {
        PhoneActivity a = start();
        // Floor Lamp (BINSWITCH), Dimmer Light (MLVLSWITCH), Thermostat, Security Panel (ALARMSYS), Window Blind (other), Good Night (macro)
        String[][] rounds = {
            {"0", "0", "C|20|x|18|24|COOL|ON|Idle|Off", "001400000", "Stopped", "RUNNING"},
            {"Off", "Off", "0\u00b0C", "Armed away", "Stopped", "Running"},
            {"-1", "-1", "F|72|x|68|76|HEAT|AUTO|Idle|Off", "002400000", "Half", "PAUSED"},
            {"Unknown", "Unknown", "0\u00b0C", "Armed stay", "Half", "Paused"},
            {"40", "x", "", "000000000", "Open", "STOPPED"},
            {"40%", "Off", "0\u00b0C", "Not ready", "Open", "Stopped"},
            {"100", "75", "", "001300000", "Open", "READY"},
            {"100%", "75%", "0\u00b0C", "Arming away", "Open", "Ready"},
            {"100", "75", "", "000160000", "Open", "READY"},
            {"100%", "75%", "0\u00b0C", "Alarm", "Open", "Ready"}};
        // Column i of each stored round goes to ids[i]: 101 Floor Lamp, 102 Dimmer Light, 103
        // Thermostat, 104 Security Panel, 107 Window Blind. Column 5 goes to macro 201, Good
        // Night.
        int[] ids = {101, 102, 103, 104, 107};
        // Rounds come in pairs: row r is what is stored and row r+1 is what the list must show.
        // For example, lamp "-1" shows "Unknown", lamp "40" shows "40%", and dimmer "x" shows
        // "Off".
        for (int r = 0; r < rounds.length; r += 2) {
            for (int i = 0; i < ids.length; i++) {
                a.application.getDbConnector().db.execSQL("update demo_device set status = ? where id = ?", new Object[] {rounds[r][i], ids[i]});
            }
            a.application.getDbConnector().db.execSQL("update demo_macro set status = ? where id = 201", new Object[] {rounds[r][5]});
            // Opening the zone again rereads the tables. Rows 1-5 are the devices and row 7 the
            // macro, because row 0 is the Devices header and row 6 the Macros header.
            tap(a, "Living Room");
            List<List<String>> rows = rows(a);
            String[] want = rounds[r + 1];
            assertEquals(Arrays.asList("Floor Lamp", want[0]), rows.get(1));
            assertEquals(Arrays.asList("Dimmer Light", want[1]), rows.get(2));
            assertEquals(Arrays.asList("Thermostat", want[2]), rows.get(3));
            assertEquals(Arrays.asList("Security Panel", want[3]), rows.get(4));
            assertEquals(Arrays.asList("Window Blind", want[4]), rows.get(5));
            assertEquals(Arrays.asList("Good Night", want[5]), rows.get(7));
            // Returning to the zone list lets the next round's tap find Living Room again.
            tap(a, R.id.backButton);
        }
        // Garage has no macros, yet its Macros header remains, followed by a placeholder row.
        tap(a, "Garage");
        assertEquals(Arrays.asList("Devices", "Driveway Camera|Idle", "Energy Meter|1.25", "Garage Door|Closed", "Gate Relay|Off",
                "Macros", "No macros in Garage"), flat(rows(a)));
    }

    @Test
    public void thermostatSetpointsWithADecimalPartAreReadWithTheModesAfterThem() throws Exception {
        PhoneActivity a = start();
        // Setpoints 68.4 and 75.6 are shown as 68 and 76, the nearest whole degrees. The mode
        // fields after them must still be read, giving Cooling.
        a.application.getDbConnector().db.execSQL("update demo_device set status = ? where id = ?", new Object[] {"F|72|x|68.4|75.6|COOL|ON|Idle|Off", 103});
        Phone.open(a, "Living Room", "Thermostat");
        assertEquals(Arrays.asList("68\u00b0F", "76\u00b0F", "Cooling"), Arrays.asList(text(a, R.id.heatTemp), text(a, R.id.coolTemp), text(a, R.id.statusMode)));
    }

    @Test
    public void demoDeviceAndModuleFilesSkipTagsTheParsersDoNotKnow() throws Exception {
        // The unknown Note element, which has a child of its own, is skipped, and the Name and
        // Status after it are still read.
        Device device = new DevicesXMLParser().parse(xml("<Devices><Device><Id>9</Id><Note><Line>x</Line></Note><Name>Lamp</Name><Status>0</Status></Device></Devices>")).get(0);
        assertEquals("Lamp|0", device.getName() + "|" + device.getStatus());
        // An empty unknown element is skipped the same way, leaving Class intact.
        DeviceModule module = new DeviceModulesXMLParser().parse(xml("<DeviceModules><DeviceModule><Name>M</Name><Note/><Class>BINSWITCH</Class></DeviceModule></DeviceModules>")).get(0);
        assertEquals("BINSWITCH", module.getDMClass());
    }

    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void emailLogsZipsTheLogFilesButNotTheZipOfAnEarlierTime() throws Exception {
        PhoneActivity a = start();
        File folder = new File(Environment.getExternalStorageDirectory(), "Talverel/Log");
        folder.mkdirs();
        // A log from another day must also land in the zip.
        Files.write(new File(folder, "logs-20240101.txt").toPath(), "an earlier day".getBytes(StandardCharsets.UTF_8));
        tap(a, R.id.SettingsButton);
        for (int i = 0; i < 3; i++) { // the third time the folder holds the zip the second one made
            tap(a, "Email logs");
        }
        List<String> names = new ArrayList<String>();
        // The zip must hold only the two text logs; the Log.zip left by the second run must not be
        // packed into itself.
        try (ZipFile zip = new ZipFile(new File(folder, "Log.zip"))) {
            zip.stream().forEach(entry -> names.add(entry.getName()));
        }
        // Entry order in the zip is not relied on, so the names are sorted first.
        Collections.sort(names);
        assertEquals(Arrays.asList("logs-20240101.txt", "logs-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt"), names);
    }

    @Test
    public void pagesAndSettingsStillWorkAfterTheActivityIsRecreated() throws Exception {
        start();
        // A second activity is built over the first and then recreated. The checks below drive
        // only the recreated one.
        ActivityController<PhoneActivity> again = Robolectric.buildActivity(PhoneActivity.class).setup();
        AppDriver.settle();
        again.recreate(); // as Android does after a configuration change: the pages come back restored
        AppDriver.settle();
        PhoneActivity a = again.get();
        tap(a, "Living Room");
        assertEquals("Living Room", text(a, R.id.zoneDetailsHeader));
        tap(a, R.id.backButton);
        tap(a, R.id.SettingsButton);
        tap(a, R.id.serverTab);
        tap(a, "domain3:1");
        tap(a, R.id.backButton);
        // The choice made after recreation reaches the home page's server line, so both pagers are
        // still wired to the same activity.
        assertEquals("domain3:1", text(a, R.id.server));
    }

    @Test
    public void detailsListHasAHeaderPerNonEmptyTableAndANoDevicesOrNoMacrosRow() throws Exception {
        PhoneActivity a = start();
        tap(a, "Home");
        // Home has no devices and no macros, so each table gets a header and a "No ... in Home"
        // placeholder.
        assertEquals(Arrays.asList("Devices", "No devices in Home", "Macros", "No macros in Home"), flat(rows(a)));
        // Headers and placeholders are not clickable targets: tapping any of them leaves the
        // details page in front.
        for (String row : new String[] {"Devices", "No devices in Home", "Macros", "No macros in Home"}) {
            tap(a, row);
            assertEquals(1, a.getPager().getCurrentItem());
        }
        tap(a, R.id.backButton);
        // Emptying the whole macro table drops the Macros header, even though Home showed it with
        // no macros of its own. The header follows the table, not the zone.
        a.application.getDbConnector().db.execSQL("delete from demo_macro");
        tap(a, "Living Room");
        List<String> rows = flat(rows(a));
        assertEquals("No macros in Living Room", rows.get(rows.size() - 1));
        assertFalse(rows.contains("Macros"));
        // Device rows still open their controls when the macro part of the list is only a
        // placeholder.
        tap(a, "Dimmer Light");
        assertEquals(2, a.getPager().getCurrentItem());
    }

    @Test
    public void alarmPasswordNeedsThreeCharactersAndIsAskedAgainAfterReset() throws Exception {
        PhoneActivity a = start();
        tap(a, "Living Room");
        tap(a, "Security Panel");
        tap(a, "Disarm");
        Intent i = shadowOf(a).getNextStartedActivity();
        ActivityController<AlarmPasswordActivity> pw = PhoneJobsTest.over(a, AlarmPasswordActivity.class, i);
        EditText field = pw.get().findViewById(R.id.password);
        // Two characters are rejected with an Incorrect password dialog. The screen stays open and
        // nothing is stored.
        field.setText("12");
        pw.get().findViewById(R.id.save).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Incorrect password", shadowOf(d).getTitle().toString());
        assertTrue(d.isShowing());
        assertFalse(pw.get().isFinishing());
        assertNull(prefs().getString("password", null));
        field.setText("123");
        pw.get().findViewById(R.id.save).performClick();
        assertTrue(pw.get().isFinishing());
        assertEquals("123", prefs().getString("password", null));
        PhoneJobsTest.back(a, pw);
        // Once a password is stored, Arm stay starts nothing, while Disarm still asks.
        tap(a, "Arm stay");
        assertNull(shadowOf(a).getNextStartedActivity());
        tap(a, "Disarm");
        assertEquals("DISARM", shadowOf(a).getNextStartedActivity().getStringExtra("command"));
        // Reset clears the stored password, so Arm stay asks again.
        tap(a, "Reset");
        tap(a, "Arm stay");
        assertEquals("ARM STAY", shadowOf(a).getNextStartedActivity().getStringExtra("command"));
    }

    private static void connect(PhoneActivity a) throws Exception {
        tap(a, R.id.SettingsButton);
        tap(a, "Connect");
        // The latest dialog must be closed once the taps have settled, so the load has ended
        // before the caller checks pages.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void initialZoneChoicesDecideWhatTheNextLoadOpens() throws Exception {
        PhoneActivity a = start();
        tap(a, R.id.SettingsButton);
        tap(a, R.id.initialZoneTab);
        // Last zone stores that label as initialzone and sets the flag; only the second row of the
        // list shows a checkmark.
        tap(a, "Last zone");
        assertEquals("Last zone", prefs().getString("initialzone", null));
        assertTrue(prefs().getBoolean("isLastZoneSelected", false));
        ListView list = (ListView) Phone.page(a).findViewById(R.id.zoneSettingList);
        for (int p = 0; p < list.getChildCount(); p++) {
            assertEquals(p == 1, list.getChildAt(p).findViewById(R.id.checkmark).getVisibility() == View.VISIBLE);
        }
        tap(a, "Settings");
        // no zone was ever opened: the load ends on the zone list
        connect(a);
        assertEquals(0, a.getPager().getCurrentItem());
        // Opening Garden stores it as the last zone, so the next load opens its details on page 1.
        tap(a, "Garden");
        tap(a, R.id.backButton);
        connect(a);
        assertEquals(1, a.getPager().getCurrentItem());
        assertEquals("Garden", text(a, R.id.zoneDetailsHeader));
        tap(a, R.id.SettingsButton);
        tap(a, R.id.initialZoneTab);
        // Default clears the flag, and the next load ends on the zone list even though a last zone
        // is stored.
        tap(a, "Default");
        assertFalse(prefs().getBoolean("isLastZoneSelected", true));
        tap(a, "Settings");
        connect(a);
        assertEquals(0, a.getPager().getCurrentItem());
    }

    @Test
    public void lastZoneWithNoZoneOpenedLetsTheLiveLoadFinish() throws Exception {
        // Port 0 lets the stub take any free port, read back with port(). The prefs are committed
        // before start, so the first launch already runs with demo mode off.
        ControllerServer server = ControllerServer.start(0, "", "");
        prefs().edit().putBoolean("demomode", false).putString("domain", "127.0.0.1").putString("port", "" + server.port())
                .putBoolean("Auth", false).putString("initialzone", "Last zone").putBoolean("isLastZoneSelected", true).commit();
        try {
            PhoneActivity a = start();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, a.getPager().getCurrentItem());
            // The live load leaves its refresh thread running. It is stopped at the end and the
            // server is stopped in finally, so neither outlives the test.
            assertTrue(a.messageQueueRefreshThread.isAlive());
            tap(a, R.id.networkButton);
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Connected to"));
            a.messageQueueRefreshThread.stopMessageQueueRefreshThread();
        } finally {
            server.stop();
        }
    }

    @Test
    public void editingTheActiveServerEntryAlsoChangesTheServerInUse() throws Exception {
        PhoneActivity a = start();
        tap(a, R.id.SettingsButton);
        tap(a, R.id.serverTab);
        tap(a, "domain1:1");
        tap(a, "Edit");
        tap(a, "domain1:1");
        ((EditText) Phone.page(a).findViewById(R.id.portEditText)).setText("8091");
        tap(a, R.id.toggleButton1);
        tap(a, "Save");
        // Editing the selected entry also updates domain, port and Auth in use.
        assertEquals("domain1", prefs().getString("domain", null));
        assertEquals("8091", prefs().getString("port", null));
        assertTrue(prefs().getBoolean("Auth", false));
        tap(a, R.id.cancel);
        // Editing an entry that is not selected changes only its item in the stored array; the
        // prefs in use and the selection on index 0 stay the same.
        tap(a, "domain2:1");
        ((EditText) Phone.page(a).findViewById(R.id.domainEditText)).setText("otherhost");
        tap(a, "Save");
        assertEquals("domain1", prefs().getString("domain", null));
        JSONArray dp = new JSONArray(prefs().getString("DPJSON", null));
        assertEquals("otherhost", dp.getJSONObject(1).getString("domain"));
        assertFalse(dp.getJSONObject(1).getBoolean("isCredObjSelected"));
        assertTrue(dp.getJSONObject(0).getBoolean("isCredObjSelected"));
        tap(a, R.id.backButton);
        tap(a, "Done");
        tap(a, R.id.backButton);
        // The server line shows the active entry with its edited port.
        assertEquals("domain1:8091", text(a, R.id.server));
    }
}
