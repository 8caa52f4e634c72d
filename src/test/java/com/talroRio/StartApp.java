package com.talroRio;

import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * The app's start: launches SwitchMainActivity as the launcher would and follows it, lets the load
 * finish, then does what -Dtaps says, step by step (separated by ';'): a text taps the view that shows
 * it, #name taps the view with that id, #name=text types into that field, back presses back. It
 * text>#name taps the #name nearest to the view showing text (e.g. the arrow in a list row). It
 * prints the texts on screen (and of an open dialog) and writes
 * target/screen.png. Settings a user would make in Settings come from -Ddemo, -Ddomain, -Dport,
 * -Dauth, -Duser, -Dpassword; -Dscreen picks the screen (e.g. xlarge-land for the tablet).
 * Its name keeps it out of surefire's test pattern: run it with -Dtest=StartApp. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final Deque<Activity> opened = new ArrayDeque<Activity>();

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            RuntimeEnvironment.setQualifiers(screen);
        }
        Context context = RuntimeEnvironment.getApplication();
        if (System.getProperty("demo") != null) {
            AppSettings.writeDemoMode(context, Boolean.parseBoolean(System.getProperty("demo")));
        }
        if (System.getProperty("domain") != null) {
            AppSettings.setDomain(context, System.getProperty("domain"));
        }
        if (System.getProperty("port") != null) {
            AppSettings.setPort(context, System.getProperty("port"));
        }
        if (System.getProperty("auth") != null) {
            AppSettings.setAuthenticationOn(context, Boolean.parseBoolean(System.getProperty("auth")));
        }
        if (System.getProperty("user") != null) {
            AppSettings.setUserName(context, System.getProperty("user"));
            AppSettings.setPassword(context, System.getProperty("password", ""));
        }
        Activity activity = AppDriver.launch();
        for (String tap : System.getProperty("taps", "").split(";")) {
            tap = tap.trim();
            if (tap.isEmpty()) {
                continue;
            }
            if (tap.equals("wait")) { // as a user waits for the status events the app polls every 2 s
                System.out.println("-- wait");
                for (int i = 0; i < 30; i++) {
                    Thread.sleep(100);
                    activity = follow(activity);
                }
                continue;
            }
            if (tap.equals("leave")) { // as a user leaves the app and comes back to it
                System.out.println("-- leave and come back");
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
                activity = follow(activity);
                continue;
            }
            if (tap.equals("back")) {
                System.out.println("-- back");
                activity.onBackPressed();
                activity = follow(activity);
                continue;
            }
            String text = tap.contains("=") ? tap.substring(tap.indexOf('=') + 1) : null;
            String target = text == null ? tap : tap.substring(0, tap.indexOf('='));
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = find(activity.getWindow().getDecorView(), target, activity);
            if (view == null && dialog != null && dialog.isShowing()) {
                view = find(dialog.getWindow().getDecorView(), target, activity);
            }
            ListPopupWindow list = ShadowListPopupWindow.getLatestListPopupWindow(); // a spinner's open list
            if (view == null && list != null && list.isShowing()) {
                view = find(list.getListView(), target, activity);
            }
            System.out.println(view == null ? "-- not on screen: " + target : "-- " + (text == null ? "tap " : "type " + text + " into ") + target);
            if (view instanceof EditText && text != null) {
                view.requestFocus(); // as a user taps into a field before typing (a date picker takes the text when it loses focus)
                ((EditText) view).setText(text);
            } else if (view != null) {
                AppDriver.tap(view);
            }
            activity = follow(activity);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog:");
            print(dialog.getWindow().getDecorView(), " ");
        }
        print(activity.getWindow().getDecorView(), "");
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- screenshot: target/screen.png (" + activity.getClass().getSimpleName() + ")");
    }

    /** Lets the app settle and draws frames until its scrolls end, then moves into any activity it started meanwhile. */
    private static Activity follow(Activity activity) throws Exception {
        AppDriver.settle();
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(canvas);
        }
        AppDriver.settle();
        Intent handedOn = shadowOf(activity).peekNextStartedActivity();
        if (handedOn != null && handedOn.getComponent() == null) {
            System.out.println("-- handed to another app: " + handedOn + " " + handedOn.getExtras());
        }
        Activity next = AppDriver.next(activity);
        if (next != null) {
            System.out.println("-- started " + next.getClass().getSimpleName());
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            opened.push(activity);
            return follow(next);
        }
        if (activity.isFinishing() && !opened.isEmpty()) {
            Activity previous = opened.pop();
            try {
                shadowOf(previous).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started with startActivity: there is no result to hand back
            }
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(previous);
            System.out.println("-- back in " + previous.getClass().getSimpleName());
            return follow(previous);
        }
        return activity;
    }

    /** The shown view with that text, or with that id name when the target starts with '#'. */
    private static View find(View view, String target, Activity activity) {
        if (target.contains(">")) {
            return near(view, target, activity);
        }
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (target.startsWith("#") ? view.getId() != View.NO_ID && view.getId()
                == activity.getResources().getIdentifier(target.substring(1), "id", activity.getPackageName())
                : view instanceof TextView && target.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = covered(group, i) ? null : find(group.getChildAt(i), target, activity);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a later shown child of the same kind lies over the whole of child i (a fragment added again on top), so that a touch goes to it. */
    private static boolean covered(ViewGroup group, int i) {
        View child = group.getChildAt(i);
        for (int j = i + 1; j < group.getChildCount(); j++) {
            View over = group.getChildAt(j);
            if (over.isShown() && over.getClass() == child.getClass() && over.getId() == child.getId()
                    && over.getLeft() <= child.getLeft() && over.getTop() <= child.getTop()
                    && over.getRight() >= child.getRight() && over.getBottom() >= child.getBottom()) {
                return true;
            }
        }
        return false;
    }

    /** "text>#name": the view with that id (or text) nearest to the view showing the text, e.g. the arrow in a row. */
    private static View near(View root, String target, Activity activity) {
        String[] parts = target.split(">", 2);
        for (View v = find(root, parts[0], activity); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View found = find(v, parts[1], activity);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + " ");
            }
        }
    }
}
