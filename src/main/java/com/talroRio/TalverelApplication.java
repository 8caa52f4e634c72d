/*
 * Holds state for the whole process, which activities reach by casting getApplication(). It keeps
 * fonts loaded once, UI flags such as isAlarmActivityShown and ALARM_SPINNER_DECIDER, a
 * thread-safe queue of DBTask objects, and lazily created database and web connectors. onCreate
 * writes the default domain JSON list on first launch and, unless AppSettings.DEBUG is true,
 * installs a crash handler that reports before passing on. isNetworkAvailable and
 * showInternetOKDialog give shared network checks, with isDialogShown keeping only one internet
 * dialog open at a time.
 */
package com.talroRio;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.talroRio.controllayouts.CommonMethods;
import com.talroRio.database.TalverelSQLiteHelper;
import com.talroRio.database.DBConnector;
import com.talroRio.database.DBTask;
import com.talroRio.webconnection.WebConnector;
import com.torrirel.logger.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class TalverelApplication extends Application {

    // Fonts
    public Typeface robotoBold;
    public Typeface robotoRegular;
    public Typeface robotoLight;

    /**
     * isDialogShown is set when showInternetOKDialog opens its dialog and cleared on OK or cancel,
     * which stops a second dialog from stacking.
     */
    public boolean isRefresh = false, isDialogShown = false, isAlarmActivityShown = false;

    public boolean isSpinnerSelectionActivityShown = false;

    public TalverelSQLiteHelper talverelSQLiteHelper;
    private DBConnector connector;
    private WebConnector webConnector;

    /**
     * A ConcurrentLinkedQueue, so tasks can be added and polled from different threads without
     * extra locking.
     */
    public ConcurrentLinkedQueue<DBTask> dbQueue;
    public boolean isAsyncTaskRunning = true,isDBThreadRunning = true;


    public CommonMethods commonMethods;

    /**
     * AlarmPasswordActivity sets this to 10 while its screen is shown and back to 0 when it closes
     * on a later resume.
     */
    public int ALARM_SPINNER_DECIDER=0;

    @Override
    public void onCreate() {
        robotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        // Runs only until the DPJSON flag is set, so the default list is written on the first
        // launch only.
        if (!AppSettings.isDPJSONSet(getApplicationContext())) {
            setDPJSON();
        }
        dbQueue = new ConcurrentLinkedQueue<DBTask>();
        commonMethods = new CommonMethods();
        // The crash handler goes before the default one only when DEBUG is false; it reports the
        // crash, then hands it on to the default one, which ends the app.
        if (!AppSettings.DEBUG) {
            final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels the notification with id 444 before the crash is reported.
                    mNotificationManager.cancel(444);
                    Logger.sendCrash(AppSettings.logAppName, AppSettings.logAppVersion,
                            Build.MANUFACTURER + Build.MODEL + "," + "WIDTH " + displayMetrics.widthPixels + ", "
                                    + "Height = " + displayMetrics.heightPixels + ", Densitydpi " + displayMetrics.densityDpi + ", Xdpi " + displayMetrics.xdpi + ", "
                                    + "Ydpi " + displayMetrics.ydpi, throwable);
                    // A null previous handler means there is nothing to hand the crash to after
                    // reporting.
                    if (defaultHandler != null) {
                        defaultHandler.uncaughtException(thread, throwable);
                    }
                }
            });
        }

    }

    /**
     * Builds five default entries with ids 0 to 4 and domains made from the domain_name resource
     * plus 1 to 5, so id 2 gets domain_name followed by "3". Each has port 1, authentication off
     * and placeholder credentials. An entry whose put throws is left out, and the flag is still
     * set afterwards.
     */
    private void setDPJSON() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < 5; i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                String domainName = getString(R.string.domain_name);
                jsonObject.put("id", i);
                jsonObject.put("domain", domainName + (i + 1));
                jsonObject.put("port", 1);
                jsonObject.put("isAuthenticationOn", false);
                jsonObject.put("username", "Username");
                jsonObject.put("password", "Password");
                jsonObject.put("isCredObjSelected", false);
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppSettings.setDPJSON(getApplicationContext(), jsonArray.toString());
        AppSettings.setDPJSONSet(getApplicationContext(), true);


    }

    /**
     * Creates and opens a new connector when none exists or the current one is closed, so callers
     * always get an open connector.
     */
    public DBConnector getDbConnector() {

        if (connector == null || !connector.isOpen()) {
            connector = new DBConnector(this);
            connector.openDB();
        }
        return connector;
    }

    /**
     * Does nothing if no connector exists or it is already closed; getDbConnector will reopen it
     * on the next call.
     */
    public void closeDB() {

        if (connector != null && connector.isOpen()) {
            connector.closeDB();

        }
    }
    public void addDBTaskToQueue(DBTask task) {

        dbQueue.add(task);
    }

    public DBTask getHeadDBTaskFromQueue() {

        // poll returns null when the queue is empty, so callers must check for null.
        return dbQueue.poll();
    }

    /**
     *Check network availability
     * @return true/false
     */
    public boolean isNetworkAvailable() {
        // Counts the network as available only when there is an active network and it is
        // connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Net work is not connnected
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        } else{
            return true;
        }
    }

    /**
     * Method is showing the dialog, whenever Internet is not available.
     *
     * @param msg
     */
    public void showInternetOKDialog(String msg, final Context context) {

        // The builder is created on every call, even when a dialog is already shown and nothing
        // new will be displayed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // set cancelable listener
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                isDialogShown = false;
            }
        });
        builder.setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.ok_button_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                isDialogShown = false;
                                // After OK, opens the system Settings screen so the user can turn
                                // on a connection.
                                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                            }
                        });
    // Shows the dialog only if none is open; the flag is cleared again on OK or cancel.
    if (!isDialogShown) {

            isDialogShown = true;

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Created on the first call and the same instance returned afterwards.
     */
    public WebConnector getWebConnector() {
        if (webConnector == null) {
            webConnector = new WebConnector(this);
        }
        return webConnector;
    }

}
