/*
 * Drives the phone app through each live job by tapping views found by their text or #id, then
 * checks what reached ControllerServer with assertSent. assertSent compares the commands logged
 * since its last call as sorted lists, so tap order does not matter but a missing or extra command
 * fails. Tablet runs reuse each test, and tablet() picks their step strings, where a control sits
 * in its device's row and is named "row>#id". The h800dp qualifier keeps every row of a zone on
 * screen so find can reach it.
 */
package com.talroRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Live jobs 4 to 18 on the phone, against the controller stand-in: each test starts the app as the
 * launcher does and taps its way to the control as a user would. LiveJobsTabletTest runs the same
 * tests on the tablet. The phone is a tall one, so that a zone's list fits on its screen.
 */
@Config(qualifiers = "h800dp")
public class LiveJobsTest extends LiveBase {

    @Test
    public void job17ConnectLogsInLoadsAndListsZonesDevicesAndMacros() throws Exception {
        launch();
        // The login is the launch's first request and carries the user name and password as query
        // parameters.
        assertEquals("GET /mControl/api/login?username=admin&password=secret", server.allRequests().get(0));
        assertTrue(texts().containsAll(Arrays.asList("Ground Floor", "Living Room", "Porch", "Hallway", "Outside", "Garage", "Garden")));
        tap("Living Room");
        assertTrue(texts().containsAll(Arrays.asList("Floor Lamp", "Ceiling Light", "Thermostat", "TV", "Receiver")));
        // On the phone a zone's devices replace the zone list, so back is needed before the next
        // zone.
        tap(tablet() ? "Porch" : "back;Porch");
        assertTrue(texts().containsAll(Arrays.asList("Porch Camera", "Good Night")));
        // Loading also fills the database with device modules and command groups.
        assertEquals("GENERIC", db().getDeviceModule("GenericIR").getDMClass());
        assertEquals(5, db().getModuleCommandGroup("AVCommands").getAllowedCmds().size());
    }

    @Test
    public void job17ServerNotRunningAndUnknownHostGiveTheirMessages() throws Exception {
        launch();
        server.stop();
        connect();
        // With the server stopped the connection is refused, and the latest alert dialog must say
        // so.
        assertEquals("Server down", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A name under the reserved .invalid domain cannot resolve, which must give the Unknown
        // host dialog instead.
        AppSettings.setDomain(app, "nosuchhost.invalid");
        connect();
        assertEquals("Unknown host", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void job4SwitchesAndDimmersSendOnOffAndTheLevelAndStoreIt() throws Exception {
        launch();
        // On the phone each device opens its own page, so back returns to the zone list before
        // Ceiling Light; on the tablet the buttons sit beside the row's name.
        tap(tablet() ? "Living Room;Floor Lamp>#on;Floor Lamp>#off;Ceiling Light>#off" : "Living Room;Floor Lamp;#on;#off;back;Ceiling Light;#off");
        assertSent("101:ON:100", "101:OFF:0", "102:OFF:0");
        SeekBar level = (SeekBar) find(tablet() ? "Ceiling Light>#seekBar1" : "#seekBar1");
        // x is the middle of the track between the paddings, so the touch should leave the
        // progress near half of 255.
        float x = level.getPaddingLeft() + 0.5f * (level.getWidth() - level.getPaddingLeft() - level.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        level.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, level.getHeight() / 2f, 0));
        level.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, level.getHeight() / 2f, 0));
        // The level is sent as a percentage rounded up: a progress of 128 gives 128 / 255 * 100 =
        // 50.2, sent as 51.
        int percent = (int) Math.ceil(level.getProgress() / 255.0 * 100);
        assertTrue("level " + percent, percent > 30 && percent < 70);
        assertSent("102:ON:" + percent);
        // The same percentage must be stored as the device's status and shown with a percent sign.
        assertTrue(await(() -> ("" + percent).equals(db().getDeviceStatus(102)) && texts().contains(percent + "%")));
    }

    @Test
    public void job4TwoCommandsTappedInOneMomentEachSendTheirOwn() throws Exception {
        launch();
        tap(tablet() ? "Living Room" : "Living Room;Floor Lamp");
        // Unlike tap(), which idles 150 ms after each step, these two taps come back to back, so
        // both commands are in flight together and each must still be sent.
        AppDriver.tap(find(tablet() ? "Floor Lamp>#on" : "#on"));
        AppDriver.tap(find(tablet() ? "Floor Lamp>#off" : "#off"));
        assertSent("101:ON:100", "101:OFF:0");
    }

