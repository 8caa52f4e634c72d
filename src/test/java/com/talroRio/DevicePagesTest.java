/*
 * Drives the app on the phone layout through its device pages, checking what they show and what
 * reaches the server, using LiveBase's launch, tap, find, texts, await, idle and assertSent
 * helpers. Device status is changed on the server's side to see the pages follow it. The tests
 * cover the generic page's lists and Apply buttons, the energy meter, the camera image loop,
 * stream button and placeholder, recorded videos and their player, the alarm's states, and an AV
 * page with no commands. Branches on tablet() cover the tablet layout, where a device opens
 * through its header arrow.
 */
package com.talroRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talroRio.fragment.ControlsFragment;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.tablet.fragments.ControlsFragmentTablet;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issues 9, 13 and the device pages' finds on the phone, live against the stand-in unless demo: the
 * generic page's lists and their Apply, the energy meter's readings of today, the camera image loop
 * and stream, the placeholder after it, recorded videos, the alarm's states, an AV with no commands.
 * tablet.DevicePagesTabletTest runs them on the tablet.
 */
@Config(qualifiers = "h800dp")
public class DevicePagesTest extends LiveBase {

    /**
     * The phone and tablet activities each keep their own pager, so the page index is read from
     * whichever one app is. In the checks below, a device page is page 1 on the tablet and page 2
     * on the phone.
     */
    int pageNo() {
        return tablet() ? ((MainActivityTablet) app).getPager().getCurrentItem() : ((PhoneActivity) app).getPager().getCurrentItem();
    }

    /** On the recorded videos page: picks the recordings of 1 May 2024 and shows them. */
    void showRecordings() throws Exception {
        // Sets the from date and then the to date through their pickers before Done, so the search
        // uses both dates.
        tap("#from_date");
        pickDate();
        tap("#to_date");
        pickDate();
        tap("#done");
    }

    /** The list that shows the text. */
    Spinner list(String shown) {
        View list = find(shown);
        // Climbs from the shown text, which sits inside the spinner's selected row, up to the
        // Spinner itself.
        while (!(list instanceof Spinner)) {
            list = (View) list.getParent();
        }
        return (Spinner) list;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "+xhdpi")
    public void genericListsEachShowTheirChoiceAndHaveAnApplyThatSendsIt() throws Exception {
        launch();
        tap(tablet() ? "Living Room;TV>#arrowHeaderIconRelative" : "Living Room;TV");
        Spinner input = list("HDMI 1");
        Spinner channel = list("News");
        // Positions 1 and 3 select HDMI 2 and Kids, the values the texts check below expects.
        input.setSelection(1);
        channel.setSelection(3);
        idle(150);
        ViewGroup page = (ViewGroup) input.getParent();
        // Each list's chosen value is followed by its own Apply, and the two buttons have nothing
        // after them.
        assertEquals("an Apply under each list, none under a button", Arrays.asList("HDMI 2", "Apply", "Kids", "Apply", "Power On", "Power Off"), AppDriver.texts(page));
        TextView chosen = (TextView) input.getSelectedView();
        // The selected row's height, less its padding, must fit at least one line so the chosen
        // value is not cut off. This check needs the native graphics mode this test runs in.
        assertTrue("room for the chosen value", chosen.getHeight() - chosen.getTotalPaddingTop() - chosen.getTotalPaddingBottom() >= chosen.getLineHeight());
        assertEquals(app.getResources().getDimension(R.dimen.V10dip), ((TextView) find("Power On")).getTextSize(), 0.5f);
        assertEquals(app.getResources().getDimension(R.dimen.V18dip), ((TextView) find("Apply")).getTextSize(), 0.5f);
        // A list's Apply is its next sibling in the page, so index plus one taps that list's
        // Apply.
        AppDriver.tap(page.getChildAt(page.indexOfChild(input) + 1));
        idle(150);
        AppDriver.tap(page.getChildAt(page.indexOfChild(channel) + 1));
        // Each Apply sends device 104 its command with the chosen value.
        assertSent("104:Input:HDMI2", "104:Channel:C4");
    }

