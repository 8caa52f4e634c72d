/*
 * Shows the settings screen and wires its controls. onActivityCreated fills the initial-zone
 * label, the demo-mode toggle and a "domain:port" server label from AppSettings, then sends all
 * six clickable views to the single onClick, which dispatches by view id. Taps on the zone row and
 * the server row move the activity's settings pager to pages 1 and 2 and hand data to the
 * fragments its adapter holds there. The toggle writes demo mode back, and the other buttons open
 * a support page, build a log-email intent or call the connect callback. onCreateView must run
 * before onActivityCreated, because every view is looked up through parentView.
 */
package com.talroRio.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talroRio.AppSettings;
import com.talroRio.ConnectTaskInterface;
import com.talroRio.Fragments.adapters.HomeFragmentPagerAdapter;
import com.talroRio.Fragments.adapters.SettingsFragmentPagerAdapter;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.Zone;
import com.talroRio.structures.DomainPortAuth;
import com.torrirel.logger.Logger;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;

/** class notes
 * * Fragment for the settings page
 * * */

public class SettingsFragment extends Fragment implements View.OnClickListener{

    /**
     * Root inflated in onCreateView; every findViewById in onActivityCreated goes through it, so
     * it is null until the fragment has been inflated.
     */
    private View parentView;

    RelativeLayout serverTab;
    RelativeLayout initialZoneTab;
    TextView serverValue;
    Button connect;
    ToggleButton toggleButton1;
    Button techsupport;
    Button emailLogs;
    ImageView imageButton;
    TextView textView;
    InputMethodManager imm;

    Context context;
    /**
     * Working list rebuilt on each zone-row tap from the home fragment's zones plus two leading
     * entries, and cleared again once a copy has been handed on.
     */
    ArrayList<Zone> zonesList;

    PhoneActivity activity;

    /**
     * Callback run by the connect button; it stays null until setConnectTaskInterface is called.
     */
    ConnectTaskInterface connectTaskInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the layout's own root layout_* attributes are not applied against a
        // container.
        parentView = inflater.inflate(R.layout.settings_fragment_layout,null);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment relies on being hosted by PhoneActivity; any other host throws
        // ClassCastException here.
        activity = (PhoneActivity) getActivity();
        context = activity.getApplicationContext();

