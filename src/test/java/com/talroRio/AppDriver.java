package com.talroRio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app from its launcher activity and lets it run as on a device: the background work
 * that the start queues begins once the first frame is drawn, and settle() waits for the queued
 * AsyncTasks and the main looper.
 */
public final class AppDriver {
    private static final AtomicInteger running = new AtomicInteger();
    private static final List<Runnable> held = new ArrayList<Runnable>();
    private static boolean holding;

    private AppDriver() {
    }

    /** Launches SwitchMainActivity and returns the activity it routes to, loaded. */
    public static Activity launch() throws Exception {
        holding = true;
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            running.incrementAndGet();
            Runnable counted = () -> {
                try {
                    command.run();
                } finally {
                    running.decrementAndGet();
                }
            };
            synchronized (held) {
                if (holding) {
                    held.add(counted);
                    return;
                }
            }
            AsyncTask.SERIAL_EXECUTOR.execute(counted);
        });
        Activity router = Robolectric.buildActivity(SwitchMainActivity.class).setup().get();
        Activity activity = next(router);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        synchronized (held) {
            holding = false;
            for (Runnable r : held) {
                AsyncTask.SERIAL_EXECUTOR.execute(r);
            }
            held.clear();
        }
        settle();
        return activity;
    }

    /** Builds and starts the activity that the given one started last, or returns null. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() == null) {
            return null; // handed to another app (mail, browser): no activity of ours to build
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view or the nearest parent that listens, or the list row that holds it. */
    public static void tap(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.hasOnClickListeners() || v instanceof Spinner) { // a spinner opens its list
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView && !(v.getParent() instanceof Spinner)) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** The texts of the TextViews shown in the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Runs the main looper until the queued AsyncTasks are done and nothing is left to run (at most 10 s). */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            quiet = running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }
}
