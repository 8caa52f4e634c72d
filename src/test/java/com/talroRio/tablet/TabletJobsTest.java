/*
 * Drives MainActivityTablet on an xlarge-land screen, or xlarge-port where a test says so, and
 * checks each scenario through what is on screen and what lands in the APP_SETTINGS preferences.
 * Every test calls launch() first, because the field a and every view helper (page, details,
 * controls, settings, rows, zone) read the activity it sets. Taps go through tap, which finds a
 * shown view by text or id, climbs to the view that listens, clicks it and then settles, so each
 * assertion sees the state after posted work has run. Dialogs are read and answered through
 * ShadowDialog's latest dialog.
 */
package com.talroRio.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talroRio.AlarmPasswordActivity;
import com.talroRio.AppDriver;
import com.talroRio.R;
import com.talroRio.SpinnerSelectionActivity;
import com.talroRio.TalverelApplication;
import com.talroRio.tablet.fragments.DetailsFragmentTablet;
import com.talroRio.tablet.fragments.HomeFragmentTablet;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 4: the jobs of JOBS.md on the tablet screens (MainActivityTablet), run from the start in
 * demo mode as a new user would, one test per job, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletJobsTest {
    /**
     * The activity under test: launch() sets it, the recreation test replaces it, and every helper
     * below dereferences it, so calling a helper before launch() throws a NullPointerException.
     */
    private MainActivityTablet a;

    // ---------------------------------------------------------------- jobs

    @Test
    public void job3BrowseZoneListsItsDevicesAndMacros() throws Exception {
        launch();
        zone("Garage");
        assertEquals("Current zone: Garage", text(details(), R.id.zoneDetailsHeader));
        // Pins every text under the rows container in order: each section header, each device's
        // name followed by its status and button labels, and a placeholder line where Garage has
        // no macros.
        assertEquals(Arrays.asList("Devices", "Driveway Camera", "Refresh", "Energy Meter", "0", "Garage Door", "Closed",
                "Gate Relay", "Off", "Close", "Open", "Macros", "No macros in Garage"), AppDriver.texts(rows()));
        zone("Garden");
        assertEquals(Arrays.asList("Devices", "Patio Shades", "Closed", "Close", "Stop", "Open", "Lawn Sprinkler", "Idle",
                "Macros", "Water Lawn", "Stopped", "Play", "Pause", "Stop"), AppDriver.texts(rows()));
    }

    @Test
    public void job4SwitchAndDimmerRowsSwitchAndDim() throws Exception {
        launch();
        zone("Living Room");
        View lamp = row("Floor Lamp");
        View dimmer = row("Dimmer Light");
        // Floor Lamp starts at 100% and Dimmer Light at 50% (see rowsFollowTheDeviceClass), so Off
        // must bring the lamp to 0% and On must take the dimmer to 100%, with its seek bar at the
        // top of 255.
        tap(lamp, "Off");
        assertEquals("0%", text(lamp, R.id.status));
        tap(dimmer, "On");
        assertEquals("100%", text(dimmer, R.id.status));
        SeekBar seek = dimmer.findViewById(R.id.seekBar1);
        assertEquals(255, seek.getProgress());
        // setProgress alone triggers no stop-tracking callback, so the test calls the details
        // fragment's onStopTrackingTouch itself, as releasing a drag would.
        seek.setProgress(128);
        ((DetailsFragmentTablet) page(0)).onStopTrackingTouch(seek);
        // Progress 128 of 255 is expected to read 51% after the drag, while the bulb image's alpha
        // takes the raw progress 128.
        assertEquals("51%", text(dimmer, R.id.status));
        assertEquals(128, ((ImageView) dimmer.findViewById(R.id.bulbOn)).getImageAlpha());
    }

    @Test
    public void job5ThermostatRowAndPageSetPointsModeAndFan() throws Exception {
        launch();
        zone("Living Room");
        View row = row("Thermostat");
        // Heat + on the row lifts the heat set point by one, from 68 to 69°F.
        tap(row, "Heat +");
        assertEquals("69°F", text(row, R.id.heatTemp));
        tap(row, R.id.arrowHeaderIconRelative);
        // The row's arrow moves the pager to page 1, the device control page that controls()
        // reads.
        assertEquals(1, a.getPager().getCurrentItem());
        View p = controls();
        // The page is checked at 68°F, so the row's Heat + is not expected to carry over; its
        // temperature text reads 22°C.
        assertEquals(Arrays.asList("Heating", "22°C", "68°F", "76°F"), Arrays.asList(text(p, R.id.statusMode),
                text(p, R.id.tempStatus), text(p, R.id.heatTemp), text(p, R.id.coolTemp)));
        tap(p, "Heat +");
        tap(p, "Cool -");
        tap(p, R.id.thermostat_control_cool);
        tap(p, R.id.thermostat_fan_control_on);
        // On the page, Heat + takes 68 to 69°F and Cool - takes 76 to 75°F, and choosing cool
        // turns the mode text to Cooling.
        assertEquals(Arrays.asList("Cooling", "69°F", "75°F"),
                Arrays.asList(text(p, R.id.statusMode), text(p, R.id.heatTemp), text(p, R.id.coolTemp)));
        // The mode and fan buttons work as pairs: the chosen one is selected and its partner is
        // not.
        assertTrue(p.findViewById(R.id.thermostat_control_cool).isSelected());
        assertFalse(p.findViewById(R.id.thermostat_control_heat).isSelected());
        assertTrue(p.findViewById(R.id.thermostat_fan_control_on).isSelected());
        assertFalse(p.findViewById(R.id.thermostat_fan_control_auto).isSelected());
    }

    @Test
    public void job6AlarmPasswordScreenStoresTheCodeAndResetClearsIt() throws Exception {
        launch();
        zone("Living Room");
        View alarm = row("Security Panel");
        assertEquals("Ready", text(alarm, R.id.status));
        tap(alarm, "Disarm");
        // peek, unlike getNextStartedActivity, leaves the intent queued for the AppDriver.next
        // call below; device 104 is the Security Panel.
        Intent intent = shadowOf(a).peekNextStartedActivity();
        assertEquals(AlarmPasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(104, intent.getIntExtra("deviceid", 0));
        assertEquals("DISARM", intent.getStringExtra("command"));
        // Pausing the tablet activity before the password screen takes over follows Android's
        // order when a new activity covers another; callActivityOnResume below ends that pause.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        Activity pw = AppDriver.next(a);
        ((EditText) pw.findViewById(R.id.password)).setText("1234");
        tap(pw.getWindow().getDecorView(), R.id.save);
        assertTrue(pw.isFinishing());
        assertEquals("1234", prefs().getString("password", ""));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        settle();
        // The load after resuming must keep the zone that was open before the password screen.
        assertEquals("Current zone: Living Room", text(details(), R.id.zoneDetailsHeader));
        tap(alarm, "Away");
        assertNull("a stored code arms without asking", shadowOf(a).getNextStartedActivity());
        tap(alarm, R.id.arrowHeaderIconRelative);
        // Reset on the panel's control page empties the stored code and reports it in a dialog;
        // the default "x" makes the check fail if the key were removed rather than emptied.
        tap(controls(), "Reset");
        assertEquals("", prefs().getString("password", "x"));
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Password reset"));
        // With the code gone, Stay starts an activity again, carrying the command ARM STAY.
        tap(controls(), "Stay");
        assertEquals("ARM STAY", shadowOf(a).getNextStartedActivity().getStringExtra("command"));
    }

    @Test
    public void job7CameraPageOpensWithItsControlsAndReturns() throws Exception {
        // openCamera launches, opens Garage and moves to the Driveway Camera control page.
        openCamera();
        View p = controls();
        assertEquals("Idle", text(p, R.id.status));
        assertEquals("Current zone: Garage", text(p, R.id.backZoneButton));
        tap(p, "Left");
        tap(p, "+");
        tap(p, "Snap");
        assertNull("the placeholder is not saved", ShadowToast.getLatestToast());
        // backZoneButton, labelled with the zone, returns the pager to page 0 with Garage still
        // shown.
        tap(p, R.id.backZoneButton);
        assertEquals(0, a.getPager().getCurrentItem());
        assertEquals("Current zone: Garage", text(details(), R.id.zoneDetailsHeader));
    }

    @Test
    public void job8PresetAndRecordScreensReturnTheirChoice() throws Exception {
        openCamera();
        tap(controls(), "Record");
        // Record's request (code 1) is taken off the queue with get, so Preset's request (code 0)
        // is the one left for AppDriver.next to open.
        ShadowActivity.IntentForResult rec = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, rec.requestCode);
        tap(controls(), "Preset");
        ShadowActivity.IntentForResult preset = shadowOf(a).peekNextStartedActivityForResult();
        assertEquals(0, preset.requestCode);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        Activity s = AppDriver.next(a);
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8"),
                AppDriver.texts(s.findViewById(R.id.listView)));
        // Tapping "3" goes through the list's performItemClick (see tap); Done then finishes the
        // chooser with the choice and device 105 in its result.
        tap(s.getWindow().getDecorView(), "3");
        tap(s.getWindow().getDecorView(), "Done");
        assertTrue(s.isFinishing());
        Intent result = shadowOf(s).getResultIntent();
        assertEquals("3", result.getStringExtra("returnedValue"));
        assertEquals(105, result.getIntExtra("deviceid", 0));
        // The chooser's result reaches the tablet activity through this receiveResult call,
        // matched by the Preset request intent, before the activity resumes.
        shadowOf(a).receiveResult(preset.intent, shadowOf(s).getResultCode(), result);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        settle();
        // After the result, the pager stays on the camera's control page.
        assertEquals(1, a.getPager().getCurrentItem());
        assertEquals("Driveway Camera", text(controls(), R.id.deviceDetailsHeader));
    }

    @Test
    public void job9RecordedVideoPageOpensReturnsAndListsByDates() throws Exception {
        openCamera();
        // Videos moves to page 2, whose backDeviceButton names the device and returns to page 1.
        tap(controls(), "Videos");
        assertEquals(2, a.getPager().getCurrentItem());
        View v = page(2).getView();
        assertEquals("Recorded videos", text(v, R.id.recordedVideosHeader));
        assertEquals("Driveway Camera", text(v, R.id.backDeviceButton));
        tap(v, R.id.backDeviceButton);
        assertEquals(1, a.getPager().getCurrentItem());
        tap(controls(), "Videos");
        tap(v, "Done");
        // Done before any date is picked is refused with a dialog that asks for the From date.
        assertEquals("Please select From Date", message());
        // Each date button opens a DatePickerDialog; both get the same date and are confirmed with
        // the positive button. DatePicker months count from zero, so month 0 appears as 1 in
        // to_date.
        for (String button : new String[] {"From date", "To date"}) {
            tap(v, button);
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 0, 5);
            press(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("2026-1-5", text(v, R.id.to_date));
        tap(v, "Done");
        // With both dates set, Done runs the search; the loading dialog must close and the list
        // stays empty for the demo camera.
        assertFalse("the loading dialog closes", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((AdapterView<?>) v.findViewById(R.id.videosList)).getCount());
    }

    @Test
    public void job10BlindAndShadeRowsKeepTheirStatus() throws Exception {
        launch();
        zone("Living Room");
        View blind = row("Window Blind");
        // Off, Stop and On in that order leave the blind at Open.
        for (int button : new int[] {R.id.off, R.id.stop, R.id.on}) {
            tap(blind, button);
        }
        assertEquals("Open", text(blind, R.id.status));
        assertEquals("a blind's stop leaves the macro alone", "Ready", text(row("Good Night"), R.id.status));
        zone("Garden");
        // For the shades, Stop then On still read Closed, and neither tap leaves page 0.
        View shades = row("Patio Shades");
        tap(shades, R.id.stop);
        tap(shades, R.id.on);
        assertEquals("Closed", text(shades, R.id.status));
        assertEquals(0, a.getPager().getCurrentItem());
    }

    @Test
    public void job11GarageDoorPageAndIoModuleRow() throws Exception {
        launch();
        zone("Garage");
        View relay = row("Gate Relay");
        // Open then Close on the relay row ends with the status Off.
        tap(relay, "Open");
        tap(relay, "Close");
        assertEquals("Off", text(relay, R.id.status));
        // The garage door's arrow opens its control page, and its Open and Close taps keep the
        // pager on page 1.
        tap(row("Garage Door"), R.id.arrowHeaderIconRelative);
        View p = controls();
        assertEquals("Garage Door", text(p, R.id.deviceDetailsHeader));
        assertEquals("Closed", text(p, R.id.status));
        tap(p, "Open");
        tap(p, "Close");
        assertEquals(1, a.getPager().getCurrentItem());
    }

    @Test
    public void job12SprinklerPageSwitchesToTheSkipParameters() throws Exception {
        launch();
        zone("Garden");
        tap(row("Lawn Sprinkler"), R.id.arrowHeaderIconRelative);
        View p = controls();
        assertEquals("Idle", text(p, R.id.sprinklerStatus));
        assertTrue(p.findViewById(R.id.commandParamHolder).isShown());
        ((Spinner) p.findViewById(R.id.commandMode)).setSelection(2);
        // Settling lets the spinner's new selection reach its listener before the holders are
        // checked; entry 2 hides commandParamHolder and shows skipParamHolder.
        settle();
        assertFalse(p.findViewById(R.id.commandParamHolder).isShown());
        assertTrue(AppDriver.texts(p.findViewById(R.id.skipParamHolder)).contains("Forward"));
        tap(p, "Apply");
        assertEquals(1, a.getPager().getCurrentItem());
    }

    @Test
    public void job14EnergyMeterPageShowsItsReadings() throws Exception {
        launch();
        zone("Garage");
        View meter = row("Energy Meter");
        assertEquals("0", text(meter, R.id.energyStatus));
        tap(meter, R.id.arrowHeaderIconRelative);
        List<String> shown = AppDriver.texts(controls());
        // Passing shown.toString() as the message prints everything on the page when a reading is
        // missing.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Energy Meter", "Peak today", "3.40", "Usage total", "10432.9")));
        tap(controls(), "On");
        tap(controls(), "Off");
        // On and Off on the meter page must leave every text as it was, readings included.
        assertEquals(shown, AppDriver.texts(controls()));
    }

    @Test
    public void job16MacroRowRunsPausesAndStops() throws Exception {
        launch();
        zone("Living Room");
        View macro = row("Good Night");
        assertEquals("Ready", text(macro, R.id.status));
        tap(macro, "Play");
        assertEquals("Running", text(macro, R.id.status));
        tap(macro, "Pause");
        assertEquals("Paused", text(macro, R.id.status));
        tap(macro, "Stop");
        assertEquals("Stopped", text(macro, R.id.status));
    }

    @Test
    public void job19ServerSettingsPickAnEntryAndSaveAnEdit() throws Exception {
        launch();
        tap(details(), "Settings");
        tap(settings(0), "Server");
        // Tapping an entry on the server list makes it active: its domain goes to "domain", and
        // its element at index 2 of the DPJSON array is flagged isCredObjSelected.
        tap(settings(2), "domain3:1");
        assertEquals("domain3", prefs().getString("domain", null));
        assertTrue(new JSONArray(prefs().getString("DPJSON", "")).getJSONObject(2).getBoolean("isCredObjSelected"));
        // After Edit, the next tap on an entry opens it on page 3 instead of selecting it; here
        // that is index 1 (domain2).
        tap(settings(2), "Edit");
        tap(settings(2), "domain2:1");
        View edit = settings(3);
        assertEquals("domain2", text(edit, R.id.domainEditText));
        ((EditText) edit.findViewById(R.id.domainEditText)).setText("127.0.0.1");
        ((EditText) edit.findViewById(R.id.portEditText)).setText("8090");
        // toggleButton1 turns authentication on, stored as isAuthenticationOn and checked below.
        tap(edit, R.id.toggleButton1);
        ((EditText) edit.findViewById(R.id.usernameEditText)).setText("admin");
        tap(edit, "Save");
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        // The edit lands in element 1 of DPJSON while "domain" keeps domain3, so saving an entry
        // that is not active leaves the active server alone.
        org.json.JSONObject entry = new JSONArray(prefs().getString("DPJSON", "")).getJSONObject(1);
        assertEquals("127.0.0.1:8090:true:admin", entry.getString("domain") + ":" + entry.getString("port") + ":"
                + entry.getBoolean("isAuthenticationOn") + ":" + entry.getString("username"));
        assertEquals("domain3", prefs().getString("domain", null));
        tap(edit, "Back");
        // Back returns to the server list, which now labels the edited entry as domain:port.
        assertTrue(AppDriver.texts(settings(2)).contains("127.0.0.1:8090"));
    }

    @Test
    public void job20InitialZoneIsStoredAndShownOnTheNextLoad() throws Exception {
        launch();
        tap(details(), "Settings");
        tap(settings(0), "Initial zone");
        // The initial-zone page lists the two fixed choices, Default and Last zone, before the
        // four demo zones.
        assertEquals(Arrays.asList("Initial zone", "Settings", "Default", "Last zone", "Home", "Living Room", "Garage", "Garden"),
                AppDriver.texts(settings(1)));
        tap(settings(1), "Garage");
        tap(settings(1), R.id.backButton);
        // Picking Garage stores it as both initialzone and lastzone and clears isLastZoneSelected;
        // the defaults of null and true make a missing key fail.
        assertEquals("Garage|Garage|false", prefs().getString("initialzone", null) + "|"
                + prefs().getString("lastzone", null) + "|" + prefs().getBoolean("isLastZoneSelected", true));
        assertEquals("Garage", text(settings(0), R.id.initialZoneName));
        // Connect reloads: the loading dialog must be closed, the pager back on page 0, and the
        // chosen zone Garage opened with its camera row.
        tap(settings(0), "Connect");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, a.getPager().getCurrentItem());
        assertEquals("Current zone: Garage", text(details(), R.id.zoneDetailsHeader));
        assertTrue(AppDriver.texts(rows()).contains("Driveway Camera"));
    }

    @Test
    public void job21DemoSwitchStoresTheMode() throws Exception {
        launch();
        tap(details(), "Settings");
        tap(settings(0), R.id.toggleButton1);
        // Each tap on toggleButton1 flips demomode; each default is the opposite of the expected
        // value, so a missing key fails.
        assertFalse(prefs().getBoolean("demomode", true));
        tap(settings(0), R.id.toggleButton1);
        assertTrue(prefs().getBoolean("demomode", false));
    }

    @Test
    public void job22EmailLogsAndTechSupportHandOverToOtherApps() throws Exception {
        launch();
        tap(details(), "Settings");
        tap(settings(0), "Email logs");
        // getNextStartedActivity removes the mail intent from the queue, so the second call reads
        // the Tech support intent.
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        tap(settings(0), "Tech support");
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("http"));
    }

    @Test
    public void job23NetworkButtonTellsTheServerAndLeadsToSettings() throws Exception {
        launch();
        tap(details(), R.id.networkButton);
        // The network button shows the server address in a dialog; its positive button leads to
        // the settings overlay on the details page.
        assertEquals("Connecting to\nhttp://localhost:1", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(details().findViewById(R.id.settingsOverlay).isShown());
        assertTrue(AppDriver.texts(settings(0)).contains("Email logs"));
    }

    @Test
    public void job24BackStepsUpAndAsksBeforeLeaving() throws Exception {
        launch();
        zone("Living Room");
        tap(row("Thermostat"), R.id.arrowHeaderIconRelative);
        // The first back only leaves the control page for page 0; the second asks before
        // finishing.
        a.onBackPressed();
        settle();
        assertEquals(0, a.getPager().getCurrentItem());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertEquals("Do you want to exit?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void job25PortraitBrowseButtonOpensAndClosesTheZoneMenu() throws Exception {
        launch();
        View menu = a.findViewById(R.id.homeMenu);
        // In portrait the content starts at the left edge and the menu stays hidden until the
        // Zones button is tapped.
        assertEquals(0, a.findViewById(R.id.content).getLeft());
        assertFalse(menu.isShown());
        tap(details(), "Zones");
        // isMenuInLayout tracks whether the menu is open: picking a zone closes it, and two Zones
        // taps open and close it again.
        assertTrue(a.isMenuInLayout);
        assertTrue(menu.isShown());
        zone("Garden");
        assertFalse(a.isMenuInLayout);
        assertEquals("Current zone: Garden", text(details(), R.id.zoneDetailsHeader));
        tap(details(), "Zones");
        tap(details(), "Zones");
        assertFalse(a.isMenuInLayout);
        // Turning to landscape shows the menu beside the content, makes the browse button
        // INVISIBLE and starts the content at the menu's right edge.
        turn(Configuration.ORIENTATION_LANDSCAPE);
        assertTrue(menu.isShown());
        assertEquals(View.INVISIBLE, details().findViewById(R.id.browseButton).getVisibility());
        assertEquals(menu.getRight(), a.findViewById(R.id.content).getLeft());
    }

    // ---------------------------------------------------------------- rules

    /** The zone's rows: the layout picked by the device class, its status text and its controls. */
    @Test
    public void rowsFollowTheDeviceClass() throws Exception {
        launch();
        // Home has neither devices nor macros, so both sections show their placeholders.
        assertEquals(Arrays.asList("Devices", "No devices in Home", "Macros", "No macros in Home"), AppDriver.texts(rows()));
        zone("Living Room");
        // Floor Lamp hides the seek bar and reads 100%; Dimmer Light's stored 128 reads 50%.
        assertEquals(View.GONE, row("Floor Lamp").findViewById(R.id.seekBar1).getVisibility());
        assertEquals("100%", text(row("Floor Lamp"), R.id.status));
        assertEquals(128, ((SeekBar) row("Dimmer Light").findViewById(R.id.seekBar1)).getProgress());
        assertEquals("50%", text(row("Dimmer Light"), R.id.status));
        View thermostat = row("Thermostat");
        assertEquals("72°F", text(thermostat, R.id.tempStatus));
        assertTrue(thermostat.findViewById(R.id.relativeHeat).isShown());
        assertFalse("heat mode hides the cool set point", thermostat.findViewById(R.id.relativeCool).isShown());
        // Window Blind, Gate Relay and Patio Shades are told apart by the tag on their buttons
        // view: Blind, IOMODULE and SHADES.
        assertEquals("Blind", row("Window Blind").findViewById(R.id.buttons).getTag());
        assertEquals("Ready", text(row("Good Night"), R.id.status));
        // Only the rows named here with true show the arrow to a control page; arrows fails with
        // the row's name on any mismatch.
        arrows(true, "Thermostat", "Security Panel");
        arrows(false, "Floor Lamp", "Dimmer Light", "Window Blind", "Good Night");
        zone("Garage");
        assertEquals("IOMODULE", row("Gate Relay").findViewById(R.id.buttons).getTag());
        // Two drawables loaded separately are different objects, so the camera's placeholder is
        // compared with the unavailable drawable by ConstantState.
        assertEquals(RuntimeEnvironment.getApplication().getDrawable(R.drawable.unavailable).getConstantState(),
                ((ImageView) row("Driveway Camera").findViewById(R.id.cameraScreen)).getDrawable().getConstantState());
        arrows(true, "Driveway Camera", "Energy Meter", "Garage Door");
        arrows(false, "Gate Relay");
        zone("Garden");
        assertEquals("SHADES", row("Patio Shades").findViewById(R.id.buttons).getTag());
        arrows(true, "Lawn Sprinkler");
        arrows(false, "Patio Shades", "Water Lawn");
    }

    /** Each row's controls act on their own row only: the rows share one listener and tell themselves apart by tags. */
    @Test
    public void rowControlsChangeOnlyTheirOwnRow() throws Exception {
        launch();
        zone("Living Room");
        View lamp = row("Floor Lamp");
        View dimmer = row("Dimmer Light");
        tap(dimmer, "Off");
        assertEquals(Arrays.asList("100%", "0%"), Arrays.asList(text(lamp, R.id.status), text(dimmer, R.id.status)));
        assertEquals(0, ((SeekBar) dimmer.findViewById(R.id.seekBar1)).getProgress());
        SeekBar seek = dimmer.findViewById(R.id.seekBar1);
        seek.setProgress(1);
        ((DetailsFragmentTablet) page(0)).onStopTrackingTouch(seek);
        assertEquals("any level above 0 is at least 1%", "1%", text(dimmer, R.id.status));
        View thermostat = row("Thermostat");
        // Two Heat - taps take the heat set point from 68 to 66°F, while the measured temperature
        // stays at 72°F.
        tap(thermostat, "Heat -");
        tap(thermostat, "Heat -");
        assertEquals("66°F", text(thermostat, R.id.heatTemp));
        assertEquals("72°F", text(thermostat, R.id.tempStatus));
    }

    /** The zone menu: headers and children, and the page each tap shows. */
    @Test
    public void zoneMenuListsHeadersWithTheirChildren() throws Exception {
        launch();
        AdapterView<?> list = a.homeFragmentTablet.getView().findViewById(R.id.zonesList);
        assertEquals(4, list.getCount());
        // Only the children laid out on screen are checked: the first (Home) shows the header
        // layout, the others the child layout.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            assertEquals(i == 0, item.findViewById(R.id.relativeListHeader).isShown());
            assertEquals(i != 0, item.findViewById(R.id.relativeList).isShown());
        }
        assertEquals(Arrays.asList("Home", "Living Room", "Garage", "Garden"), AppDriver.texts(list));
        // Opening a device page and then picking a zone must bring the pager back to page 0 with
        // that zone.
        zone("Garden");
        tap(row("Lawn Sprinkler"), R.id.arrowHeaderIconRelative);
        zone("Home");
        assertEquals(0, a.getPager().getCurrentItem());
        assertEquals("Current zone: Home", text(details(), R.id.zoneDetailsHeader));
        assertTrue("landscape keeps the menu", a.findViewById(R.id.homeMenu).isShown());
        tap(details(), "Settings");
        tap(settings(0), "Connect");
        // The list is looked up again after Connect, so the check reads the menu on screen after
        // the load and not the reference taken before it.
        list = a.homeFragmentTablet.getView().findViewById(R.id.zonesList);
        assertEquals(Arrays.asList("Home", "Living Room", "Garage", "Garden"), AppDriver.texts(list));
    }

    /** Landscape shows the menu beside the details; turning to portrait hides it behind the browse button. */
    @Test
    public void landscapeShowsTheMenuAndPortraitHidesIt() throws Exception {
        launch();
        View menu = a.findViewById(R.id.homeMenu);
        View browse = details().findViewById(R.id.browseButton);
        assertTrue(menu.isShown());
        assertEquals(View.INVISIBLE, browse.getVisibility());
        assertEquals(menu.getRight(), a.findViewById(R.id.content).getLeft());
        // turn passes a copied Configuration with the new orientation straight to
        // onConfigurationChanged; the activity is not recreated.
        turn(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.GONE, menu.getVisibility());
        assertTrue(browse.isShown());
        assertEquals(0, a.findViewById(R.id.content).getLeft());
        assertFalse(a.isLandScape);
    }

    /** "Last zone" chosen (here by the phone's settings) before any zone was opened: the load shows the default zone. */
    @Test
    public void lastZoneNeverOpenedLoadsTheDefaultZone() throws Exception {
        // commit writes synchronously, so the first load reads "Last zone" while no lastzone value
        // has been stored yet.
        prefs().edit().putString("initialzone", "Last zone").putBoolean("isLastZoneSelected", true).commit();
        launch();
        assertFalse("the loading dialog closes", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, a.getPager().getCurrentItem());
        assertEquals("Current zone: Home", text(details(), R.id.zoneDetailsHeader));
    }

    /** The alarm code needs three characters; a shorter one is refused and the screen stays. */
    @Test
    public void shortAlarmCodeIsRefused() throws Exception {
        launch();
        zone("Living Room");
        // Without a stored code, Stay opens the password screen.
        tap(row("Security Panel"), "Stay");
        Activity pw = AppDriver.next(a);
        ((EditText) pw.findViewById(R.id.password)).setText("12");
        // "12" is one character short, so the screen stays open, nothing is stored and a dialog is
        // shown.
        tap(pw.getWindow().getDecorView(), R.id.save);
        assertFalse(pw.isFinishing());
        assertEquals("", prefs().getString("password", ""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thermostatSetpointsWithADecimalPartAreReadWithTheModesAfterThem() throws Exception {
        launch();
        ((TalverelApplication) a.getApplication()).getDbConnector().db.execSQL("update demo_device set status = ? where id = ?",
                new Object[] {"F|72|x|68.4|75.6|COOL|ON|Idle|Off", 103});
        // Device 103's status is written straight into demo_device after launch and before Living
        // Room opens, so the rows are built from it: 68.4 must read 68°F, 75.6 must read 76°F, and
        // COOL after them reads as Cooling.
        zone("Living Room");
        View row = row("Thermostat");
        assertEquals("76°F", text(row, R.id.coolTemp));
        tap(row, R.id.arrowHeaderIconRelative);
        View p = controls();
        assertEquals(Arrays.asList("Cooling", "68°F", "76°F"), Arrays.asList(text(p, R.id.statusMode),
                text(p, R.id.heatTemp), text(p, R.id.coolTemp)));
    }

    @Test
    public void eachLoadLeavesOneZoneMenu() throws Exception {
        launch();
        assertEquals(1, zoneMenus());
        tap(details(), "Settings");
        tap(settings(0), "Connect");
        assertEquals(1, zoneMenus());
    }

    @Test
    public void pagesAndSettingsStillWorkAfterTheActivityIsRecreated() throws Exception {
        launch();
        // A second MainActivityTablet is built and set up beside the launched one; after recreate,
        // a points to its new instance, so the checks run on the restored pages.
        ActivityController<MainActivityTablet> again = Robolectric.buildActivity(MainActivityTablet.class).setup();
        settle();
        again.recreate(); // as Android does after a configuration change: the pages come back restored
        // recreate hands back a new instance, so a must be read again from the controller.
        a = again.get();
        settle();
        zone("Garage");
        assertEquals("Current zone: Garage", text(details(), R.id.zoneDetailsHeader));
        tap(details(), "Settings");
        tap(settings(0), "Server");
        tap(settings(2), "domain3:1");
        tap(settings(2), R.id.backButton);
        // The server chosen on page 2 must show on the main settings page of the recreated
        // activity.
        assertEquals("domain3:1", text(settings(0), R.id.server));
    }

    // ---------------------------------------------------------------- helpers

    private long zoneMenus() {
        // Counts HomeFragmentTablet fragments in the support fragment manager;
        // eachLoadLeavesOneZoneMenu expects exactly 1 both before and after a Connect.
        return a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragmentTablet).count();
    }

    private void launch() throws Exception {
        // Casts the launched activity; the cast throws a ClassCastException if the start routes to
        // another activity.
        a = (MainActivityTablet) AppDriver.launch();
    }

    private android.support.v4.app.Fragment page(int i) {
        // Pages of the main pager as the tests use them: 0 the zone details, 1 a device's control
        // page, 2 recorded videos.
        return a.getHomeFragmentTabletPagerAdapter().getItem(i);
    }

    private View details() {
        return page(0).getView();
    }

    private View controls() {
        return page(1).getView();
    }

    private View settings(int i) {
        // Pages of the settings pager held by the details fragment: 0 the main settings, 1 the
        // initial zone, 2 the server list, 3 a server entry.
        return ((DetailsFragmentTablet) page(0)).getSettingsFragmentPagerAdapterTablet().getItem(i).getView();
    }

    private LinearLayout rows() {
        // scrollViewChild holds one child per row, section headers and placeholders included.
        return details().findViewById(R.id.scrollViewChild);
    }

    private static SharedPreferences prefs() {
        // Static so a test can write settings before launch(); mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("APP_SETTINGS", 0);
    }

    private void zone(String name) throws Exception {
        // A zone is picked by its name in the tablet zone menu, which tap clicks as a list item.
        tap(a.homeFragmentTablet.getView(), name);
    }

    private void openCamera() throws Exception {
        launch();
        zone("Garage");
        tap(row("Driveway Camera"), R.id.arrowHeaderIconRelative);
        assertEquals("Driveway Camera", text(controls(), R.id.deviceDetailsHeader));
    }

    /** The row of the zone's details that shows this device or macro name. */
    private View row(String name) {
        for (int i = 0; i < rows().getChildCount(); i++) {
            // Header and placeholder rows have no deviceName label and are skipped.
            TextView label = rows().getChildAt(i).findViewById(R.id.deviceName);
            if (label != null && name.equals(label.getText().toString())) {
                return rows().getChildAt(i);
            }
        }
        // The failure lists the rows' texts to show what the zone holds instead.
        throw new AssertionError("no row " + name + " in " + AppDriver.texts(rows()));
    }

    /** Whether these rows show the arrow that opens the device's control page. */
    private void arrows(boolean shown, String... names) {
        for (String name : names) {
            View arrow = row(name).findViewById(R.id.arrowHeaderIconRelative);
            // A row without the arrow view counts as not shown; the row's name is the failure
            // message.
            assertEquals(name, shown, arrow != null && arrow.isShown());
        }
    }

    private void turn(int orientation) throws Exception {
        // Copying keeps the activity's own configuration object unchanged while only the
        // orientation differs in the one passed on.
        Configuration config = new Configuration(a.getResources().getConfiguration());
        config.orientation = orientation;
        a.onConfigurationChanged(config);
        settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Reads the standard message view of the latest dialog, after asserting that the dialog is
        // on screen.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets the app settle and draws frames so that pages scroll into view, as the start does. */
    private void settle() throws Exception {
        AppDriver.settle();
        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's size; the drawing only runs frames, and its pixels are
        // never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Five rounds of 100 ms of main-looper time, 500 ms in all, each followed by a draw, let
        // scrolls and posted work advance.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(canvas);
        }
    }

    /** Presses a button of the dialog on screen. */
    private void press(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle();
    }

    /** The view on screen under root with that text (a String) or id (an Integer). */
    private static View find(View v, Object key) {
        // A view that is not shown or is fully clipped (no visible rect) is skipped with its whole
        // subtree, so texts on hidden pages can't match.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // An Integer key compares the id; a String key must equal the whole text exactly,
        // untrimmed. The first match in depth-first child order wins.
        if (key instanceof Integer ? v.getId() == (Integer) key
                : v instanceof TextView && key.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view as a user would: the nearest view that listens, or the list row that holds it. */
    private void tap(View root, Object key) throws Exception {
        View v = find(root, key);
        assertNotNull("not on screen: " + key, v);
        // Climbs from the matched view, often a label, to the first ancestor with a click
        // listener, stopping at a list row; reaching the top with neither fails.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            assertTrue("nothing listens to " + key, v.getParent() instanceof View);
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            // A view whose parent is an AdapterView is clicked as a list item with its position
            // and id, so the list's item listener runs rather than performClick.
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        settle();
    }
}
