package com.talroRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talroRio.database.DBConnector;
import com.talroRio.fragment.ControlsFragment;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.tablet.fragments.ControlsFragmentTablet;
import com.talroRio.webconnection.MessageQueueRefreshThread;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.ControllerServer;

/**
 * What the live tests share: the controller stand-in on a free port with the app pointed at it
 * (demo off, 127.0.0.1, its port, authentication on), the start, and the screen as the start
 * (StartApp) sees it: taps by text, by #id or "text>#id", back; the commands the stand-in got.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveBase {
    static final String SNAPSHOT = "105:Snapshot:1, 0.5";
    /** A password with characters that a URL must encode; Base64 of "admin:" and it holds a '+'. */
    static final String SYMBOL_PASSWORD = "se>cret&1";
    ControllerServer server;
    Activity app;
    int seen;

    @Before
    public void startStandIn() throws Exception {
        server = ControllerServer.start(0, "admin", "secret");
        Context c = RuntimeEnvironment.getApplication();
        AppSettings.writeDemoMode(c, false);
        AppSettings.setDomain(c, "127.0.0.1");
        AppSettings.setPort(c, "" + server.port());
        AppSettings.setAuthenticationOn(c, true);
        AppSettings.setUserName(c, "admin");
        AppSettings.setPassword(c, "secret");
    }

    @After
    public void stopAll() throws Exception {
        if (app != null) {
            Object camera = tablet() ? ((ControlsFragmentTablet) page(1)).baseLayout : ((ControlsFragment) page(2)).baseLayout;
            if (camera instanceof com.talroRio.controllayouts.Camera) {
                ((com.talroRio.controllayouts.Camera) camera).loopTerminator = false;
            } else if (camera instanceof com.talroRio.tablet.controllayouts.Camera) {
                ((com.talroRio.tablet.controllayouts.Camera) camera).loopTerminator = false;
            }
            ((MessageQueueRefreshThread) ReflectionHelpers.getField(app, "messageQueueRefreshThread")).stopMessageQueueRefreshThread();
            AppDriver.settle();
        }
        server.stop();
    }

    void launch() throws Exception {
        app = AppDriver.launch();
    }

    /** The stand-in started again with this password for admin, and the app's settings with it. */
    void restartWith(String password) throws Exception {
        server.stop();
        server = ControllerServer.start(0, "admin", password);
        AppSettings.setPort(RuntimeEnvironment.getApplication(), "" + server.port());
        AppSettings.setPassword(RuntimeEnvironment.getApplication(), password);
    }

    /** Connect, as the Settings page's Connect button does it. */
    void connect() throws Exception {
        if (tablet()) {
            ((MainActivityTablet) app).onConnect();
        } else {
            ((PhoneActivity) app).onConnect();
        }
        AppDriver.settle();
    }

    DBConnector db() {
        return ((TalverelApplication) app.getApplication()).getDbConnector();
    }

    boolean tablet() {
        return app instanceof MainActivityTablet;
    }

    Fragment page(int position) {
        return tablet() ? ((MainActivityTablet) app).getHomeFragmentTabletPagerAdapter().getItem(position)
                : ((PhoneActivity) app).getHomeFragmentPagerAdapter().getItem(position);
    }

    /** Opens the camera's page and waits for the stand-in's image (80 x 60, the placeholder is 64 x 48) on it. */
    void openCamera() throws Exception {
        launch();
        tap(tablet() ? "Porch;Porch Camera>#arrowHeaderIconRelative" : "Porch;Porch Camera");
        ImageView screen = (ImageView) find("#cameraScreen");
        assertTrue(await(() -> screen.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) screen.getDrawable()).getBitmap().getWidth() == 80
                && ((BitmapDrawable) screen.getDrawable()).getBitmap().getHeight() == 60));
    }

    int cameraPolls() {
        return (int) server.allRequests().stream().filter(r -> r.contains("retrieve_camera_image")).count();
    }

    /** The shown page (and the tablet's zone menu), and a dialog above them. */
    List<View> screen() {
        List<View> roots = new ArrayList<View>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        int current = tablet() ? ((MainActivityTablet) app).getPager().getCurrentItem() : ((PhoneActivity) app).getPager().getCurrentItem();
        roots.add(page(current).getView());
        if (tablet()) {
            roots.add(((MainActivityTablet) app).homeFragmentTablet.getView());
        }
        return roots;
    }

    List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (View root : screen()) {
            texts.addAll(AppDriver.texts(root));
        }
        return texts;
    }

    /** Taps as the start does: a text, #id, "text>#id" (the #id next to the text, e.g. in a row) or back. */
    void tap(String steps) throws Exception {
        for (String step : steps.split(";")) {
            if (step.equals("back")) {
                app.onBackPressed();
            } else {
                AppDriver.tap(find(step));
            }
            idle(150);
        }
    }

    View find(String target) {
        for (View root : screen()) {
            View found = find(root, target);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("not on screen: " + target + " " + texts());
    }

    static View find(View view, String target) {
        if (target.contains(">")) {
            String[] parts = target.split(">", 2);
            for (View v = find(view, parts[0]); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                View found = find(v, parts[1]);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        if (view == null || !view.isShown()) {
            return null;
        }
        if (target.startsWith("#") ? view.getId() == view.getResources().getIdentifier(target.substring(1), "id", "com.talroRio")
                : view instanceof TextView && target.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void select(String spinner, int position) throws Exception {
        ((Spinner) find(spinner)).setSelection(position);
        idle(150);
    }

    /** On the alarm code screen the app opened: types the code and presses OK. */
    void enterCode(String code) throws Exception {
        Activity codeScreen = AppDriver.next(app);
        ((EditText) codeScreen.findViewById(R.id.password)).setText(code);
        codeScreen.findViewById(R.id.save).performClick();
        idle(150);
    }

    /** On the preset/record selection screen the app opened: taps the steps, then hands its result back. */
    void choose(String steps) throws Exception {
        Activity selection = AppDriver.next(app);
        idle(150);
        for (String step : steps.split(";")) {
            AppDriver.tap(find(selection.getWindow().getDecorView(), step));
        }
        shadowOf(app).receiveResult(selection.getIntent(), shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        idle(150);
    }

    /** In the open date picker: 1 May 2024, the day of the stand-in's recordings. */
    void pickDate() throws Exception {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(150);
    }

    /** The commands the stand-in got since the last check ("101:ON:100", "201:run") are these, in any order (extra camera snapshots aside). */
    void assertSent(String... expected) throws Exception {
        List<String> want = new ArrayList<String>(Arrays.asList(expected));
        boolean snapshot = want.remove(SNAPSHOT);
        await(() -> commands(false).size() >= want.size() && (!snapshot || commands(true).contains(SNAPSHOT)));
        idle(300);
        List<String> got = commands(false);
        Collections.sort(want);
        Collections.sort(got);
        assertEquals(want, got);
        seen = server.requests().size();
    }

    List<String> commands(boolean withSnapshots) {
        List<String> all = server.requests();
        List<String> commands = new ArrayList<String>();
        for (String line : all.subList(seen, all.size())) {
            String c = line.replaceFirst("PUT /mControl/api/(devices|macros)/(\\d+)/", "$2:").replaceFirst(" \\{\\}$", "")
                    .replaceFirst("send_command \\{\"command\":\"(.*)\",\"command_params\":\"(.*)\"\\}", "$1:$2");
            if (withSnapshots || !c.endsWith(":Snapshot:1, 0.5")) {
                commands.add(c);
            }
        }
        return commands;
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(25);
        }
        return done.getAsBoolean();
    }

    static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms; i += 25) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }
}