        // Only non-debug builds send the screen-load event to the remote logger.
        if (!AppSettings.DEBUG) {
            String message = "Loading settings screen";
            Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion, AppSettings.getUniqueDeviceId(context), "Settings Fragment", message);
        }

        /*Setting the default InitialZone if not set*/
        String zoneDefault = getString(R.string.zone_default);
        // Stores the default zone name on first visit, so the label below and later zone taps read
        // a non-null zone.
        if(AppSettings.getInitialZone(context) == null){
            AppSettings.setInitialZone(context, zoneDefault);
        }
        zonesList = new ArrayList<>();

        initialZoneTab = (RelativeLayout) parentView.findViewById(R.id.initialZoneTab);
        connect = (Button) parentView.findViewById(R.id.connect);

        toggleButton1 = (ToggleButton) parentView.findViewById(R.id.toggleButton1);

        textView = (TextView) parentView.findViewById( R.id.initialZoneName);
        textView.setText(AppSettings.getInitialZone(context));

        // The toggle mirrors the persisted demo flag, and onClick writes each change back.
        if(AppSettings.isDemoModeOn(context)){
            toggleButton1.setChecked(true);
        } else {
            toggleButton1.setChecked(false);
        }

        serverTab = (RelativeLayout) parentView.findViewById(R.id.serverTab);
        serverValue=(TextView) parentView.findViewById(R.id.server);
        // With a port of 8080, the label reads the stored domain followed by ":8080".
        if (context != null) {
            serverValue.setText(AppSettings.getDomain(context) + ":"+ AppSettings.getPort(context));
        }
        techsupport=(Button) parentView.findViewById(R.id.techsupport);
        emailLogs=(Button) parentView.findViewById(R.id.emailLogs);

        // All six views share this fragment as their listener, and onClick tells them apart by id.
        initialZoneTab.setOnClickListener(this);
        connect.setOnClickListener(this);
        toggleButton1.setOnClickListener(this);
        techsupport.setOnClickListener(this);
        emailLogs.setOnClickListener(this);
        serverTab.setOnClickListener(this);
    }

    /**
     * Setting both focus flags lets the field take focus from keys and touch;
     * setEditTextEditableFalse clears both.
     */
    void setEditTextEditableTrue(EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
    }

    void setEditTextEditableFalse(EditText et) {
        et.setFocusable(false);
        et.setFocusableInTouchMode(false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * textView is bound in onActivityCreated, so this must not be called before that has run.
     */
    public void setInitialZoneText(String initialZone){
        textView.setText(initialZone);
    }
    /**
     * Replaces the "domain:port" text set at startup with the name the DomainPortAuth builds.
     */
    public void setServerValueText(DomainPortAuth domainPort){
        serverValue.setText(domainPort.getDomainPortName());
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.initialZoneTab) {
                try{
                    // Carries the currently stored initial zone, passed to the selection page as
                    // the current choice.
                    Zone zone = new Zone();
                    zone.setZoneName(AppSettings.getInitialZone(context));

                    HomeFragmentPagerAdapter homeFragmentPagerAdapter =   activity.getHomeFragmentPagerAdapter();
                    // Page 0 of the home adapter is expected to be the HomeFragment whose zone
                    // list is reused here.
                    HomeFragment homeFragment = (HomeFragment)homeFragmentPagerAdapter.getItem(0);
                    ArrayList<Zone> zonesListTempFromHome = homeFragment.getZoneList();

                    // ArrayList.clone gives a shallow copy, so the inserts below leave the home
                    // fragment's list unchanged while the Zone objects stay shared.
                    if (zonesListTempFromHome.clone() instanceof ArrayList<?>) {
                        zonesList = (ArrayList<Zone>) zonesListTempFromHome.clone();
                    }
                    String zoneDefault = getString(R.string.zone_default);
                    Zone defaultZoneItem = new Zone();
                    defaultZoneItem.setZoneName(zoneDefault);
                    // Two entries go in front: the default-zone name at index 0 and the last-zone
                    // name at index 1, so a home list [A, B] becomes [default, last, A, B].
                    zonesList.add(0, defaultZoneItem);
                    String lastZone = getString(R.string.last_zone);
                    Zone lastZoneItem = new Zone();
                    lastZoneItem.setZoneName(lastZone);
                    zonesList.add(1, lastZoneItem);

                    CustomViewPager pager = activity.getSettingsPager();
                    // Page 1 of the settings pager is the initial-zone selection page.
                    pager.setCurrentItem(1);

                    //Getting the current SettingsFragmentPagerAdapter and getting the currentFragment working on for refreshing
                    if(pager.getAdapter() instanceof SettingsFragmentPagerAdapter){
                        SettingsFragmentPagerAdapter pagerAdapter = (SettingsFragmentPagerAdapter)pager.getAdapter();
                        InitialZoneSelectionFragment initialZoneSelectionFragment = (InitialZoneSelectionFragment)pagerAdapter.getItem(1);
                        ArrayList<Zone> zonesListTemp = new ArrayList<Zone>();

                        // A second copy is handed on, so clearing zonesList afterwards does not
                        // empty the list the selection fragment received.
                        if (zonesList.clone() instanceof ArrayList<?>) {
                            zonesListTemp = (ArrayList<Zone>) zonesList.clone();
                        }

                        initialZoneSelectionFragment.setData(zone, zonesListTemp);
                        zonesList.clear();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

        } else if (id == R.id.serverTab) {
                try{
                    CustomViewPager pager = activity.getSettingsPager();
                    // Page 2 is the domain and port page; setData is called so it refreshes before
                    // it is shown.
                    pager.setCurrentItem(2);

                    //Getting the current SettingsFragmentPagerAdapter and getting the currentFragment working on for refreshing
                    if(pager.getAdapter() instanceof SettingsFragmentPagerAdapter){
                        SettingsFragmentPagerAdapter pagerAdapter = (SettingsFragmentPagerAdapter)pager.getAdapter();
                        DomainPortFragment domainPortFragment = (DomainPortFragment)pagerAdapter.getItem(2);

                        domainPortFragment.setData();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
        } else if (id == R.id.toggleButton1) {
                // The checked state after the tap is persisted directly as the demo-mode flag.
                if (toggleButton1.isChecked()) {
                    AppSettings.writeDemoMode(context, true);
                } else {
                    AppSettings.writeDemoMode(context, false);
                }
        } else if (id == R.id.techsupport) {
                Uri uri = Uri.parse("http://www.support-portal.example/support");
                Intent i = new Intent( Intent.ACTION_VIEW, uri);
                startActivity(i);

        } else if (id == R.id.emailLogs) {
                    launchEmail();

        } else if (id == R.id.connect) {
                try {
                    // If no callback was set, the resulting exception is caught here and only
                    // printed.
                    connectTaskInterface.onConnect();
                }  catch (Exception e){
                    e.printStackTrace();
                }
        }

    }

    /**
     * Builds an ACTION_SEND intent with a fixed recipient and subject and a body made of the app
     * name, manufacturer, model and SDK level. It attaches the file from createLogsFile, starts
     * the chooser, and then records which file was attached.
     */
    private void launchEmail() {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@support-portal.example"});
            String emailBody = "Home Control" + "\nVersion = " +"1.11.2812"+ "\n\nName=" + Build.MANUFACTURER
                    + "\nModel=" + Build.MODEL + "\nOS Version=" + Build.VERSION.SDK_INT;
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Home Control Log Files");
            Uri uri = activity.application.getDbConnector().createLogsFile();
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The wildcard type lets any app that accepts ACTION_SEND take the attachment.
            emailIntent.setType("*/*");

            startActivity(emailIntent);

            String filePath = uri.getPath();
            // The substring keeps the leading slash, so a path "/files/logs.txt" yields
            // "/logs.txt".
            String fileName = filePath.substring(filePath.lastIndexOf("/"), filePath.length());

            // In non-debug builds the attachment event goes both to the remote logger and into the
            // local logs table, stamped with the current timestamp.
            if (!AppSettings.DEBUG) {
                String message = "Content of log directory: " + "Attaching " + fileName + " to email";
                Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion, AppSettings.getUniqueDeviceId(context), "Settings Fragment", message);

                String timestamp = activity.application.commonMethods.getCurrentTimestamp();
                activity.application.getDbConnector().writeIntoLogsTable(timestamp, message);
            }

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This method sets the instance of the ConnectTaskInterface to local variable.
     * */
    public void setConnectTaskInterface(ConnectTaskInterface connect) {
        connectTaskInterface = connect;
    }

}
