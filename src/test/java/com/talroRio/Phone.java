package com.talroRio;

import static org.junit.Assert.assertNotNull;

import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Drives the phone screens as a user does: taps what the current page shows and reads it back. */
final class Phone {
    static final Instrumentation inst = new Instrumentation();

    private Phone() {
    }

    static PhoneActivity start() throws Exception {
        return (PhoneActivity) AppDriver.launch();
    }

    /** The page in front: the settings page when Settings is open, else the home page. */
    static View page(PhoneActivity a) {
        if (a.getSettingsPager().getVisibility() == View.VISIBLE) {
            return a.getSettingsFragmentPagerAdapter().getItem(a.getSettingsPager().getCurrentItem()).getView();
        }
        return a.getHomeFragmentPagerAdapter().getItem(a.getPager().getCurrentItem()).getView();
    }

    static List<String> shown(PhoneActivity a) {
        return AppDriver.texts(page(a));
    }

    static String text(PhoneActivity a, int id) {
        return ((TextView) page(a).findViewById(id)).getText().toString();
    }

    /** Taps the view on the current page that shows this text (a list row or a button). */
    static void tap(PhoneActivity a, String text) throws Exception {
        View v = find(page(a), text);
        ListView list = v == null ? list(page(a)) : null;
        for (int p = 0; list != null && p < list.getCount(); p++) {
            if (texts(list.getAdapter().getView(p, null, list)).contains(text)) {
                list.performItemClick(null, p, list.getItemIdAtPosition(p));
                AppDriver.settle();
                return;
            }
        }
        assertNotNull("not on screen: " + text, v);
        for (; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) v.getParent();
                int p = av.getPositionForView(v);
                av.performItemClick(v, p, av.getItemIdAtPosition(p));
                break;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
        }
        AppDriver.settle();
    }

    /** Taps the view with this id on the current page (or the bottom bar). */
    static void tap(PhoneActivity a, int id) throws Exception {
        View v = page(a).findViewById(id);
        (v != null ? v : a.findViewById(id)).performClick();
        AppDriver.settle();
    }

    /** The texts each row of the page's list shows, scrolled or not. */
    static List<List<String>> rows(PhoneActivity a) {
        ListView list = list(page(a));
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int p = 0; p < list.getCount(); p++) {
            rows.add(texts(list.getAdapter().getView(p, null, list)));
        }
        return rows;
    }

    static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews in a view that need not be attached yet. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
    }

    /** Opens a zone, then a row of its details list. */
    static void open(PhoneActivity a, String zone, String row) throws Exception {
        tap(a, zone);
        tap(a, row);
    }
}