    @Test
    public void job5ThermostatSendsSetpointsModeAndFan() throws Exception {
        launch();
        tap(tablet() ? "Living Room;Thermostat>#arrowHeaderIconRelative" : "Living Room;Thermostat");
        tap("#up;#down1;#thermostat_control_cool;#thermostat_fan_control_on");
        assertSent("103:SetSPH:69", "103:SetSPC:75", "103:SetMode:COOL", "103:SetFAN:ON");
    }

    @Test
    public void job6AlarmArmsAndDisarmsWithTheCodeScreenAndResets() throws Exception {
        launch();
        tap(tablet() ? "Hallway;Alarm Panel>#arrowHeaderIconRelative;#stay" : "Hallway;Alarm Panel;#stay");
        // The arm button opens a separate code screen, and enterCode types the code there and
        // presses save.
        enterCode("1234");
        tap("#away;#disarm");
        enterCode("4321");
        tap("#reset");
        assertSent("106:ARM STAY:1234", "106:ARM AWAY:1234", "106:DISARM:4321", "106:RESET:");
        assertEquals("", AppSettings.getAlarmPassword(app));
    }

    @Test
    public void job7CameraShowsTheStandInsImageAndSendsItsControls() throws Exception {
        openCamera();
        // SNAPSHOT is taken out of the expected list inside assertSent and awaited on its own,
        // because snapshots are otherwise left out of the comparison.
        tap("#left;#up;#right;#down;#plus;#minus;#home_button;#refresh;#stream;#stream;#snapshot");
        assertSent("105:Move:Left", "105:Move:Up", "105:Move:Right", "105:Move:Down", "105:Zoom:In", "105:Zoom:Out",
                "105:Zoom:Home", "105:StreamOneShot:", "105:StreamOn:2.0", "105:StreamOff:", SNAPSHOT);
        // The snapshot must also be saved as exactly one .jpg file in the Surveillance folder on
        // external storage.
        String[] saved = new File(Environment.getExternalStorageDirectory(), "Talverel/Surveillance").list();
        assertTrue(saved != null && saved.length == 1 && saved[0].endsWith(".jpg"));
    }

    @Test
    public void job8PresetAndRecordReachTheStandInAndCancelSendsNothing() throws Exception {
        openCamera();
        tap("#preset");
        // choose taps the steps on the selection screen, then hands its result code and intent
        // back to the app, as finishing it would.
        choose("3;Done");
        tap("#rec");
        choose("60;Done");
        tap("#preset");
        // Cancel on either screen must send nothing, so only the preset and the record are
        // expected.
        choose("Cancel");
        tap("#rec");
        choose("Cancel");
        assertSent("105:MovePreset:3", "105:Record:15|60");
    }

