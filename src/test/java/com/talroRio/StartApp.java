package com.talroRio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: launches SwitchMainActivity as the launcher would and follows it, lets the load
 * finish, taps the texts given in -Dtaps (separated by ';'), prints the texts on screen and writes
 * target/screen.png. Settings a user would make in Settings come from -Ddemo, -Ddomain, -Dport,
 * -Dauth, -Duser, -Dpassword; -Dscreen picks the screen (e.g. xlarge-land for the tablet).
 * Its name keeps it out of surefire's test pattern: run it with -Dtest=StartApp. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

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
        for (String text : System.getProperty("taps", "").split(";")) {
            if (text.isEmpty()) {
                continue;
            }
            View view = find(activity.getWindow().getDecorView(), text.trim());
            System.out.println(view == null ? "-- not on screen: " + text : "-- tap: " + text);
            if (view != null) {
                tap(view);
                activity = follow(activity);
            }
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

    /** Lets the app settle, then moves into any activity it started meanwhile. */
    private static Activity follow(Activity activity) throws Exception {
        AppDriver.settle();
        Activity next = AppDriver.next(activity);
        if (next == null) {
            return activity;
        }
        System.out.println("-- started " + next.getClass().getSimpleName());
        return follow(next);
    }

    private static View find(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view or the nearest parent that listens, or the list row that holds it. */
    private static void tap(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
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
