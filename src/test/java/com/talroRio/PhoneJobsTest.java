/*
 * Runs the phone activity through the Phone helpers, one test per job, each from a fresh start.
 * The tests move through the home pager's pages (0 zone list, 1 zone details, 2 device or macro
 * controls, 3 recorded videos) and through the settings pager. They check what each step leaves
 * behind: shown texts, stored SharedPreferences, started intents, dialogs and toasts. Screens that
 * run as their own activity are hosted by over and back, which pause and resume the phone around
 * them. Phone's tap settles queued work after every tap, so each check sees the finished state.
 */
package com.talroRio;

import static com.talroRio.Phone.open;
import static com.talroRio.Phone.page;
import static com.talroRio.Phone.prefs;
import static com.talroRio.Phone.shown;
import static com.talroRio.Phone.start;
import static com.talroRio.Phone.tap;
import static com.talroRio.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.talroRio.controllayouts.MultilevelSwitch;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-12, 14, 16 and 19-24 of shared/JOBS.md on the phone screens, in demo mode, from the start. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

    /**
     * Only membership is checked, so order and extra texts on the page never fail it, and a text
     * asked for twice is met by one occurrence. The message holds the whole shown list, which
     * makes a failure readable.
     */
    private static void has(List<String> shown, String... texts) {
        assertTrue(shown + " lacks " + Arrays.toString(texts), shown.containsAll(Arrays.asList(texts)));
    }

    /**
     * Reads the home pager even while Settings is in front, so it says nothing about which
     * settings page is open; job19 reads the settings pager itself for that.
     */
    private static int pageNo(PhoneActivity a) {
        return a.getPager().getCurrentItem();
    }

    @Test
    public void job3_zoneListsItsDevicesAndMacrosAndBackReturns() throws Exception {
        PhoneActivity a = start();
        tap(a, "Living Room");
        assertEquals(1, pageNo(a));
        assertEquals("Living Room", text(a, R.id.zoneDetailsHeader));
        // Rows come from the adapter's getView for every position, so the Devices and Macros
        // header rows appear as one-text rows and rows scrolled out of view are included.
        assertEquals(Arrays.asList(Arrays.asList("Devices"), Arrays.asList("Floor Lamp", "100%"), Arrays.asList("Dimmer Light", "50%"),
                Arrays.asList("Thermostat", "0\u00b0C"), Arrays.asList("Security Panel", "Ready"), Arrays.asList("Window Blind", "Open"),
                Arrays.asList("Macros"), Arrays.asList("Good Night", "Ready")), Phone.rows(a));
        // Opening a zone stores its name as a side effect; the last-zone start choice in
        // PhoneRulesTest rests on this key.
        assertEquals("Living Room", prefs().getString("lastzone", null));
        tap(a, R.id.backButton);
        assertEquals(0, pageNo(a));
    }

    @Test
    public void job4_switchAndDimmerChangeWhatThePageShows() throws Exception {
        PhoneActivity a = start();
        // open taps the zone on page 0 and then the device row on page 1, which lands on the
        // controls page.
        open(a, "Living Room", "Dimmer Light");
        assertEquals(2, pageNo(a));
        has(shown(a), "Dimmer Light", "Living Room", "50%");
        SeekBar bar = (SeekBar) page(a).findViewById(R.id.seekBar1);
        // The bar runs from 0 to 255: 100% is 255 further down, and 50% of 255 is 127.5, which
        // rounds to 128.
        assertEquals(128, bar.getProgress());
        tap(a, R.id.off);
        assertEquals("0%", text(a, R.id.status));
        // bulbOn's alpha follows the switch: 0 when off, 255 when fully on (checked for the lamp
        // below).
        assertEquals(0, ((ImageView) page(a).findViewById(R.id.bulbOn)).getImageAlpha());
        tap(a, R.id.on);
        assertEquals("100%", text(a, R.id.status));
        assertEquals(255, bar.getProgress());
        // setProgress alone does not report a drag release, so the test calls the controls
        // layout's onStopTrackingTouch directly, as lifting a finger would. 64 on the 0-255 bar is
        // then shown as 26%.
        bar.setProgress(64);
        ((MultilevelSwitch) a.getHomeFragmentPagerAdapter().controlsFragment.baseLayout).onStopTrackingTouch(bar);
        assertEquals("26%", text(a, R.id.status));
        tap(a, "Living Room");
        assertEquals(1, pageNo(a));
        // The controls page is reused for the next device, and it must show the lamp's own 100%,
        // not the dimmer's last value.
        tap(a, "Floor Lamp");
        assertEquals("100%", text(a, R.id.status));
        assertEquals(255, ((ImageView) page(a).findViewById(R.id.bulbOn)).getImageAlpha());
        tap(a, R.id.off);
        assertEquals("0%", text(a, R.id.status));
        assertEquals(0, ((ImageView) page(a).findViewById(R.id.bulbOn)).getImageAlpha());
    }

    @Test
    public void job5_thermostatSetpointsModeAndFan() throws Exception {
        PhoneActivity a = start();
        open(a, "Living Room", "Thermostat");
        has(shown(a), "Thermostat", "0\u00b0C", "Heating", "68\u00b0F", "76\u00b0F");
        assertTrue(page(a).findViewById(R.id.thermostat_control_heat).isSelected());
        assertTrue(page(a).findViewById(R.id.thermostat_fan_control_auto).isSelected());
        // up raises the heat setpoint by one degree (68 to 69), and each down1 lowers the cool
        // setpoint by one (76 to 74 after two taps).
        tap(a, R.id.up);
        tap(a, R.id.down1);
        tap(a, R.id.down1);
        assertEquals("69\u00b0F", text(a, R.id.heatTemp));
        assertEquals("74\u00b0F", text(a, R.id.coolTemp));
        // The mode buttons behave as one choice: selecting cool clears heat and changes the status
        // text. The fan buttons below follow the same rule.
        tap(a, R.id.thermostat_control_cool);
        assertEquals("Cooling", text(a, R.id.statusMode));
        assertTrue(page(a).findViewById(R.id.thermostat_control_cool).isSelected());
        assertFalse(page(a).findViewById(R.id.thermostat_control_heat).isSelected());
        tap(a, R.id.thermostat_fan_control_on);
        assertTrue(page(a).findViewById(R.id.thermostat_fan_control_on).isSelected());
        assertFalse(page(a).findViewById(R.id.thermostat_fan_control_auto).isSelected());
    }

    @Test
    public void job6_armStayOpensThePasswordScreenWhichStoresItAndReturns() throws Exception {
        PhoneActivity a = start();
        open(a, "Living Room", "Security Panel");
        has(shown(a), "Security Panel", "Ready", "Arm stay", "Arm away", "Disarm", "Reset");
        // With no password stored, Arm stay starts the password screen, passing the command and
        // the panel's device id 104.
        tap(a, "Arm stay");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(AlarmPasswordActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("ARM STAY", i.getStringExtra("command"));
        assertEquals(104, i.getIntExtra("deviceid", 0));
        // The password screen runs as its own activity, so over builds it and back returns to the
        // phone once it finishes.
        ActivityController<AlarmPasswordActivity> pw = over(a, AlarmPasswordActivity.class, i);
        ((EditText) pw.get().findViewById(R.id.password)).setText("2468");
        pw.get().findViewById(R.id.save).performClick();
        assertTrue(pw.get().isFinishing());
        assertEquals("2468", prefs().getString("password", null));
        back(a, pw);
        assertEquals(2, pageNo(a));
        has(shown(a), "Security Panel");
        // With a password stored, Arm away starts no screen, while Disarm still opens the password
        // screen.
        tap(a, "Arm away");
        assertNull(shadowOf(a).getNextStartedActivity());
        tap(a, "Disarm");
        assertEquals("DISARM", shadowOf(a).getNextStartedActivity().getStringExtra("command"));
        // Reset stores an empty password rather than removing the key, and it shows an alert
        // dialog.
        tap(a, "Reset");
        assertEquals("", prefs().getString("password", null));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Puts a started activity in front of the phone, as the system does. */
    static <T extends Activity> ActivityController<T> over(PhoneActivity a, Class<T> type, Intent i) {
        // The phone is paused before the new activity's setup, which creates, starts and resumes
        // it, matching the order the system uses when one activity starts another.
        Phone.inst.callActivityOnPause(a);
        return Robolectric.buildActivity(type, i).setup();
    }

    /** Brings the phone back once the activity in front has finished. */
    static void back(PhoneActivity a, ActivityController<?> front) throws Exception {
        // The front activity pauses before the phone resumes, and it is stopped and destroyed only
        // after that, as when an activity finishes. The settle lets work posted during onResume
        // run before the caller checks.
        front.pause();
        Phone.inst.callActivityOnResume(a);
        front.stop().destroy();
        AppDriver.settle();
    }

    @Test
    public void job7_cameraPageShowsItsStatusAndTakesItsControls() throws Exception {
        PhoneActivity a = start();
        open(a, "Garage", "Driveway Camera");
        assertEquals(2, pageNo(a));
        has(shown(a), "Driveway Camera", "Garage", "Idle");
        ImageView screen = (ImageView) page(a).findViewById(R.id.cameraScreen);
        // Drawables are compared by constant state because each getDrawable call may return a new
        // instance. With no picture to show, the screen holds the unavailable image.
        assertEquals(a.getResources().getDrawable(R.drawable.unavailable).getConstantState(), screen.getDrawable().getConstantState());
        // Every camera control is tapped once; the checks below require that none of them changes
        // the page or raises a toast.
        for (int id : new int[] {R.id.left, R.id.up, R.id.down, R.id.right, R.id.plus, R.id.minus, R.id.home_button, R.id.refresh, R.id.snapshot}) {
            tap(a, id);
        }
        assertEquals(2, pageNo(a));
        // getLatestToast stays null only if no toast was shown at any time in this test.
        assertNull(ShadowToast.getLatestToast());
        tap(a, "Garage");
        assertEquals(1, pageNo(a));
    }

    @Test
    public void job8_presetAndRecordSelectionScreensReturnTheirChoice() throws Exception {
        PhoneActivity a = start();
        open(a, "Garage", "Driveway Camera");
        tap(a, "Preset");
        // The preset screen is started for a result with request code 0.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, r.requestCode);
        ActivityController<SpinnerSelectionActivity> sp = over(a, SpinnerSelectionActivity.class, r.intent);
        List<String> rows = AppDriver.texts(sp.get().findViewById(R.id.listView));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8"), rows);
        // Pressing Done with nothing picked returns the first row, "1", with the camera's id 105.
        sp.get().findViewById(R.id.done).performClick();
        assertTrue(sp.get().isFinishing());
        Intent result = shadowOf(sp.get()).getResultIntent();
        assertEquals("1", result.getStringExtra("returnedValue"));
        assertEquals(105, result.getIntExtra("deviceid", 0));
        // The two activities are built separately, so the result is handed to the phone explicitly
        // before the phone is resumed.
        shadowOf(a).receiveResult(r.intent, shadowOf(sp.get()).getResultCode(), result);
        back(a, sp);
        assertEquals(2, pageNo(a));
        tap(a, R.id.rec);
        r = shadowOf(a).getNextStartedActivityForResult();
        sp = over(a, SpinnerSelectionActivity.class, r.intent);
        assertEquals(Arrays.asList("10", "60", "300", "600"), AppDriver.texts(sp.get().findViewById(R.id.listView)));
        ListView list = sp.get().findViewById(R.id.listView);
        // Picking position 2 in the four-row list selects "300". The result code is 1, which is
        // not Activity.RESULT_OK (-1).
        list.performItemClick(list.getChildAt(2), 2, 2);
        sp.get().findViewById(R.id.done).performClick();
        assertEquals("300", shadowOf(sp.get()).getResultIntent().getStringExtra("returnedValue"));
        assertEquals(1, shadowOf(sp.get()).getResultCode());
        shadowOf(a).receiveResult(r.intent, 1, shadowOf(sp.get()).getResultIntent());
        back(a, sp);
        assertEquals(2, pageNo(a));
        has(shown(a), "Driveway Camera");
    }

    @Test
    public void job9_recordedVideoPageOpensTakesDatesAndListsNothingInDemo() throws Exception {
        PhoneActivity a = start();
        open(a, "Garage", "Driveway Camera");
        tap(a, "Videos");
        // Videos opens page 3 of the home pager.
        assertEquals(3, pageNo(a));
        has(shown(a), "Driveway Camera", "Recorded videos", "From date", "To date", "Show");
        tap(a, R.id.from_date);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 0 is shown as 1. The shown dates have no
        // zero padding.
        d.updateDate(2024, 0, 15);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        tap(a, R.id.to_date);
        d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(2024, 1, 2);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        has(shown(a), "2024-1-15", "2024-2-2");
        // Show lists nothing in demo, and it leaves no dialog open.
        tap(a, R.id.done);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) page(a).findViewById(R.id.videosList)).getCount());
        // System back from the videos page steps up one page, to the camera controls.
        a.onBackPressed();
        assertEquals(2, pageNo(a));
    }

    @Test
    public void job10_blindAndShadesShowTheirStatusAndKeepTheirPage() throws Exception {
        PhoneActivity a = start();
        open(a, "Living Room", "Window Blind");
        has(shown(a), "Window Blind", "Open", "Stop", "Close");
        // Close and Stop keep the controls page in front.
        tap(a, R.id.close);
        tap(a, R.id.stop);
        assertEquals(2, pageNo(a));
        // From the controls, the zone name returns to the details page, and Zones then returns to
        // the zone list, where Garden can be found.
        tap(a, "Living Room");
        tap(a, "Zones");
        open(a, "Garden", "Patio Shades");
        has(shown(a), "Patio Shades", "Closed", "Open", "Stop", "Close");
        tap(a, R.id.open);
        assertEquals(2, pageNo(a));
    }

    @Test
    public void job11_garageDoorAndIoModuleShareTheOpenClosePage() throws Exception {
        PhoneActivity a = start();
        open(a, "Garage", "Garage Door");
        has(shown(a), "Garage Door", "Closed", "Open", "Close");
        // Open is tapped by its text, and the page must stay on the controls.
        tap(a, "Open");
        assertEquals(2, pageNo(a));
        tap(a, "Garage");
        // The relay shows its own status with the same Open and Close buttons as the door.
        tap(a, "Gate Relay");
        has(shown(a), "Gate Relay", "Off", "Open", "Close");
    }

    @Test
    public void job12_sprinklerCommandPicksItsParameters() throws Exception {
        PhoneActivity a = start();
        open(a, "Garden", "Lawn Sprinkler");
        has(shown(a), "Lawn Sprinkler", "Idle", "Program mode", "1", "ON", "Apply");
        ((Spinner) page(a).findViewById(R.id.commandMode)).setSelection(2);
        AppDriver.settle();
        assertEquals(View.GONE, page(a).findViewById(R.id.commandParamHolder).getVisibility());
        has(shown(a), "Skip", "Forward");
        ((Spinner) page(a).findViewById(R.id.commandMode)).setSelection(1);
        AppDriver.settle();
        has(shown(a), "Valve", "Number", "Turn");
        assertEquals(View.GONE, page(a).findViewById(R.id.skipParamHolder).getVisibility());
        tap(a, "Apply");
        assertEquals(2, pageNo(a));
    }

    @Test
    public void job14_energyMeterShowsItsReadings() throws Exception {
        PhoneActivity a = start();
        open(a, "Garage", "Energy Meter");
        // The readings are matched as texts anywhere on the page, not by position.
        has(shown(a), "Energy Meter", "1.25", "3.40", "5.10", "215.75", "10432.9", "0.12", "25.89", "On", "Off");
        tap(a, "Off");
        tap(a, "On");
        assertEquals(2, pageNo(a));
    }

    @Test
    public void job16_macroRunPauseStopShowTheMacrosStatus() throws Exception {
        PhoneActivity a = start();
        open(a, "Garden", "Water Lawn");
        assertEquals("Water Lawn", text(a, R.id.macroDetailsHeader));
        assertEquals("Stopped", text(a, R.id.status));
        // In demo, each command changes the status text at once, with no server round trip.
        tap(a, "Run");
        assertEquals("Running", text(a, R.id.status));
        tap(a, "Pause");
        assertEquals("Paused", text(a, R.id.status));
        tap(a, R.id.stop);
        assertEquals("Stopped", text(a, R.id.status));
        tap(a, "Garden");
        assertEquals(1, pageNo(a));
    }

    @Test
    public void job19_pickingAServerEntryStoresItAndEditingOneSavesIt() throws Exception {
        PhoneActivity a = start();
        tap(a, R.id.SettingsButton);
        tap(a, R.id.serverTab);
        has(shown(a), "domain1:1", "domain2:1", "domain3:1", "domain4:1", "domain5:1");
        // Picking an entry copies its domain and port into the prefs in use and sets Auth false.
        // It also marks the same index (2) as selected in the stored JSON array, whose order
        // matches the list's.
        tap(a, "domain3:1");
        assertEquals("domain3", prefs().getString("domain", null));
        assertEquals("1", prefs().getString("port", null));
        assertFalse(prefs().getBoolean("Auth", true));
        assertTrue(new JSONArray(prefs().getString("DPJSON", null)).getJSONObject(2).getBoolean("isCredObjSelected"));
        // After Edit, tapping an entry opens it in the editor (settings page 3) instead of
        // selecting it.
        tap(a, "Edit");
        tap(a, "domain2:1");
        assertEquals(3, a.getSettingsPager().getCurrentItem());
        assertEquals("domain2", text(a, R.id.domainEditText));
        ((EditText) page(a).findViewById(R.id.domainEditText)).setText("127.0.0.1");
        ((EditText) page(a).findViewById(R.id.portEditText)).setText("8090");
        // The same id as the demo switch in job21; tap(id) searches the current page first, so
        // this toggles the editor's auth switch.
        tap(a, R.id.toggleButton1);
        ((EditText) page(a).findViewById(R.id.usernameEditText)).setText("admin");
        ((EditText) page(a).findViewById(R.id.passwordEditText)).setText("secret");
        tap(a, "Save");
        // Save writes only the edited entry (index 1) into the stored array.
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        JSONObject entry = new JSONArray(prefs().getString("DPJSON", null)).getJSONObject(1);
        assertEquals("127.0.0.1", entry.getString("domain"));
        assertEquals("8090", entry.getString("port"));
        assertTrue(entry.getBoolean("isAuthenticationOn"));
        assertEquals("Username", prefs().getString("UserName", null)); // the active entry's, not the edited one's
        // Leaving the editor returns to the list, which now shows the edited entry's domain and
        // port.
        tap(a, R.id.doneButton);
        has(shown(a), "127.0.0.1:8090");
        tap(a, "Done");
        tap(a, R.id.backButton);
        // The server line still names the entry picked earlier, because editing another entry
        // leaves the active one unchanged.
        assertEquals("domain3:1", text(a, R.id.server));
    }

    @Test
    public void job20_initialZoneIsStoredAndTheNextLoadOpensIt() throws Exception {
        PhoneActivity a = start();
        tap(a, R.id.SettingsButton);
        tap(a, R.id.initialZoneTab);
        // The list is compared in full and in order, so the headers, Default, Last zone and each
        // zone name must appear exactly once.
        assertEquals(Arrays.asList("Initial zone", "Settings", "Default", "Last zone", "Home", "Living Room", "Garage", "Garden"), shown(a));
        // Choosing a zone stores its name and clears the last-zone flag, so the two choices
        // exclude each other.
        tap(a, "Garage");
        assertEquals("Garage", prefs().getString("initialzone", null));
        assertFalse(prefs().getBoolean("isLastZoneSelected", true));
        tap(a, "Settings");
        assertEquals("Garage", text(a, R.id.initialZoneName));
        // Connect reloads and then opens the stored zone's details directly on page 1.
        tap(a, "Connect");
        assertEquals(View.VISIBLE, a.getPager().getVisibility());
        assertEquals(1, pageNo(a));
        assertEquals("Garage", text(a, R.id.zoneDetailsHeader));
    }

    @Test
    public void job21_demoSwitchIsStoredForTheNextConnect() throws Exception {
        PhoneActivity a = start();
        tap(a, R.id.SettingsButton);
        assertEquals("ON", text(a, R.id.toggleButton1));
        // The switch stores demomode as soon as it is tapped and flips its label; nothing is saved
        // by a later step.
        tap(a, R.id.toggleButton1);
        assertFalse(prefs().getBoolean("demomode", true));
        assertEquals("OFF", text(a, R.id.toggleButton1));
        tap(a, R.id.toggleButton1);
        assertTrue(prefs().getBoolean("demomode", false));
    }

    @Test
    public void job22_emailLogsHandsTodaysLogFileToAMailAppAndSupportOpens() throws Exception {
        PhoneActivity a = start();
        tap(a, R.id.SettingsButton);
        tap(a, "Email logs");
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("*/*", mail.getType());
        assertEquals("support@support-portal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Home Control Log Files", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        File log = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The attached file is today's log, named with the date as yyyyMMdd, and it must hold the
        // launch line written at start.
        assertEquals("logs-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt", log.getName());
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("mControl launched"));
        // Tech support opens a view intent for the support page.
        tap(a, "Tech support");
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.support-portal.example/support", web.getDataString());
    }

    @Test
    public void job23_networkButtonTellsTheServerAndLeadsToSettings() throws Exception {
        PhoneActivity a = start();
        tap(a, R.id.networkButton);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection status", shadowOf(d).getTitle().toString());
        // In demo, the dialog names the server it is connecting to. Its positive button then opens
        // Settings.
        assertEquals("Connecting to\nhttp://localhost:1", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(View.VISIBLE, a.getSettingsPager().getVisibility());
        has(shown(a), "Connect", "Email logs");
    }

    @Test
    public void job24_backStepsUpOnePageAndAsksBeforeLeaving() throws Exception {
        PhoneActivity a = start();
        open(a, "Living Room", "Dimmer Light");
        // Each back press steps up one page (2 to 1 to 0). On the zone list, back asks for
        // confirmation instead of leaving.
        a.onBackPressed();
        assertEquals(1, pageNo(a));
        a.onBackPressed();
        assertEquals(0, pageNo(a));
        a.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(d).getMessage().toString());
        // The negative button keeps the activity running and closes the dialog. Only the positive
        // button finishes the activity.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        assertFalse(a.isFinishing() || d.isShowing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(a.isFinishing());
    }
}