    @Test
    public void job9RecordedVideosAreListedForTheDatesAndOnePlaysFromTheVideoStore() throws Exception {
        openCamera();
        tap("#recorded_video;#from_date");
        // pickDate sets 2024, month 4, day 1; DatePicker months start at zero, so both ends of the
        // range are 1 May.
        pickDate();
        tap("#to_date");
        pickDate();
        tap("#done");
        assertTrue(await(() -> texts().contains("105_20240501_113000.mp4")));
        assertTrue(texts().contains("105_20240501_101500.mp4"));
        // The one day becomes 000000000 to 235959999, with the space encoded as %20 in the query.
        assertTrue(server.allRequests().contains("GET /mControl/api/list_camera_recorded_videos_range/105?from=20240501%20000000000&to=20240501%20235959999"));
        tap("105_20240501_113000.mp4");
        // The video view's URI is read from its private mUri field and must point at the server's
        // video store for camera 105.
        Uri video = ReflectionHelpers.getField(find("#cameraScreen"), "mUri");
        assertEquals("http://127.0.0.1:" + server.port() + "/mcontrol/CamStore/105/105_20240501_113000.mp4", video.toString());
        // Opening that URL shows the server really serves a non-empty file there.
        try (InputStream in = new URL(video.toString()).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void job10BlindsAndShadesOpenStopAndClose() throws Exception {
        launch();
        // Tablet rows name the buttons #on, #stop and #off where the phone's pages use #open,
        // #stop and #close; both must send Open, Stop and Close.
        tap(tablet() ? "Hallway;Window Blind>#on;Window Blind>#stop;Window Blind>#off;Shades>#on;Shades>#stop;Shades>#off"
                : "Hallway;Window Blind;#open;#stop;#close;back;Shades;#open;#stop;#close");
        assertSent("108:Open:", "108:Stop:", "108:Close:", "109:Open:", "109:Stop:", "109:Close:");
    }

    @Test
    public void job11GarageDoorAndIoModuleOpenAndClose() throws Exception {
        launch();
        // On the tablet the garage door has its own page, and #backZoneButton leaves it so Gate
        // Relay's row can be tapped.
        tap(tablet() ? "Garage;Garage Door>#arrowHeaderIconRelative;#on;#off;#backZoneButton;Gate Relay>#on;Gate Relay>#off"
                : "Garage;Garage Door;#on;#off;back;Gate Relay;#on;#off");
        assertSent("110:Open:", "110:Close:", "111:Open:", "111:Close:");
    }

    @Test
    public void job12SprinklerSendsProgramValveAndSkip() throws Exception {
        launch();
        // Three applies, with the spinners changed between them, must give exactly the three
        // commands below.
        tap(tablet() ? "Garden;Lawn Sprinkler>#arrowHeaderIconRelative;#apply" : "Garden;Lawn Sprinkler;#apply");
        select("#commandMode", 1);
        select("#programMode", 2);
        select("#turnMode", 1);
        tap("#apply");
        select("#commandMode", 2);
        select("#skipMode", 1);
        tap("#apply");
        assertSent("112:PROGRAM:1|ON", "112:VALVE:3|OFF", "112:SKIP:Backword");
    }

    @Test
    public void job13AvSendsTheCommandPickedFromItsCommandGroup() throws Exception {
        launch();
        tap(tablet() ? "Living Room;Receiver>#arrowHeaderIconRelative;#apply" : "Living Room;Receiver;#apply");
        select("#commandMode", 2);
        tap("#apply");
        assertSent("113:PowerOn:", "113:VolumeUp:");
    }

    @Test
    public void job14EnergyMeterShowsItsReadingsAndSwitchesOnAndOff() throws Exception {
        launch();
        tap(tablet() ? "Hallway;Power Meter>#arrowHeaderIconRelative" : "Hallway;Power Meter");
        assertTrue(texts().containsAll(Arrays.asList("1.2", "3.4", "5.6", "10234.5", "0.12")));
        tap("#on;#off");
        assertSent("107:ON:", "107:OFF:");
    }

    @Test
    public void job15GenericDeviceHasOneButtonPerCommandOfItsGroup() throws Exception {
        launch();
        tap(tablet() ? "Living Room;TV>#arrowHeaderIconRelative" : "Living Room;TV");
        tap("Power On;Power Off");
        assertSent("104:PowerOn:", "104:PowerOff:");
        assertTrue(texts().contains("HDMI 1"));
    }

    @Test
    public void job16MacrosRunPauseAndStopThroughTheMacroPath() throws Exception {
        launch();
        // Macros are sent on the macros path, which commands() shortens to the id and action,
        // giving "201:run".
        tap(tablet() ? "Porch;Good Night>#play;Good Night>#pause;Good Night>#stop" : "Porch;Good Night;#play;#pause;#stop");
        assertSent("201:run", "201:pause", "201:stop");
        assertTrue(await(() -> "STOPPED".equals(db().getMacroStatus(201)) && texts().contains("Stopped")));
    }

    @Test
    public void job18StatusChangedOnTheStandInShowsOnTheOpenDetailsAndControlPage() throws Exception {
        launch();
        tap("Living Room");
        // The status change on the server must reach the open zone page without any tap.
        server.setDeviceStatus(102, "30");
        assertTrue(await(() -> texts().contains("30%")));
        tap(tablet() ? "Thermostat>#arrowHeaderIconRelative" : "Thermostat");
        server.setDeviceStatus(103, "F|75|x|68|76|HEAT|AUTO|Idle|Off");
        assertTrue(await(() -> texts().contains("75°F")));
    }

    // ---- the gaps the issue names

    @Test
    public void cameraLoopEndsWhenThePageIsLeftSoLaterTasksRun() throws Exception {
        // Leaving the camera page must end its image loop: no camera poll may follow the connect,
        // and the connect's own zones request must still be made.
        openCamera();
        tap(tablet() ? "Garden" : "back");
        AppDriver.settle();
        int polls = cameraPolls();
        int before = server.allRequests().size();
        connect();
        assertEquals(polls, cameraPolls());
        // The latest zones request must sit at or after the count taken before connect, so it came
        // from this connect and not the launch.
        assertTrue(server.allRequests().lastIndexOf("GET /mControl/api/zones") >= before);
    }
}