    @Test
    public void energyMeterShowsTodaysUsageAndCostWhenOpenedAndRefreshed() throws Exception {
        launch();
        tap(tablet() ? "Hallway;Power Meter>#arrowHeaderIconRelative" : "Hallway;Power Meter");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("12.5", "1.50")));
        // The meter reading is escaped to entities so it is sent as text, not as markup.
        server.setDeviceStatus(107, ("<MeterCurrentData><FlowRateNow>1.2</FlowRateNow><UsageToday>13.5</UsageToday><UsageThisBillingCycle>251</UsageThisBillingCycle>"
                + "<CostToday>1.62</CostToday><CostThisBillingCycle>30.2</CostThisBillingCycle></MeterCurrentData>").replace("<", "&lt;").replace(">", "&gt;"));
        // The page must show the new readings without being reopened. await polls until they
        // appear.
        assertTrue(await(() -> texts().containsAll(Arrays.asList("13.5", "1.62"))));
    }

    @Test
    public void cameraImageRunsAgainWhenItsPageShowsAgainAndStopsWhenItsViewIsGone() throws Exception {
        openCamera();
        if (tablet()) {
            int polls = cameraPolls();
            await(() -> cameraPolls() > polls); // a frame was just asked for: the other pages open before it comes
            tap("Garden;Lawn Sprinkler>#arrowHeaderIconRelative");
        } else {
            // On the phone, opening Settings takes the camera page out of view.
            AppDriver.tap(app.findViewById(R.id.SettingsButton));
        }
        idle(1500);
        // After a pause for any frame still in flight, the poll count must not change over the
        // next 1.5 s.
        int stopped = cameraPolls();
        idle(1500);
        assertEquals(stopped, cameraPolls());
        if (!tablet()) {
            AppDriver.tap(app.findViewById(R.id.HomeButton));
            // More than one new poll shows that the loop runs again, not just a single frame.
            assertTrue(await(() -> cameraPolls() > stopped + 1));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCameraPlaceholderStillDrawsAfterACameraShowedItsImage() throws Exception {
        openCamera();
        // Moves to the other camera, whose page shows the placeholder instead of the first
        // camera's frames.
        tap(tablet() ? "Garage" : "#backZoneButton;back;Garage;Garage Camera");
        assertTrue(texts().contains("Garage Camera"));
        View root = app.getWindow().getDecorView(); // drawn as a device draws its frame: a recycled placeholder throws
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void demoBackFromRecordedVideosAfterASearch() throws Exception {
        // Demo mode is written before launch so the app reads it when it starts.
        AppSettings.writeDemoMode(RuntimeEnvironment.getApplication(), true);
        launch();
        tap(tablet() ? "Garage;Driveway Camera>#arrowHeaderIconRelative;#recorded_video" : "Garage;Driveway Camera;#recorded_video");
        showRecordings();
        tap("#backDeviceButton");
        assertEquals(tablet() ? 1 : 2, pageNo());
        Object camera = tablet() ? ((ControlsFragmentTablet) page(1)).baseLayout : ((ControlsFragment) page(2)).baseLayout;
        // Leaving the recordings in demo mode must not start the camera's image loop.
        assertFalse("no image loop in demo", ReflectionHelpers.getField(camera, "isRunning"));
    }

    @Test
    public void eachCamerasRecordingsStartEmptyAndPlayItsOwnFile() throws Exception {
        restartWith(SYMBOL_PASSWORD);
        openCamera();
        tap("#recorded_video");
        showRecordings();
        assertTrue(await(() -> texts().contains("105_20240501_113000.mp4")));
        tap(tablet() ? "Garage;Garage Camera>#arrowHeaderIconRelative;#recorded_video"
                : "#backDeviceButton;#backZoneButton;back;Garage;Garage Camera;#recorded_video");
        // The second camera's list starts with no rows, so the first camera's results do not carry
        // over.
        assertEquals(0, ((ListView) find("#videosList")).getCount());
        assertFalse(texts().contains("105_20240501_113000.mp4"));
        showRecordings();
        assertTrue(await(() -> texts().contains("114_20240501_090000.mp4")));
        tap("114_20240501_090000.mp4");
        Uri video = ReflectionHelpers.getField(find("#cameraScreen"), "mUri");
        // The file is played from the CamStore folder of its own camera, 114, not the first
        // camera's 105.
        assertEquals("http://127.0.0.1:" + server.port() + "/mcontrol/CamStore/114/114_20240501_090000.mp4", video.toString());
        Map<String, String> headers = ReflectionHelpers.getField(find("#cameraScreen"), "mHeaders");
        // The player's Authorization header is Basic auth of admin and the password the app was
        // restarted with, Base64-encoded as "admin:password".
        assertEquals("Basic " + Base64.getEncoder().encodeToString(("admin:" + SYMBOL_PASSWORD).getBytes()), headers.get("Authorization"));
    }

    @Test
    public void recordingsThatCannotBeFetchedAreToldAndNoEarlierListShows() throws Exception {
        openCamera();
        tap("#recorded_video");
        showRecordings();
        assertTrue(await(() -> texts().contains("105_20240501_113000.mp4")));
        // Port 0 binds a free port, and closing the socket leaves nothing listening there, so the
        // next fetch cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppSettings.setPort(app, "" + closed.getLocalPort());
        }
        showRecordings();
        // The failure shows a Server down dialog and empties the list rather than keeping the
        // earlier rows.
        assertEquals("Server down", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, ((ListView) find("#videosList")).getCount());
    }

    @Test
    public void theCameraLoopRunsUntilItEndsAndLeavesTheScreenFreeBetweenFrames() throws Exception {
        openCamera();
        Object camera = tablet() ? ((ControlsFragmentTablet) page(1)).baseLayout : ((ControlsFragment) page(2)).baseLayout;
        long slowest = 0;
        for (int i = 0; i < 80; i++) { // 2 s, about three frames
            Thread.sleep(25);
            long start = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            slowest = Math.max(slowest, System.nanoTime() - start);
        }
        // slowest is in nanoseconds, and 180000000 is 180 ms. No 25 ms slice of the main looper
        // may take that long, so frame work stays off the main thread.
        assertTrue("the screen was held for " + slowest / 1000000 + " ms", slowest < 180000000L);
        assertTrue("running while it polls", ReflectionHelpers.getField(camera, "isRunning"));
        tap("#backZoneButton");
        // Leaving the zone must end the loop. await allows for the loop noticing this between
        // frames.
        assertTrue(await(() -> !(Boolean) ReflectionHelpers.getField(camera, "isRunning")));
    }

    @Test
    public void aStreamTapFollowsWhetherTheCameraStreamsNow() throws Exception {
        openCamera();
        tap("#stream");
        // Starting a stream sends camera 105 StreamOn with 2.0.
        assertSent("105:StreamOn:2.0");
        assertTrue(await(() -> texts().contains("Streaming")));
        server.setDeviceStatus(105, "IDLE"); // streaming ended from elsewhere
        assertTrue(await(() -> texts().contains("Idle")));
        tap("#stream");
        // Once the status is idle again, the same button starts a stream rather than stopping one.
        assertSent("105:StreamOn:2.0");
    }

    @Test
    public void anAlarmShowsItsStateAgainAfterAShortStatus() throws Exception {
        launch();
        tap("Hallway");
        // Checked first on the zone's list and then on the alarm's own page.
        shortThenFullAlarmStatus();
        tap(tablet() ? "Alarm Panel>#arrowHeaderIconRelative" : "Alarm Panel");
        shortThenFullAlarmStatus();
    }

    void shortThenFullAlarmStatus() throws Exception {
        // A one-character status shows the plain Alarm label, and the longer status then shows the
        // armed state.
        server.setDeviceStatus(106, "0");
        assertTrue(await(() -> texts().contains("Alarm")));
        server.setDeviceStatus(106, "001400000");
        assertTrue(await(() -> texts().contains("Armed away")));
    }

    @Test
    public void anAvWithNoCommandsSendsNothingOnApply() throws Exception {
        launch();
        // Deletes the AV command group from the app database, so the receiver page has no
        // commands.
        db().db.execSQL("delete from module_command_groups where name = ?", new Object[] {"AVCommands"});
        tap(tablet() ? "Living Room;Receiver>#arrowHeaderIconRelative" : "Living Room;Receiver");
        tap("#apply");
        // With no expected commands, nothing may be sent.
        assertSent();
    }

    @Test
    public void hardwareBackOnRecordedVideosDoesWhatItsBackButtonDoes() throws Exception {
        openCamera();
        tap("#recorded_video");
        showRecordings();
        assertTrue(await(() -> texts().contains("105_20240501_113000.mp4")));
        // Only the tablet plays the video on the same page, so only there is a player to check
        // after going back.
        View player = tablet() ? find("#cameraScreen") : null;
        if (tablet()) {
            tap("105_20240501_113000.mp4"); // the tablet plays it on the same page
        }
        int polls = cameraPolls();
        // Goes back with the system back rather than the page's own back button, and must end on
        // the same page.
        tap("back");
        assertEquals(tablet() ? 1 : 2, pageNo());
        assertTrue(player == null || player.getVisibility() == View.GONE);
        // Back on the camera page, its image loop must restart.
        assertTrue(await(() -> cameraPolls() > polls + 1));
    }
}
