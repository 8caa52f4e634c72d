/*
 * Reads and writes app-wide settings as static helpers over one private SharedPreferences file
 * named "APP_SETTINGS": server domains and ports, demo mode, zone choices, login and alarm
 * passwords, cookie, session and authentication flags, and a JSON list of domain entries. Each
 * setter commits synchronously, so a getter called right after returns the new value. Each getter
 * supplies its own default for keys never written, either a literal or a string resource.
 * TalverelApplication uses the DPJSON flag to seed the domain list once, and it reads logAppName
 * and logAppVersion when reporting crashes.
 */
package com.talroRio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class AppSettings {

    /**
     * Name and version strings passed to Logger.sendCrash by TalverelApplication's crash handler.
     */
    public static String logAppName = "Talverel";
    public static String logAppVersion = "1.9";

    //To kill app on uncaught exception
    public static boolean DEBUG = false;

    /**
     * Falls back to the domain_1 string resource until setDomain has stored a value.
     */
    public static String getDomain(Context context) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        String domain1 = context.getResources().getString(
                R.string.domain_1);
        return pref.getString("domain", domain1);
    }
    /**
     * The value is trimmed before storing, so a null domain throws NullPointerException.
     */
    public static void setDomain(Context context, String domain) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("domain", domain.trim());
        editor.commit();
    }

    /**
     * Returns one comma-separated string of five domains; callers must split it themselves.
     */
    public static String getAllFiveDomains(Context context) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        // The default has five comma-separated entries, matching the five ports in
        // getAllFivePorts.
        return pref.getString("domainNames", "home.example,domain2,domain3,domain4,domain5");
    }

    public static void setAllFiveDomains(Context context, String domains) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("domainNames", domains);
        editor.commit();
    }

    /**
     * Returns the five ports as one comma-separated string, parallel by position to
     * getAllFiveDomains.
     */
    public static String getAllFivePorts(Context context) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        // The default gives the first slot port 29000 and the other four slots port 1.
        return pref.getString("portNames", "29000,1,1,1,1");
    }

    public static void setAllFivePorts(Context context, String ports) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("portNames", ports);
        editor.commit();
    }

    /**
     * Stored as a string and not parsed here, so a non-numeric value is kept as is.
     */
    public static String getPort(Context context) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        return pref.getString("port", "1");
    }

    public static void setPort(Context context, String port) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("port", port.trim());
        editor.commit();
    }

    /**
     * Demo mode is on until something writes false.
     */
    public static boolean isDemoModeOn(Context context) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        return pref.getBoolean("demomode", true);
    }

    /**
     * Stores the opposite of value, so passing true turns demo mode off and passing false turns it
     * on.
     */
    public static void toggleDemoMode(Context context, boolean value) {
        boolean isDemoOn = !value;
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("demomode", isDemoOn);
        editor.commit();
    }

    /**
     * Stores value as given, unlike toggleDemoMode.
     */
    public static void writeDemoMode(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("demomode", value);
        editor.commit();
    }

    public static void setInitialZone(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("initialzone", value);
        editor.commit();
    }

    /**
     * Falls back to the zone_default string resource until setInitialZone has been called.
     */
    public static String getInitialZone(Context context) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        String zoneDefault = context.getResources().getString(
                R.string.zone_default);
        return pref.getString("initialzone", zoneDefault);
    }

    public static void setLastZone(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("lastzone", value);
        editor.commit();
    }

    /**
     * Returns null, not an empty string, when no zone has been stored.
     */
    public static String getLastZone(Context context) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        return pref.getString("lastzone", null);
    }

    /**
     * The text of the zone_default resource is used as the preference key, so this flag is keyed
     * by that string rather than by a fixed name.
     */
    public static void setDefaultZone(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String zoneDefault = context.getResources().getString(
                R.string.zone_default);
        editor.putBoolean(zoneDefault, value);
        editor.commit();
    }

    /**
     * Reads the same resource-named key as setDefaultZone and defaults to true.
     */
    public static boolean getDefaultZone(Context context) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        String zoneDefault = context.getResources().getString(
                R.string.zone_default);
        return pref.getBoolean(zoneDefault, true);
    }

    public static void setIsLastZoneSelected(Context context, boolean b) {

        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isLastZoneSelected", b);
        editor.commit();
    }

    public static boolean getIsLastZoneSelected(Context context) {

        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        return pref.getBoolean("isLastZoneSelected", false);
    }

    /**
     * Uses the key "password", which is separate from "UserPassword" in setPassword, so the alarm
     * and login passwords don't overwrite each other.
     */
    public static void setAlarmPassword(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("password", value);
        editor.commit();
    }

    /**
     * Returns an empty string when no alarm password has been saved.
     */
    public static String getAlarmPassword(Context context) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        return pref.getString("password","");
    }

    /**
     * Builds a readable description of the device from API level, maker and model, screen size and
     * density, and the ANDROID_ID setting.
     */
    public static String getUniqueDeviceId(Context context) {
        String deviceId = "";
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int currentapiVersion = Build.VERSION.SDK_INT;
            deviceId =  "API level - " + currentapiVersion + ", MANUFACTURER - " + Build.MANUFACTURER + Build.MODEL + ", WIDTH " + displayMetrics.widthPixels + ", "
                        + "Height = " + displayMetrics.heightPixels + ", Densitydpi " + displayMetrics.densityDpi + ", Xdpi " + displayMetrics.xdpi + ", "
                        + "Ydpi " + displayMetrics.ydpi +", device ID = "+Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // If building the full string throws, it is rebuilt without the ANDROID_ID part; an
            // exception here is not caught.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int currentapiVersion = Build.VERSION.SDK_INT;
            deviceId = "API level - " + currentapiVersion + ", MANUFACTURER - " + Build.MANUFACTURER + Build.MODEL + ", WIDTH " + displayMetrics.widthPixels + ", "
                    + "Height = " + displayMetrics.heightPixels + ", Densitydpi " + displayMetrics.densityDpi + ", Xdpi " + displayMetrics.xdpi + ", "
                    + "Ydpi " + displayMetrics.ydpi;
        }
        return deviceId;
    }

    public static void setCookie(Context context,String COOKIE)
    {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("COOKIE",COOKIE);
        editor.commit();

    }

    /**
     * Returns an empty string when no cookie has been stored.
     */
    public static String getCookie(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        return pref.getString("COOKIE","");
    }

    /**
     * Authentication is on by default until setAuthenticationOn stores false.
     */
    public static boolean isAuthenticationOn(Context context) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        return pref.getBoolean("Auth", true);
    }

    public static void setAuthenticationOn(Context context, boolean auth) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Auth", auth);
        editor.commit();
    }

    /**
     * A session counts as invalid until setSessionValid(true) is committed.
     */
    public static boolean isSessionValid(Context context) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        return pref.getBoolean("SessionValid", false);
    }

     public static void setSessionValid(Context context, boolean isValid) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("SessionValid", isValid);
        editor.commit();
     }
    /**
     * Holds a JSON array of five domain entries, written on first launch by TalverelApplication.
     * Empty until then.
     */
    public static void setDPJSON(Context context,String DPJSON)
    {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("DPJSON",DPJSON);
        editor.commit();

    }

    /**
     * Returns an empty string when nothing has been written, so callers must check before parsing
     * it as JSON.
     */
    public static String getDPJSON(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        return pref.getString("DPJSON","");
    }

    public static void setUserName(Context context,String UserName)
    {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("UserName",UserName);
        editor.commit();

    }

    /**
     * Returns an empty string when no user name has been stored.
     */
    public static String getUserName(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        return pref.getString("UserName","");
    }

    public static void setPassword(Context context,String password)
    {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("UserPassword", password);
        editor.commit();

    }

    /**
     * Returns an empty string when no login password has been stored.
     */
    public static String getPassword(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        return pref.getString("UserPassword", "");
    }

    /**
     * This flag is stored apart from the DPJSON string, and TalverelApplication.onCreate checks it
     * to decide whether to write the default list.
     */
    public static boolean isDPJSONSet(Context context) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        return pref.getBoolean("DPJSON-flag", false);
    }

    /**
     * Set to true by TalverelApplication after it writes the default list, so the list is not
     * overwritten on later launches.
     */
    public static void setDPJSONSet(Context context, boolean isSet) {
        SharedPreferences pref = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("DPJSON-flag", isSet);
        editor.commit();

    }

}
