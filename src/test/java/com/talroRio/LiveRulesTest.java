/*
 * Checks the rules the live jobs depend on, against ControllerServer and the app's stored
 * settings. A login happens only when authentication is on and loads zones only with the right
 * password, and then is not repeated while the session lasts. Queued status events must be split
 * into device and macro statuses in the database. Failed status polls must be spaced out and
 * resume once the port points back at the server, and StatusXMLParser is checked directly.
 */
package com.talroRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talroRio.database.Status;
import com.talroRio.xml.parsers.StatusXMLParser;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the live jobs rest on: login, how the queued status events are cut apart, the status parsers, the polls' pace. */
public class LiveRulesTest extends LiveBase {

    @Test
    public void onlyALoginWithTheRightPasswordLoadsTheData() throws Exception {
        // With authentication off the launch must make no login and load no zones.
        AppSettings.setAuthenticationOn(RuntimeEnvironment.getApplication(), false);
        launch();
        assertEquals(0, logins("secret"));
        assertEquals(0, db().getAllZones().size());

        AppSettings.setAuthenticationOn(app, true);
        // A wrong password must leave the session invalid and the database without zones.
        AppSettings.setPassword(app, "wrong");
        connect();
        assertFalse(AppSettings.isSessionValid(app));
        assertEquals(0, db().getAllZones().size());

        AppSettings.setPassword(app, "secret");
        connect();
        assertTrue(AppSettings.isSessionValid(app));
        // Seven zones are the ones listed by the first live job.
        assertEquals(7, db().getAllZones().size());
        long logins = logins("secret");
        // For 2.5 seconds of further running the login count must not grow.
        idle(2500);
        assertEquals("no more logins while the session lasts", logins, logins("secret"));
    }

    @Test
    public void queuedEventsAreCutApartIntoDeviceAndMacroStatuses() throws Exception {
        launch();
        server.queueEvent("DeviceStatusChanged:<Device><Id>101</Id><Status>100</Status></Device>");
        server.queueEvent("DeviceStatusChanged:<Device><Id>103</Id><Status>F|70|x|66|74|COOL|ON|Idle|Off</Status></Device>");
        server.queueEvent("MacroStatusChanged:<Macro><Id>201</Id><Status>RUNNING</Status></Macro>");
        server.queueEvent("DeviceStatusChanged:<Device><Id>104</Id><Status>Input &amp; Power</Status></Device>");
        // Only the last queued event is awaited; the three earlier ones are then expected to be
        // stored already, and "&amp;" must be stored unescaped as "&".
        assertTrue(await(() -> "Input & Power".equals(db().getDeviceStatus(104))));
        assertEquals("100", db().getDeviceStatus(101));
        assertEquals("F|70|x|66|74|COOL|ON|Idle|Off", db().getDeviceStatus(103));
        assertEquals("RUNNING", db().getMacroStatus(201));
    }

    @Test
    public void statusPollsWaitTwoSecondsAfterAFailedPollAndResumeWhenTheServerIsBack() throws Exception {
        launch();
        int polls = 0;
        // Each poll is accepted and closed unanswered; the 100 ms timeout makes accept return
        // often so the loop can end after 4 seconds.
        try (ServerSocket away = new ServerSocket(0)) { // takes each poll and closes it unanswered: the poll fails
            away.setSoTimeout(100);
            AppSettings.setPort(app, "" + away.getLocalPort());
            for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; ) {
                try (Socket poll = away.accept()) {
                    polls++;
                } catch (SocketTimeoutException none) {
                    // no poll in these 100 ms
                }
            }
        }
        // With a wait of two seconds after each failed poll, polls near 0, 2 and 4 seconds make at
        // most three.
        assertTrue(polls + " polls in 4 s", polls <= 3);
        AppSettings.setPort(app, "" + server.port());
        server.setDeviceStatus(101, "100");
        assertTrue(await(() -> "100".equals(db().getDeviceStatus(101))));
    }

    @Test
    public void statusParsersReadTheIdAndStatusOfADeviceOrMacro() throws Exception {
        // The spaces around the id must be trimmed to 105, and the Name element has no part in the
        // result.
        Status device = new StatusXMLParser().parse("<Device><Id> 105 </Id><Name>Porch Camera</Name><Status>STREAMING</Status></Device>");
        assertEquals(105, device.getDeviceId());
        assertEquals("STREAMING", device.getStatus());
        Status macro = new StatusXMLParser().parseMacro("<Macro><Id>201</Id><Status></Status></Macro>");
        assertEquals(201, macro.getMacroId());
        // An empty Status element must give an empty status, not a missing one.
        assertEquals("", macro.getStatus());
    }

    long logins(String password) {
        return server.allRequests().stream().filter(r -> r.endsWith("/login?username=admin&password=" + password)).count();
    }
}
