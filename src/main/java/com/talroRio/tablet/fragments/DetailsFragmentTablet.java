/*
 * Shows the devices and macros of one zone as rows in a scroll view, and turns taps on those rows
 * into controller commands and local database writes. setData empties the rows and builds one per
 * DetailsListItem through returnViewToAddInScrollView, which picks a layout by flag and by the
 * device module's class; refreshData later rewrites those same rows in place through
 * refreshSingleElement. Each control's tag is its row view and each row view's tag is its item,
 * which is how onClick, the seek bar listener and the camera loops find the device id. Many view
 * fields are shared scratch space: every build, refresh or click points them at the current row,
 * and the icon and dimmer helpers draw into whatever they point at. Camera rows are polled for
 * snapshots on a MyImageThread, which stops once every one of its per-camera flags is false.
 */
package com.talroRio.tablet.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talroRio.AlarmPasswordActivity;
import com.talroRio.AppSettings;
import com.talroRio.TalverelApplication;
import com.talroRio.ConnectTaskInterface;
import com.talroRio.Fragments.tablet.adapters.HomeFragmentTabletPagerAdapter;
import com.talroRio.Fragments.tablet.adapters.SettingsFragmentPagerAdapterTablet;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.database.DeviceModule;
import com.talroRio.database.Zone;
import com.talroRio.structures.AlarmStatus;
import com.talroRio.structures.MeterCurrentData;
import com.talroRio.structures.ThermostatStatus;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.tablet.controllayouts.CommonMethods;
import com.talroRio.webconnection.DeviceController;
import com.talroRio.webconnection.MacroController;
import com.talroRio.xml.parsers.MeterXMLParser;
import com.torrirel.logger.Logger;
import com.torrirel.util.CustomBitmap;
import com.torrirel.util.CustomRelativeLayout;
import com.torrirel.util.CustomViewPager;
import com.torrirel.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParserException;

public class DetailsFragmentTablet extends Fragment implements
                                           AdapterView.OnItemClickListener, View.OnClickListener,ConnectTaskInterface,SeekBar.OnSeekBarChangeListener{
    /**
     * Hidden in landscape by onActivityCreated; a tap goes through onClick to the host activity's
     * toggleMenu. getBrowseButton also hands it out.
     */
    public Button                 browseButton;
    TextView                      zoneDetailsHeader;
    /**
     * Holds the placeholder list built in onActivityCreated until refreshData replaces it with the
     * database items of the current zone; setData does not store its list argument here, and
     * clearData empties whatever list this field holds.
     */
    ArrayList<DetailsListItem>    detailsList;
    LayoutInflater                inflater;

    /**
     * Single characters taken from the last alarm status of at least five characters: armStatus
     * from index 2, systemStatus from index 3 and alarmStatus from index 4. parseAlarmStatus maps
     * them to the AlarmStatus constants kept in arm_state, _systemState and _alarmState.
     */
    String                        systemStatus;
    String                        armStatus;
    String                        alarmStatus;
    /**
     * Compared with == in setAlarmStateAndIcon, which matches because parseAlarmStatus stores the
     * AlarmStatus constants themselves.
     */
    String                        arm_state;

    RelativeLayout                arrowHeaderIconRelative;
    Context                       context;
    RelativeLayout                relativeDetailsListHeader, relativeDevicesList, relativeDetailsEmpty;
    /**
     * arrowHeaderIcon, statusImage, deviceIcon and the text, image and seek bar fields below are
     * reassigned for every row that is built, refreshed or clicked. setDeviceIcon, setStatusIcon,
     * setMacroStatusIcon, setDimmerProgress and setBulbAlpha draw into whichever views were looked
     * up last, so each caller looks up the current row's views before calling them.
     */
    ImageView                     arrowHeaderIcon;
    public Button                 networkButton;
    ImageView                     statusImage;
    ImageView                     deviceIcon;
    TextView                      deviceStatus, noDetails, energyStatus, deviceName, tempStatus, status, coolTemp, heatTemp,
            devicesTitleBar;
    /**
     * Root view inflated in onCreateView; onActivityCreated finds every fixed view through it, so
     * it must be set before that call.
     */
    View                          parentView;
    ImageView                     heatModeImage, fanModeImage, cameraScreen;
    RelativeLayout                relativeHeat, relativeCool;
    /**
     * Each holds the matching button of the last row whose listeners were assigned. Clicks do not
     * read these fields; onClick finds its row through the clicked view's tag.
     */
    public Button                 up, down, up1, down1, disarm, away, stay, on, off, refresh, pause, play, stop;
    MainActivityTablet            activity;
    SeekBar                       seekBar;
    ImageView                     bulbOff, bulbOn;
    CustomRelativeLayout          relativeBackground;
    ScrollView                    scrollView;
    LinearLayout                  rowsLayout;
    HashMap<String, View>         viewsMap;
    AssetManager                  assetManager;

    /**
     * Set by parseAlarmStatus to AlarmStatus constants and compared with equals in
     * setAlarmStateAndIcon. Both are null until a status of five or more characters has been
     * parsed; a setAlarmStateAndIcon call while skip is false before that throws inside its catch
     * and leaves the row's icon and text as they were.
     */
    String									_alarmState;
    String									_systemState;

    /**
     * Pixel sizes read from dimension resources just before each camera frame is decoded, by both
     * background loops; MyImageThread takes its height from V100dip and LoadImageAsynTask from
     * V80dip.
     */
    int                           reqWidth, reqHeight;
    /**
     * Set only by setData. refreshData asks the database for this zone's items, and the
     * placeholder rows append its name to their text.
     */
    private Zone                  zone;
    DeviceController              deviceController;
    MacroController				  macroController;
    public Button                 settingsButton;
    LinearLayout                  settingsOverlay;

    /**
     * True after parseAlarmStatus receives a status shorter than five characters;
     * setAlarmStateAndIcon then shows the alarm icon and text without reading the state fields.
     */
    private boolean               skip               = false;
    private TalverelApplication	application;
    private CustomViewPager		  settingsPager;
    private SettingsFragmentPagerAdapterTablet	settingsPagerAdapter;

    /**
     * Set when returnViewToAddInScrollView builds a camera row; setData starts camera polling only
     * when it is true and the new cameraViewsList holds at least one view.
     */
    private boolean               isCameraPresent    = false;
    /**
     * Mirrors whether settingsOverlay is visible. hideSettings flips it together with the overlay,
     * while onConnect and onActivityCreated hide the overlay and set it false.
     */
    public boolean                isSettingShown     = false;
    /**
     * Image views of the current zone's camera rows in build order; setData makes a new list per
     * zone and hands it to MyImageThread, which reads flag i of loopTerminatorList for view i.
     */
    ArrayList<ImageView>		  cameraViewsList;
    String                        zoneStatus;
    private String TAG = "DetailsFragmentTablet";

    /**
     * Written only by LoadImageAsynTask: true from onPreExecute until a frame has been shown.
     */
    boolean isRunning = false;
    /**
     * Last value given to setNetworkButton: 0 connecting, 1 connected, 2 server down. The network
     * dialog in onClick picks its message from it, and any other value leaves the dialog without a
     * message.
     */
    int networkStatus;
    /**
     * The thread started by the latest setData that found cameras; an older thread is stopped
     * through its flag list, not through this reference.
     */
    MyImageThread myImageThread;
    /**
     * Only compared against loopTerminatorList's size while camera rows are built.
     */
    int ListSize;
    /**
     * One flag per camera row, at the same index as in cameraViewsList. MyImageThread polls camera
     * i only while flag i is true and ends once every flag is false; setData and the row-open tap
     * set them false.
     */
    ArrayList<Boolean> loopTerminatorList;
    /**
     * The current-zone label followed by the zone name, built by setData and handed to
     * ControlsFragmentTablet when a row is opened.
     */
    String zoneName;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all setup
     * waits for onCreateView and onActivityCreated.
     */
    public DetailsFragmentTablet() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent; the fragment manager attaches the returned view. Every later
        // lookup of a fixed view goes through parentView.
        parentView = inflater.inflate(R.layout.details_fragment_layout_tablet,
                null);
        return parentView;
    }

    /**
     * All wiring happens here because it needs the host activity. The host must be a
     * MainActivityTablet, or the cast throws. rowsLayout, zoneDetailsHeader and loopTerminatorList
     * must exist before setData is called at the end.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (MainActivityTablet) getActivity();
        // The application context serves settings, assets, the row inflater and both controllers;
        // dialogs and started activities use activity instead, since they need an activity
        // context.
        context = activity.getApplicationContext();
        // Usage events are sent only when AppSettings.DEBUG is false.
        if (!AppSettings.DEBUG)
            Logger.sendEvent(AppSettings.logAppName,
                    AppSettings.logAppVersion,
                    AppSettings.getUniqueDeviceId(context),
                    "Zone Details Fragment", "Loading Zones Details screen");

        // Tells the host activity that this fragment's views now exist.
        activity.isDetailsFragmentCreated = true;

        browseButton = (Button) parentView.findViewById(R.id.browseButton);
        // The button's parent must be a RelativeLayout in the layout, or this cast throws before
        // any further wiring happens.
        RelativeLayout browseRelative = (RelativeLayout) browseButton
                .getParent();
        CommonMethods commonMethods = new CommonMethods();
        commonMethods.setTouchDelegate(browseRelative, browseButton, 10, 10,
                10, 10);

        if (activity.isLandScape) {
            // INVISIBLE keeps the button's space, so the other header views stay where they are in
            // landscape.
            browseButton.setVisibility(View.INVISIBLE);
        }

        zoneDetailsHeader = (TextView) parentView
                .findViewById(R.id.zoneDetailsHeader);

        networkButton = (Button) parentView.findViewById(R.id.networkButton);
        // onClick handles it by id and opens a connection dialog chosen by networkStatus.
        networkButton.setOnClickListener(this);

        RelativeLayout networkButtonRelative = (RelativeLayout) networkButton
                .getParent();
        commonMethods.setTouchDelegate(networkButtonRelative, networkButton,
                20, 20, 10, 10);

        // In demo mode the good-connection icon is shown from the start; a later setNetworkButton
        // call replaces it.
        if (AppSettings.isDemoModeOn(context)) {
            networkButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.good_connection_2x));
        }

        // Initializing settings button

        settingsButton = (Button) parentView.findViewById(R.id.settingsButton);
        RelativeLayout settingsRelative = (RelativeLayout) settingsButton
                .getParent();
        commonMethods.setTouchDelegate(settingsRelative, settingsButton, 10,
                10, 10, 10);

        scrollView = (ScrollView) parentView.findViewById(R.id.detailsList);
        // rowsLayout is the child that setData empties and refills, and whose children refreshData
        // pairs by index with the database items.
        rowsLayout = (LinearLayout) parentView.findViewById(R.id.scrollViewChild);
        viewsMap = new HashMap<String, View>();
        cameraViewsList = new ArrayList<ImageView>();
        assetManager = context.getAssets();
        // Both controllers are built on the application context and send every device and macro
        // command this fragment issues.
        deviceController = new DeviceController(context);
        macroController = new MacroController(context);
        application = (TalverelApplication) (activity).getApplication();

        settingsOverlay = (LinearLayout) parentView
                .findViewById(R.id.settingsOverlay);
        // Starts hidden, also when a load rebuilds this view, and isSettingShown follows.
        settingsOverlay.setVisibility(View.INVISIBLE);
        isSettingShown = false;

        settingsPager = (CustomViewPager) parentView.findViewById(R.id.pagerSettings);
        // The settings pages are nested fragments, so they go through this fragment's child
        // fragment manager rather than the activity's.
        FragmentManager fm = getChildFragmentManager();
        settingsPagerAdapter = new SettingsFragmentPagerAdapterTablet(fm);
        settingsPager.disableSwipe();
        settingsPager.setAdapter(settingsPagerAdapter);

        browseButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        loopTerminatorList = new ArrayList<Boolean>();
        relativeBackground = (CustomRelativeLayout) parentView.findViewById(R.id.relativeBackground);

        //Setting up the dummy zone
        Zone zone = new Zone();
        // This local zone hides the field of the same name; setData stores it into the field, so
        // the placeholder rows append "dummy" to their no-devices and no-macros texts.
        zone.setZoneName("dummy");

        //For No zone Selected DetailList
        DetailsListItem detailsListItemMainHeader = new DetailsListItem();
        // Placeholder list: devices header (flag 0), empty-devices row, macros header (flag 2),
        // empty-macros row, the same four items that clearData builds.
        detailsList = new ArrayList<DetailsListItem>();
        detailsListItemMainHeader.setFlag(0);
        detailsList.add(detailsListItemMainHeader);


        DetailsListItem detailsListItem = new DetailsListItem();
        detailsListItem.setIsDummyDevice(true);
        detailsList.add(detailsListItem);

        DetailsListItem detailsListItemMainHeader1 = new DetailsListItem();
        detailsListItemMainHeader1.setFlag(2);
        detailsList.add(detailsListItemMainHeader1);

        DetailsListItem detailsListItem1 = new DetailsListItem();
        detailsListItem1.setIsDummyMacro(true);
        detailsList.add(detailsListItem1);

        setData(zone, detailsList);

        // setData has just written the current-zone label followed by "dummy"; this replaces it
        // with the prompt to pick a zone.
        zoneDetailsHeader.setText(R.string.select_zone_to_display);
        // The first settings page reports a connection through this fragment's onConnect, which
        // hides the overlay and passes the call on to the activity.
        SettingsFragmentTablet settingsFragment = (SettingsFragmentTablet) settingsPagerAdapter.getItem(0);
        settingsFragment.setConnectTaskInterface(this);

    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    /**
     * Exposes the nested settings pager; its pages live on this fragment's child fragment manager.
     */
    public CustomViewPager getSettingsPagerTablet() {
		return settingsPager;

	}

	public SettingsFragmentPagerAdapterTablet getSettingsFragmentPagerAdapterTablet() {
		return settingsPagerAdapter;

	}



    /**
     * Rebinds existing rows in place from the database, without re-inflating. It assumes rowsLayout
     * still holds the rows from setData for the same zone, in the same order. ViewGroup.getChildAt
     * returns null past the last child, so extra database items are skipped. Any exception stops
     * the refresh and leaves the remaining rows as they were.
     */
    public void refreshData() {
        try {

            detailsList = new ArrayList<DetailsListItem>();
            detailsList.clear();
            detailsList = activity.application.getDbConnector().getAllDetailsListItems(zone);

            for (int i = 0; i < detailsList.size(); i++) {
                // Child i of rowsLayout is paired with item i; a database list shorter than the
                // rows leaves the trailing rows untouched.
                View convertView = rowsLayout.getChildAt(i);
                DetailsListItem detailsListItem = detailsList.get(i);
                if (convertView != null && detailsListItem != null) {
                    refreshSingleElement(convertView, detailsListItem);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Updates texts and icons of a row built by returnViewToAddInScrollView. Listeners and the
     * layout are not touched, so the row must have been inflated for the same device class. Views
     * missing from that layout come back null, and the catch ends that row's refresh. Flag 0 and 2
     * rows are headers, flag 1 rows are devices and flag 3 rows are macros.
     */
    private void refreshSingleElement(View convertView, DetailsListItem detailsListItem) {
        try{
            if (convertView != null && detailsListItem != null) {

                // Placeholder items skip every update, so their no-devices and no-macros text
                // keeps the zone name it was built with.
                if (detailsListItem.isDummyDevice() == false
                        && detailsListItem.isDummyMacro() == false) {
                    if (detailsListItem.getFlag() == 0 || detailsListItem.getFlag() == 2) {
                        // Header rows need no refresh
                    } else if (detailsListItem.getFlag() == 1) {
                        // Without a module name the blank DeviceModule stays.
                        // StringUtils.equalsIgnoreCase returns false for a null class, so a module
                        // whose class matches none of the names below lands in the final else
                        // branch and is refreshed as a plain text row.
                        DeviceModule deviceModule = new DeviceModule();
                        if (!StringUtils.isEmpty(detailsListItem.getModule())) {
                          // Only getDeviceModule is used here, in demo mode too, whereas
                          // returnViewToAddInScrollView reads getDemoDeviceModule in demo mode.
                          deviceModule = activity.application.getDbConnector().getDeviceModule(detailsListItem.getModule());
                        }
                        if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "GENERIC")) {
                            // The tag is replaced with the fresh item, so later clicks on this row
                            // read its current id and status.
                            convertView.setTag(detailsListItem);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.VISIBLE);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            // setDeviceIcon draws into the deviceIcon field just looked up; an
                            // item without an image name keeps the icon the row already shows.
                            setDeviceIcon(detailsListItem);
                            deviceName.setText(detailsListItem.getName());
                            deviceStatus.setText(detailsListItem.getDeviceStatus());
                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "MLVLSWITCH")) {
                            convertView.setTag(detailsListItem);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            seekBar = (SeekBar) convertView.findViewById(R.id.seekBar1);
                            bulbOff = (ImageView) convertView.findViewById(R.id.bulbOff);
                            bulbOn = (ImageView) convertView.findViewById(R.id.bulbOn);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            arrowHeaderIcon.setVisibility(View.INVISIBLE);
                            // Only a null name selects the ceiling-light asset; any other name,
                            // empty included, is opened as the name plus .png, and an IOException
                            // leaves the icon as it was.
                            if (detailsListItem.getImage() != null) {
                                try {
                                    String image = detailsListItem.getImage();
                                    InputStream iconStream = assetManager
                                            .open(image + ".png");
                                    Drawable drawable = Drawable
                                            .createFromStream(iconStream,
                                                    null);
                                    iconStream.close();
                                    deviceIcon.setImageDrawable(drawable);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    InputStream iconStream = assetManager
                                            .open("Ceiling Light.png");
                                    Drawable drawable = Drawable
                                            .createFromStream(iconStream,
                                                    null);
                                    iconStream.close();
                                    deviceIcon.setImageDrawable(drawable);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            deviceName.setText(detailsListItem.getName());
                            // Numeric status text: "0" shows off, "-1" shows unknown, any other
                            // number shows the value with a percent sign, so "42" reads "42%". A
                            // non-numeric status leaves the text as it was.
                            if (isNumeric(detailsListItem.getDeviceStatus())) {
                                if (detailsListItem.getDeviceStatus().equals("0")) {
                                    deviceStatus.setText(R.string.off);
                                } else if (detailsListItem.getDeviceStatus().equals("-1")) {
                                    deviceStatus.setText(R.string.unknown);
                                } else {
                                    deviceStatus.setText(detailsListItem
                                            .getDeviceStatus() + "%");
                                }

                            }
                            // Example: "42" gives ceil(42 × 255 / 100) = ceil(107.1) = 108 on the
                            // bar, and "100" gives 255. "-1" gives -2, which SeekBar clamps to 0.
                            // A decimal such as "42.5", or any non-numeric text, makes
                            // Integer.parseInt throw, and the outer catch ends this row's refresh.
                            if (!StringUtils.isEmpty(detailsListItem.getDeviceStatus())) {
                                int progress = Integer.parseInt(detailsListItem.getDeviceStatus());
                                int seekBarProgress= (int) Math.ceil(((progress*255.0) /100)); // The status holds the level in percent, the seek bar runs from 0 to 255
                                // setDimmerProgress moves the seekBar field and sets the bulbOn
                                // field's alpha, both pointed at this row above.
                                setDimmerProgress(seekBarProgress);
                            } else {
                                setDimmerProgress(0);
                            }

                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "BINSWITCH")
                                || StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "ZigBeeSwitch")) {
                            convertView.setTag(detailsListItem);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.INVISIBLE);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            setDeviceIcon(detailsListItem);
                            deviceName.setText(detailsListItem.getName());

                            // Binary switches reuse the dimmer layout with its seek bar hidden;
                            // only the status text is refreshed here, not the bar or the bulb.
                            seekBar = (SeekBar) convertView.findViewById(R.id.seekBar1);
                            seekBar.setVisibility(View.GONE);
                            bulbOff = (ImageView) convertView.findViewById(R.id.bulbOff);
                            bulbOn = (ImageView) convertView.findViewById(R.id.bulbOn);
                            if (isNumeric(detailsListItem.getDeviceStatus())) {
                                if (detailsListItem.getDeviceStatus().equals("0")) {
                                    deviceStatus.setText(R.string.off);
                                } else if (detailsListItem.getDeviceStatus().equals("-1")) {
                                    deviceStatus.setText(R.string.unknown);
                                } else {
                                    deviceStatus.setText(detailsListItem.getDeviceStatus() + "%");
                                }

                            }
                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "ALARMSYS")) {
                            convertView.setTag(detailsListItem);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.VISIBLE);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            // statusImage and deviceStatus must point at this row before
                            // setAlarmStateAndIcon, which writes the icon and text into them.
                            statusImage = (ImageView) convertView.findViewById(R.id.statusImage);
                            setDeviceIcon(detailsListItem);
                            String temp = detailsListItem.getDeviceStatus();
                            // A status shorter than five characters sets skip, and the row then
                            // shows the alarm icon and text.
                            parseAlarmStatus(temp);
                            setAlarmStateAndIcon();
                            deviceName.setText(detailsListItem.getName());

                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "THERMOSTAT")) {
                            convertView.setTag(detailsListItem);

                            tempStatus = (TextView) convertView.findViewById(R.id.tempStatus);
                            coolTemp = (TextView) convertView.findViewById(R.id.coolTemp);
                            heatTemp = (TextView) convertView.findViewById(R.id.heatTemp);
                            heatModeImage = (ImageView) convertView.findViewById(R.id.heatModeImage);
                            fanModeImage = (ImageView) convertView.findViewById(R.id.fanModeImage);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.VISIBLE);
                            relativeHeat = (RelativeLayout) convertView.findViewById(R.id.relativeHeat);
                            relativeCool = (RelativeLayout) convertView.findViewById(R.id.relativeCool);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            setDeviceIcon(detailsListItem);

                            // The ThermostatStatus stored on the icon's tag when the row was built
                            // is updated in place, so the setpoint buttons in onClick and this
                            // refresh work on one object.
                            ThermostatStatus thermostatStatus = (ThermostatStatus) deviceIcon.getTag();

                            String tempStatusStr = new String();
                            String temp = detailsListItem.getDeviceStatus();
                            ArrayList<String> statusArray = new ArrayList<String>();
                            // Fields are pipe-separated: 0 scale, 1 temperature, 3 heat setpoint,
                            // 4 cool setpoint, 5 HVAC mode, 6 fan mode, 7 HVAC state, 8 fan state;
                            // field 2 is not read. StringTokenizer drops empty fields, so "F||70"
                            // yields only two tokens and every later field shifts down one place.
                            StringTokenizer st = new StringTokenizer(temp, "|");
                            while (st.hasMoreElements()) {
                                statusArray.add(st.nextElement().toString());
                            }

                            if (thermostatStatus != null) {
                                // Fewer than nine tokens throw IndexOutOfBoundsException part way;
                                // the setters already run keep their new values and the rest keep
                                // the old ones.
                                try {
                                    thermostatStatus
                                            .setScale(statusArray.get(0));
                                    thermostatStatus.setTemperature(statusArray
                                            .get(1));
                                    // Setpoints are rounded half up, so "68.5" becomes 69 and
                                    // "68.4" becomes 68; a non-numeric field keeps the previous
                                    // setpoint.
                                    if (isNumeric(statusArray.get(3)))
                                        thermostatStatus.setSph((int) Math
                                                .round(Double.parseDouble(statusArray.get(3))));
                                    if (isNumeric(statusArray.get(4)))
                                        thermostatStatus.setSpc((int) Math
                                                .round(Double.parseDouble(statusArray.get(4))));
                                    thermostatStatus.setHvacMode(statusArray
                                            .get(5));
                                    thermostatStatus.setFanMode(statusArray
                                            .get(6));
                                    thermostatStatus.setHvacState(statusArray
                                            .get(7));
                                    thermostatStatus.setFanState(statusArray
                                            .get(8));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            deviceName.setText(detailsListItem.getName());
                            // A row whose icon carries no ThermostatStatus keeps its texts and
                            // icons, and the null goes back onto the tag below.
                            if (thermostatStatus != null) {
                                tempStatus.setText(thermostatStatus
                                        .getTemperature() + "\u00B0" + thermostatStatus.getScale());

                                // HEAT shows only the heat setpoint, COOL only the cool setpoint,
                                // OFF and AUTO hide both; a null or UNKNOWN mode shows the off
                                // icon, and any other mode leaves visibility and icon as they
                                // were.
                                if (thermostatStatus.getHvacMode()!= null&& !thermostatStatus.getHvacMode().equalsIgnoreCase(
                                        "UNKNOWN")) {
                                    if (thermostatStatus.getHvacMode()
                                            .equalsIgnoreCase(
                                                    "HEAT")) {
                                        relativeHeat.setVisibility(View.VISIBLE);
                                        relativeCool.setVisibility(View.GONE);
                                        heatModeImage
                                                .setBackgroundResource(R.drawable.thermostat_mode_heat);
                                        // Example: a heat setpoint of 68 with scale "F" reads
                                        // 68°F.
                                        heatTemp.setText(thermostatStatus
                                                .getSph() + "\u00B0" + thermostatStatus.getScale());

                                    } else if (thermostatStatus.getHvacMode()
                                            .equalsIgnoreCase(
                                                    "COOL")) {
                                        relativeHeat.setVisibility(View.GONE);
                                        relativeCool.setVisibility(View.VISIBLE);
                                        heatModeImage
                                                .setBackgroundResource(R.drawable.thermostat_mode_cool);
                                        coolTemp.setText(thermostatStatus
                                                .getSpc() + "\u00B0" + thermostatStatus.getScale());

                                    } else if (thermostatStatus.getHvacMode()
                                            .equalsIgnoreCase(
                                                    "OFF")) {
                                        relativeHeat.setVisibility(View.GONE);
                                        relativeCool.setVisibility(View.GONE);
                                        heatModeImage
                                                .setBackgroundResource(R.drawable.thermostat_mode_off);

                                    } else if (thermostatStatus.getHvacMode()
                                            .equalsIgnoreCase(
                                                    "AUTO")) {
                                        relativeHeat.setVisibility(View.GONE);
                                        relativeCool.setVisibility(View.GONE);
                                        heatModeImage
                                                .setBackgroundResource(R.drawable.thermostat_mode_auto);

                                    }
                                } else{
                                    relativeHeat.setVisibility(View.GONE);
                                    relativeCool.setVisibility(View.GONE);
                                    heatModeImage
                                            .setBackgroundResource(R.drawable.thermostat_mode_off);

                                }

                                // AUTO, OFF and ON pick their fan icons; a null or UNKNOWN mode
                                // shows the off icon, and any other value keeps the current icon.
                                if (thermostatStatus.getFanMode() != null&& !thermostatStatus.getFanMode().equalsIgnoreCase(
                                        "UNKNOWN")) {
                                    if (thermostatStatus.getFanMode()
                                            .equalsIgnoreCase(
                                                    "AUTO")) {
                                        fanModeImage
                                                .setBackgroundResource(R.drawable.thermostat_fan_auto);

                                    } else if (thermostatStatus.getFanMode()
                                            .equalsIgnoreCase(
                                                    "OFF")) {
                                        fanModeImage
                                                .setBackgroundResource(R.drawable.thermostat_fan_off);

                                    } else if (thermostatStatus.getFanMode()
                                            .equalsIgnoreCase(
                                                    "ON")) {
                                        fanModeImage
                                                .setBackgroundResource(R.drawable.thermostat_fan_on);

                                    }
                                }else
                                {
                                    fanModeImage
                                            .setBackgroundResource(R.drawable.thermostat_fan_off);


                                }
                            }
                            // While Swapping the views we need to set the
                            // thermostat object to device icon by using tag.
                            deviceIcon.setTag(thermostatStatus);
                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "ENERGYMETER")) {
                            convertView.setTag(detailsListItem);
                            energyStatus = (TextView) convertView.findViewById(R.id.energyStatus);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.VISIBLE);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            setDeviceIcon(detailsListItem);

                            // The meter status is XML. On a parse failure the session is marked
                            // invalid in AppSettings and the blank MeterCurrentData made here
                            // supplies the shown text.
                            MeterCurrentData meterCurrentData = new MeterCurrentData();

                            try {
                                meterCurrentData = new MeterXMLParser().parse(detailsListItem.getDeviceStatus());
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                                AppSettings.setSessionValid(context, false);

                            } catch (IOException e) {
                                e.printStackTrace();
                                AppSettings.setSessionValid(context, false);
                            }

                            deviceName.setText(detailsListItem.getName());
                            // Only the current flow rate is shown; demo mode gets no separate text
                            // here, unlike when the row is built.
                            energyStatus.setText(meterCurrentData.getFlowRateNow());
                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "IPCAMERA")) {
                            convertView.setTag(detailsListItem);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            cameraScreen = (ImageView) convertView.findViewById(R.id.cameraScreen);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.VISIBLE);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            setDeviceIcon(detailsListItem);
                            deviceName.setText(detailsListItem.getName());

                            // Each refresh of a camera row asks the controller for a snapshot with
                            // the parameter "1, 0.5"; the reply is not read here.
                            if (deviceController.isNetworkAvailable()) {
                                deviceController.sendCameraSwitchRequest(
                                        detailsListItem.getId(), "Snapshot",
                                        "1, 0.5");
                            }
                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "SHADES")
                                || StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "Blind")
                                || StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "IOMODULE")) {
                            convertView.setTag(detailsListItem);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.INVISIBLE);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            setDeviceIcon(detailsListItem);
                            deviceName.setText(detailsListItem.getName());
                            deviceStatus.setText(detailsListItem.getDeviceStatus());
                        } else {
                            convertView.setTag(detailsListItem);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.VISIBLE);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            setDeviceIcon(detailsListItem);
                            deviceName.setText(detailsListItem.getName());
                            deviceStatus.setText(detailsListItem.getDeviceStatus());
                        }
                    } else if (detailsListItem.getFlag() == 3) {
                        convertView.setTag(detailsListItem);
                        deviceStatus = (TextView) convertView.findViewById(R.id.status);
                        deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                        arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                        arrowHeaderIcon.setVisibility(View.INVISIBLE);
                        deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                        statusImage = (ImageView) convertView.findViewById(R.id.macroStatus);
                        // Macro icons are assets named "Macro " plus the image name plus .png; an
                        // empty or null name shows the app launcher icon.
                        if (!StringUtils.isEmpty(detailsListItem.getImage())) {
                            try {
                                String image = detailsListItem.getImage();
                                InputStream iconStream = assetManager.open("Macro "
                                        + image + ".png");
                                Drawable drawable = Drawable.createFromStream(
                                        iconStream, null);
                                iconStream.close();
                                deviceIcon.setImageDrawable(drawable);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            deviceIcon
                                    .setImageResource(R.drawable.ic_launcher);
                        }
                        deviceName.setText(detailsListItem.getName());
                        // Statuses are tested by substring in the order READY, STOPPED, RUNNING,
                        // PAUSED, and the first match wins; no match leaves text and icon as they
                        // were. setMacroStatusIcon gets the localized string, so the asset opened
                        // is "Macro " plus that translation plus .png.
                        if (detailsListItem.getMacroStatus().contains("READY")) {
                            deviceStatus.setText(R.string.ready);
                            String status = getResources().getString(R.string.ready);
                            setMacroStatusIcon(status);
                        } else if (detailsListItem.getMacroStatus().contains(
                                "STOPPED")) {
                            deviceStatus.setText(R.string.stopped);
                            String status = getResources().getString(R.string.stopped);
                            setMacroStatusIcon(status);
                        } else if (detailsListItem.getMacroStatus().contains(
                                "RUNNING")) {
                            deviceStatus.setText(R.string.running);
                            String status = getResources().getString(R.string.running);
                            setMacroStatusIcon(status);
                        } else if (detailsListItem.getMacroStatus().contains(
                                "PAUSED")) {
                            deviceStatus.setText(R.string.paused);
                            String status = getResources().getString(R.string.paused);
                            setMacroStatusIcon(status);
                        }

                    }

                }

            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row for setData. The generic item layout is inflated first and serves as it is
     * for headers and placeholders, which only switch its three sections; device and macro items
     * replace it with a layout picked by flag and module class, then bind listeners, texts and
     * icons. The row's tag is its item and each control's tag is the row. Any exception is printed
     * and the row built so far is returned, so setData still adds one view for every item.
     */
    public View returnViewToAddInScrollView(DetailsListItem detailsListItem){

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept as the result for header and placeholder items, and for any item whose branch
        // throws before re-inflating.
        View convertView = mInflater.inflate(R.layout.details_fragment_list_item_tablet,
                null);

        try {

                if (detailsListItem.isDummyDevice() == false
                        && detailsListItem.isDummyMacro() == false) {
                    // Flag 0 titles the section with the devices string, flag 2 with the macros
                    // string.
                    if (detailsListItem.getFlag() == 0 || detailsListItem.getFlag() == 2) {
                        if(convertView != null ){
                            convertView.findViewById(R.id.relativeDetailsListHeader).setVisibility(View.VISIBLE);
                            convertView.findViewById(R.id.relativeDevicesList).setVisibility(View.GONE);
                            convertView.findViewById(R.id.relativeDetailsEmpty).setVisibility(View.GONE);
                            devicesTitleBar = (TextView) convertView.findViewById(R.id.devicesTitleBar);

                            if(detailsListItem.getFlag() == 0){
                                devicesTitleBar.setText(R.string.devices);
                            }else {
                                devicesTitleBar.setText(R.string.macros);
                            }

                        }


                     } else if (detailsListItem.getFlag() == 1) {
                        // With no module name the blank DeviceModule is used, and unless its class
                        // matches a name below the item becomes a plain text row.
                        DeviceModule deviceModule = new DeviceModule();
                        if (!StringUtils.isEmpty(detailsListItem.getModule())) {
                            // In demo mode modules come from getDemoDeviceModule, so demo devices
                            // still get their class-specific layouts.
                            if(!AppSettings.isDemoModeOn(context)){
                                deviceModule = activity.application.getDbConnector().getDeviceModule(detailsListItem.getModule());
                            }else{
                                deviceModule = activity.application.getDbConnector().getDemoDeviceModule(detailsListItem.getModule());
                            }
                        }
                        if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "GENERIC")) {
                            convertView = mInflater.inflate(
                                    R.layout.tablet_details_fragment_list_item_text_status_only,
                                    null);
                            convertView.setTag(detailsListItem);
                            // handleVisibilityOfDetails shows the device section of the new
                            // layout, and assignRelativeArrowHeader makes the arrow area open the
                            // controls page.
                            handleVisibilityOfDetails(convertView);
                            assignRelativeArrowHeader(convertView);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            // Rows with a visible arrow are exactly those given
                            // assignRelativeArrowHeader; switch, shade, IO module and macro rows
                            // hide the arrow and get no open listener.
                            arrowHeaderIcon.setVisibility(View.VISIBLE);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            setDeviceIcon(detailsListItem);
                            deviceName.setText(detailsListItem.getName());
                            deviceStatus.setText(detailsListItem.getDeviceStatus());
                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "MLVLSWITCH")) {
                            convertView = mInflater.inflate(
                                    R.layout.tablet_details_fragment_list_item_mlvlswitch,
                                    null);
                            convertView.setTag(detailsListItem);
                            // The seek bar reports to onStopTrackingTouch, which finds this row
                            // through the bar's tag.
                            assignMlvlSwitchListeners(convertView);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            seekBar = (SeekBar) convertView.findViewById(R.id.seekBar1);
                            bulbOff = (ImageView) convertView.findViewById(R.id.bulbOff);
                            bulbOn = (ImageView) convertView.findViewById(R.id.bulbOn);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            arrowHeaderIcon.setVisibility(View.INVISIBLE);
                            // Same icon rule as in refreshSingleElement: only a null image name
                            // falls back to the ceiling-light asset.
                            if (detailsListItem.getImage() != null) {
                                try {
                                    String image = detailsListItem.getImage();
                                    InputStream iconStream = assetManager
                                            .open(image + ".png");
                                    Drawable drawable = Drawable
                                            .createFromStream(iconStream,
                                                    null);
                                    iconStream.close();
                                    deviceIcon.setImageDrawable(drawable);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    InputStream iconStream = assetManager
                                            .open("Ceiling Light.png");
                                    Drawable drawable = Drawable
                                            .createFromStream(iconStream,
                                                    null);
                                    iconStream.close();
                                    deviceIcon.setImageDrawable(drawable);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            deviceName.setText(detailsListItem.getName());
                            // Same status text as in refreshSingleElement, with the bar at
                            // ceil(status × 255 / 100), so "42" gives 108; a non-numeric status
                            // shows off, an empty bar and a transparent lit bulb.
                            if (isNumeric(detailsListItem.getDeviceStatus())) {
                                if (detailsListItem.getDeviceStatus().equals("0")) {
                                    deviceStatus.setText(R.string.off);
                                } else if (detailsListItem.getDeviceStatus().equals("-1")) {
                                    deviceStatus.setText(R.string.unknown);
                                } else {
                                    deviceStatus.setText(detailsListItem.getDeviceStatus() + "%");
                                }
                                int progress = Integer.parseInt(detailsListItem.getDeviceStatus());
                                int seekBarProgress= (int) Math.ceil(((progress*255.0) /100)); // The status holds the level in percent, the seek bar runs from 0 to 255
                                setDimmerProgress(seekBarProgress);
                            } else {
                                deviceStatus.setText(R.string.off);
                                setDimmerProgress(0);
                            }

                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "BINSWITCH")
                                || StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "ZigBeeSwitch")) {
                            // Binary switches use the dimmer layout; the seek bar still gets its
                            // listener but is hidden a few steps later.
                            convertView = mInflater.inflate(
                                    R.layout.tablet_details_fragment_list_item_mlvlswitch,
                                    null);
                            convertView.setTag(detailsListItem);
                            handleVisibilityOfDetails(convertView);
                            assignMlvlSwitchListeners(convertView);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.INVISIBLE);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            setDeviceIcon(detailsListItem);
                            deviceName.setText(detailsListItem.getName());

                            seekBar = (SeekBar) convertView.findViewById(R.id.seekBar1);
                            seekBar.setVisibility(View.GONE);
                            bulbOff = (ImageView) convertView.findViewById(R.id.bulbOff);
                            bulbOn = (ImageView) convertView.findViewById(R.id.bulbOn);
                            // Off and unknown reset the bulb; other values set only the text,
                            // since the bar is hidden.
                            if (isNumeric(detailsListItem.getDeviceStatus())) {
                                if (detailsListItem.getDeviceStatus().equals("0")) {
                                    deviceStatus.setText(R.string.off);
                                    setDimmerProgress(0);
                                } else if (detailsListItem.getDeviceStatus().equals("-1")) {
                                    deviceStatus.setText(R.string.unknown);
                                    setDimmerProgress(0);
                                } else {
                                    deviceStatus.setText(detailsListItem.getDeviceStatus() + "%");
                                }
                            } else {
                                deviceStatus.setText(R.string.off);
                                setDimmerProgress(0);
                            }
                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "ALARMSYS")) {
                            // Alarm rows get the arrow, which opens the controls page, plus
                            // disarm, away and stay buttons handled in onClick.
                            convertView = mInflater.inflate(
                                    R.layout.tablet_details_fragment_list_item_alarm, null);
                            convertView.setTag(detailsListItem);
                            handleVisibilityOfDetails(convertView);
                            assignRelativeArrowHeader(convertView);
                            assignAlarmListeners(convertView);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.VISIBLE);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            statusImage = (ImageView) convertView.findViewById(R.id.statusImage);
                            setDeviceIcon(detailsListItem);


                            // parseAlarmStatus fills the state fields, and setAlarmStateAndIcon
                            // then writes into the deviceStatus and statusImage looked up just
                            // above.
                            String temp = detailsListItem.getDeviceStatus();
                            parseAlarmStatus(temp);
                            setAlarmStateAndIcon();
                            deviceName.setText(detailsListItem.getName());

                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "THERMOSTAT")) {
                            convertView = mInflater.inflate(
                                    R.layout.tablet_details_fragment_list_item_thermostat, null);
                            convertView.setTag(detailsListItem);
                            handleVisibilityOfDetails(convertView);
                            assignRelativeArrowHeader(convertView);
                            assignThermostatListeners(convertView);

                            tempStatus = (TextView) convertView.findViewById(R.id.tempStatus);
                            coolTemp = (TextView) convertView.findViewById(R.id.coolTemp);
                            heatTemp = (TextView) convertView.findViewById(R.id.heatTemp);
                            heatModeImage = (ImageView) convertView.findViewById(R.id.heatModeImage);
                            fanModeImage = (ImageView) convertView.findViewById(R.id.fanModeImage);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            deviceName.setText(detailsListItem.getName());
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.VISIBLE);
                            relativeHeat = (RelativeLayout) convertView.findViewById(R.id.relativeHeat);
                            relativeCool = (RelativeLayout) convertView.findViewById(R.id.relativeCool);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            setDeviceIcon(detailsListItem);

                            // A fresh ThermostatStatus for this row; it is put on the icon's tag
                            // at the end and from then on shared with refreshSingleElement and the
                            // setpoint buttons.
                            ThermostatStatus thermostatStatus = new ThermostatStatus();
                            String tempStatusStr = new String();
                            String temp = detailsListItem.getDeviceStatus();
                            ArrayList<String> statusArray = new ArrayList<String>();
                            // Same pipe-separated fields as in refreshSingleElement. Here a null
                            // status or fewer than nine tokens throws to the outer catch, so the
                            // row comes back partly filled and the tag assignment at the end is
                            // skipped, leaving the setpoint buttons without a status object.
                            StringTokenizer st = new StringTokenizer(temp, "|");
                            while (st.hasMoreElements()) {
                                statusArray.add(st.nextElement().toString());
                            }

                            thermostatStatus.setScale(statusArray.get(0));
                            thermostatStatus
                                    .setTemperature(statusArray.get(1));
                            if (isNumeric(statusArray.get(3)))
                                thermostatStatus.setSph((int) Math
                                        .round(Double.parseDouble(statusArray.get(3))));
                            if (isNumeric(statusArray.get(4)))
                                thermostatStatus.setSpc((int) Math
                                        .round(Double.parseDouble(statusArray.get(4))));
                            thermostatStatus.setHvacMode(statusArray.get(5));
                            thermostatStatus.setFanMode(statusArray.get(6));
                            thermostatStatus.setHvacState(statusArray.get(7));
                            thermostatStatus.setFanState(statusArray.get(8));
                            tempStatus.setText(thermostatStatus
                                    .getTemperature() + "\u00B0" + thermostatStatus.getScale());
                            // Mode handling matches refreshSingleElement: HEAT shows the heat
                            // setpoint, COOL the cool setpoint, OFF and AUTO neither, UNKNOWN the
                            // off icon.
                            if (!thermostatStatus.getHvacMode()
                                    .equalsIgnoreCase(
                                            "UNKNOWN")) {
                                if (thermostatStatus.getHvacMode()
                                        .equalsIgnoreCase(
                                                "HEAT")) {
                                    relativeHeat.setVisibility(View.VISIBLE);
                                    relativeCool.setVisibility(View.GONE);
                                    heatModeImage
                                            .setBackgroundResource(R.drawable.thermostat_mode_heat);
                                    heatTemp.setText(thermostatStatus
                                            .getSph() + "\u00B0" + thermostatStatus.getScale());

                                } else if (thermostatStatus.getHvacMode()
                                        .equalsIgnoreCase(
                                                "COOL")) {
                                    relativeHeat.setVisibility(View.GONE);
                                    relativeCool.setVisibility(View.VISIBLE);
                                    heatModeImage
                                            .setBackgroundResource(R.drawable.thermostat_mode_cool);
                                    coolTemp.setText(thermostatStatus
                                            .getSpc() + "\u00B0" + thermostatStatus.getScale());

                                } else if (thermostatStatus.getHvacMode()
                                        .equalsIgnoreCase(
                                                "OFF")) {
                                    relativeHeat.setVisibility(View.GONE);
                                    relativeCool.setVisibility(View.GONE);
                                    heatModeImage
                                            .setBackgroundResource(R.drawable.thermostat_mode_off);

                                } else if (thermostatStatus.getHvacMode()
                                        .equalsIgnoreCase(
                                                "AUTO")) {
                                    relativeHeat.setVisibility(View.GONE);
                                    relativeCool.setVisibility(View.GONE);
                                    heatModeImage
                                            .setBackgroundResource(R.drawable.thermostat_mode_auto);

                                }
                            }
                            else{
                                relativeHeat.setVisibility(View.GONE);
                                relativeCool.setVisibility(View.GONE);
                                heatModeImage
                                        .setBackgroundResource(R.drawable.thermostat_mode_off);

                            }
                            if (!thermostatStatus.getFanMode()
                                    .equalsIgnoreCase(
                                            "UNKNOWN")) {
                                if (thermostatStatus.getFanMode()
                                        .equalsIgnoreCase(
                                                "AUTO")) {
                                    fanModeImage
                                            .setBackgroundResource(R.drawable.thermostat_fan_auto);

                                } else if (thermostatStatus.getFanMode()
                                        .equalsIgnoreCase(
                                                "OFF")) {
                                    fanModeImage
                                            .setBackgroundResource(R.drawable.thermostat_fan_off);

                                } else if (thermostatStatus.getFanMode()
                                        .equalsIgnoreCase(
                                                "ON")) {
                                    fanModeImage
                                            .setBackgroundResource(R.drawable.thermostat_fan_on);

                                }
                            }
                            else{
                                fanModeImage
                                        .setBackgroundResource(R.drawable.thermostat_fan_off);

                            }

                            // While Swapping the views we need to set the
                            // thermostat object to device icon by using tag.
                            deviceIcon.setTag(thermostatStatus);
                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "ENERGYMETER")) {
                            // Energy meters use the games_wii layout, which must contain
                            // energyStatus. Demo mode shows "0" instead of the parsed flow rate.
                            convertView = mInflater.inflate(
                                    R.layout.tablet_details_fragment_list_item_games_wii, null);
                            convertView.setTag(detailsListItem);
                            handleVisibilityOfDetails(convertView);
                            assignRelativeArrowHeader(convertView);
                            energyStatus = (TextView) convertView.findViewById(R.id.energyStatus);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.VISIBLE);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            setDeviceIcon(detailsListItem);

                            MeterCurrentData meterCurrentData = new MeterCurrentData();

                            try {
                                meterCurrentData = new MeterXMLParser().parse(detailsListItem.getDeviceStatus());
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                                AppSettings.setSessionValid(context, false);

                            } catch (IOException e) {
                                e.printStackTrace();
                                AppSettings.setSessionValid(context, false);
                            }

                            deviceName.setText(detailsListItem.getName());
                            if(!AppSettings.isDemoModeOn(context)){
                                energyStatus.setText(meterCurrentData.getFlowRateNow());
                            }else{
                                energyStatus.setText("0");
                            }
                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "IPCAMERA")) {
                            // Camera rows get the arrow, the refresh button and a tag on the
                            // camera image view, through which both polling loops reach the row's
                            // item.
                            convertView = mInflater.inflate(
                                    R.layout.tablet_details_fragment_list_item_camera,
                                    null);
                            convertView.setTag(detailsListItem);
                            handleVisibilityOfDetails(convertView);
                            assignRelativeArrowHeader(convertView);
                            assignCameraListeners(convertView);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            cameraScreen = (ImageView) convertView.findViewById(R.id.cameraScreen);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.VISIBLE);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            setDeviceIcon(detailsListItem);
                            deviceName.setText(detailsListItem.getName());

                            // Same snapshot request that a refresh of this row sends.
                            if (deviceController.isNetworkAvailable()) {
                                deviceController.sendCameraSwitchRequest(
                                        detailsListItem.getId(), "Snapshot",
                                        "1, 0.5");
                            }

                            // cameraViewsList and loopTerminatorList grow together, one entry per
                            // camera row at the same index. setData starts both anew for each zone,
                            // so the first camera of a zone is at index 0; ListSize stays 0, so
                            // the emptying below only meets empty lists.
                            if (loopTerminatorList == null || loopTerminatorList.size() != ListSize) {

                            } else {
                                cameraViewsList.clear();

                            }

                            cameraViewsList.add(cameraScreen);
                            isCameraPresent=true;

                            if (loopTerminatorList == null || loopTerminatorList.size() != ListSize) {

                            } else {
                                loopTerminatorList.clear();
                            }

                            loopTerminatorList.add(true);

                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "IOMODULE")) {
                            convertView = mInflater.inflate(
                                    R.layout.tablet_details_fragment_list_item_binswitch,
                                    null);
                            convertView.setTag(detailsListItem);
                            RelativeLayout buttons = (RelativeLayout) convertView.findViewById(R.id.buttons);
                            buttons.setTag("IOMODULE");
                            handleVisibilityOfDetails(convertView);
                            assignBinarySwitchListeners(convertView);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.INVISIBLE);
                            setDeviceIcon(detailsListItem);
                            deviceName.setText(detailsListItem.getName());
                            deviceStatus.setText(detailsListItem.getDeviceStatus());
                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "Blind")) {
                            convertView = mInflater.inflate(
                                    R.layout.tablet_details_fragment_list_item_blind,
                                    null);
                            convertView.setTag(detailsListItem);
                            RelativeLayout buttons = (RelativeLayout) convertView.findViewById(R.id.buttons);
                            buttons.setTag("Blind");

                            handleVisibilityOfDetails(convertView);
                            assignBlindSwitchListeners(convertView);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.INVISIBLE);
                            setDeviceIcon(detailsListItem);
                            deviceName.setText(detailsListItem.getName());
                            deviceStatus.setText(detailsListItem.getDeviceStatus());
                        } else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "SHADES")) {
                            convertView = mInflater.inflate(
                                    R.layout.tablet_details_fragment_list_item_blind,
                                    null);
                            convertView.setTag(detailsListItem);
                            RelativeLayout buttons = (RelativeLayout) convertView.findViewById(R.id.buttons);
                            buttons.setTag("SHADES");
                            handleVisibilityOfDetails(convertView);
                            assignBlindSwitchListeners(convertView);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.INVISIBLE);
                            setDeviceIcon(detailsListItem);
                            deviceName.setText(detailsListItem.getName());
                            deviceStatus.setText(detailsListItem.getDeviceStatus());
                        } else {
                            convertView = mInflater.inflate(
                                    R.layout.tablet_details_fragment_list_item_text_status_only,
                                    null);
                            convertView.setTag(detailsListItem);
                            handleVisibilityOfDetails(convertView);
                            assignRelativeArrowHeader(convertView);
                            deviceStatus = (TextView) convertView.findViewById(R.id.status);
                            deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                            arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                            arrowHeaderIcon.setVisibility(View.VISIBLE);
                            deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                            setDeviceIcon(detailsListItem);
                            deviceName.setText(detailsListItem.getName());
                            deviceStatus.setText(detailsListItem.getDeviceStatus());
                        }
                    } else if (detailsListItem.getFlag() == 3) {
                        // Macro rows get play, pause and stop; onClick's stop branch treats a row
                        // as a macro when its buttons view carries neither the Blind nor the
                        // SHADES tag.
                        convertView = mInflater.inflate(
                                R.layout.tablet_details_fragment_list_item_macro, null);
                        convertView.setTag(detailsListItem);
                        handleVisibilityOfDetails(convertView);
                        assignMacroListeners(convertView);
                        deviceStatus = (TextView) convertView.findViewById(R.id.status);
                        deviceName = (TextView) convertView.findViewById(R.id.deviceName);
                        arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
                        arrowHeaderIcon.setVisibility(View.INVISIBLE);
                        deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
                        statusImage = (ImageView) convertView.findViewById(R.id.macroStatus);
                        if (!StringUtils.isEmpty(detailsListItem.getImage())) {
                            try {
                                String image = detailsListItem.getImage();
                                InputStream iconStream = assetManager.open("Macro "
                                        + image + ".png");
                                Drawable drawable = Drawable.createFromStream(
                                        iconStream, null);
                                iconStream.close();
                                deviceIcon.setImageDrawable(drawable);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            deviceIcon
                                    .setImageResource(R.drawable.ic_launcher);
                        }
                        deviceName.setText(detailsListItem.getName());
                        if (detailsListItem.getMacroStatus().contains("READY")) {
                            deviceStatus.setText(R.string.ready);
                            String status = getResources().getString(R.string.ready);
                            setMacroStatusIcon(status);
                        } else if (detailsListItem.getMacroStatus().contains(
                                "STOPPED")) {
                            deviceStatus.setText(R.string.stopped);
                            String status = getResources().getString(R.string.stopped);
                            setMacroStatusIcon(status);
                        } else if (detailsListItem.getMacroStatus().contains(
                                "RUNNING")) {
                            deviceStatus.setText(R.string.running);
                            String status = getResources().getString(R.string.running);
                            setMacroStatusIcon(status);
                        } else if (detailsListItem.getMacroStatus().contains(
                                "PAUSED")) {
                            deviceStatus.setText(R.string.paused);
                            String status = getResources().getString(R.string.paused);
                            setMacroStatusIcon(status);
                        }

                    }

                } else if ((detailsListItem.isDummyDevice() || detailsListItem.isDummyMacro())) {

                    if(convertView != null) {
                        convertView.findViewById(R.id.relativeDetailsListHeader).setVisibility(View.GONE);
                        convertView.findViewById(R.id.relativeDevicesList).setVisibility(View.GONE);
                        convertView.findViewById(R.id.relativeDetailsEmpty).setVisibility(View.VISIBLE);
                        noDetails = (TextView) convertView.findViewById(R.id.noDetails);

                        String noMacros = activity.getResources().getString(R.string.no_macros);
                        String noDevices = activity.getResources().getString(R.string.no_devices);

                        if (detailsListItem.isDummyDevice()) {
                            noDetails.setText(noDevices + zone.getZoneName());
                        } else if (detailsListItem.isDummyMacro()) {
                            noDetails.setText(noMacros + zone.getZoneName());
                        }
                    }

                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the last inflated view even when a step above threw.
        return convertView;

    }


    /**
     * Replaces every row with ones built from the given list for the given zone, stops polling of
     * the previous zone's cameras and starts one MyImageThread for this zone's cameras. The list
     * itself is not kept; refreshData reloads items from the database for the stored zone.
     * Exceptions are printed, so a failure part way leaves only the rows added so far.
     */
    public void setData(Zone zone,
            ArrayList<DetailsListItem> detailsList) {
        try {
            this.zone = zone;
            // Kept for ControlsFragmentTablet, which receives it when a row is opened.
            zoneName = getString(R.string.current_zone) + zone.getZoneName();
            // Removing the rows also detaches the old camera views; the old thread may still put a
            // frame on one of them until it meets a false flag. A call before onActivityCreated
            // throws here, since rowsLayout is still null.
            rowsLayout.removeAllViews();

            // Setting the flags false, rather than clearing the list, keeps the indexes the
            // running thread reads valid; that thread keeps these lists and ends, and this zone's
            // camera rows go into new ones.
            if ((loopTerminatorList != null) && (loopTerminatorList.size() > 0)) {
                for (int i = 0; i < loopTerminatorList.size(); i++) {
                    loopTerminatorList.set(i, false);
                }

            }
            // Fresh lists, filled by the camera rows built in the loop below; the old thread keeps
            // the old ones.
            cameraViewsList = new ArrayList<ImageView>();
            loopTerminatorList = new ArrayList<Boolean>();
            zoneDetailsHeader.setText(getString(R.string.current_zone)
                    + zone.getZoneName());
            // Rows are added in list order, which refreshData relies on when pairing children with
            // database items.
            for(int i=0;i<detailsList.size();i++) {

                if (rowsLayout != null){
                        rowsLayout.addView(returnViewToAddInScrollView(detailsList.get(i)));
                    }

            }

            // Demo mode never polls cameras, and a zone with no camera rows starts no thread
            // because the list must hold at least one view.
            if (!AppSettings.isDemoModeOn(context)) {
                if ((isCameraPresent == true) && (cameraViewsList != null)) {
                    if(!cameraViewsList.isEmpty()){
                        myImageThread = new MyImageThread(cameraViewsList, loopTerminatorList);
                        myImageThread.start();
                    }
                }
            }
        } catch (Exception e) {
        e.printStackTrace();
        }
    }

    public Button getBrowseButton() {
        return browseButton;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

    }

    /**
     * Toggles rather than only hides: a hidden overlay is shown and a shown one hidden, with
     * isSettingShown flipped to match. Both the settings button and the network dialog's Settings
     * button call it.
     */
    public void hideSettings() {

        if (isSettingShown) {
            settingsOverlay.setVisibility(View.INVISIBLE);
        } else {
            settingsOverlay.setVisibility(View.VISIBLE);

        }
        isSettingShown = !isSettingShown;
    }

    /**
     * Dispatches taps by view id. Row controls carry their row view as tag and the row carries its
     * DetailsListItem; a missing item leaves deviceId or macroId at 0, and the command then goes
     * out for id 0. Each branch catches its own exceptions, and the outer catch covers the rest.
     */
    @Override
    public void onClick(View v) {

        int deviceId = 0, macroId = 0;

        int id = v.getId();

        try {

            if (id == R.id.browseButton) {
				if (!AppSettings.DEBUG) {
					Logger.sendEvent(AppSettings.logAppName,
							AppSettings.logAppVersion,
							AppSettings.getUniqueDeviceId(context),
							"On browse button click", "Home drawer toggle ");
				}

				activity.toggleMenu();
            } else if (id == R.id.settingsButton) {
				if (!AppSettings.DEBUG) {
					Logger.sendEvent(AppSettings.logAppName,
							AppSettings.logAppVersion,
							AppSettings.getUniqueDeviceId(context),
							"On settings button click", "Settings overlay toggle ");
				}
                hideSettings();
            } else if(id == R.id.networkButton) {
        		// The OK button needs no action, since AlertDialog buttons dismiss the dialog
        		// after their listener runs.
        		DialogInterface.OnClickListener	okListener = new DialogInterface.OnClickListener()  {

    				@Override
    				public void onClick(DialogInterface d, int arg1) {

    				}
    			};

    			// Settings toggles the overlay through hideSettings, so it shows the overlay when
    			// it was hidden.
    			DialogInterface.OnClickListener	settingsListener = new DialogInterface.OnClickListener()  {

    				@Override
    				public void onClick(DialogInterface d, int arg1) {
    					hideSettings();
    				}
    			};

    			AlertDialog	dialog = new AlertDialog.Builder(activity).create();
    			dialog.setTitle(getResources().getString(R.string.connection_status));

    			String	connectedTo = getString(R.string.connected_to);
    			String	connectingTo = getString(R.string.connecting_to);

    			if(networkStatus == 2) {
    				dialog.setMessage("mServer is down" + "\n" +
    								  "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context));
    			}
    			else if(networkStatus == 0) {
    				dialog.setMessage(connectingTo + "\n" + "http://" + AppSettings.getDomain(context) + ":" +
    								  AppSettings.getPort(context));
    			} else if(networkStatus == 1) {
    				dialog.setMessage(connectedTo + "\n" + "http://" + AppSettings.getDomain(context) + ":" +
							  AppSettings.getPort(context));
    			}

    			// setButton adds the positive button and setButton2 the negative one, both older
    			// AlertDialog calls taking a label and a listener.
    			dialog.setButton(getResources().getString(R.string.settings), settingsListener);
    			dialog.setButton2(getResources().getString(R.string.ok_button_text), okListener);

    			dialog.show();
            }
             else if (id == R.id.up) {
                try {
                    // The button's tag is the thermostat row, whose icon holds the
                    // ThermostatStatus and whose own tag holds the item.
                    View view = (View) v.getTag();
                    heatTemp = (TextView) view.findViewById(R.id.heatTemp);
                    deviceIcon = (ImageView) view
                            .findViewById(R.id.deviceIcon);

                    ThermostatStatus thermostatStatus = (ThermostatStatus) deviceIcon
                            .getTag();
                    DetailsListItem detailsListItem = (DetailsListItem) view
                            .getTag();
                    if (detailsListItem != null) {
                        deviceId = detailsListItem.getId();
                    }
                    // The heat setpoint moves one degree and the text updates before the network
                    // check, so offline taps still change the local value; 68°F becomes 69°F and
                    // "69" is sent with SetSPH. A row built without a ThermostatStatus throws here
                    // and the tap does nothing.
                    thermostatStatus.setSph(thermostatStatus.getSph() + 1);
                    heatTemp.setText(thermostatStatus.getSph() + "\u00B0" + thermostatStatus.getScale());

                    if (deviceController.isNetworkAvailable()) {
                        deviceController.sendThermostatSwitchRequest(deviceId,
                                "SetSPH", "" + thermostatStatus.getSph());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.down) {
                try {
                    View view = (View) v.getTag();
                    heatTemp = (TextView) view.findViewById(R.id.heatTemp);
                    deviceIcon = (ImageView) view
                            .findViewById(R.id.deviceIcon);

                    ThermostatStatus thermostatStatus = (ThermostatStatus) deviceIcon
                            .getTag();
                    DetailsListItem detailsListItem = (DetailsListItem) view
                            .getTag();
                    if (detailsListItem != null) {
                        deviceId = detailsListItem.getId();
                    }
                    // Mirror of up: 68 becomes 67 and SetSPH carries "67".
                    thermostatStatus.setSph(thermostatStatus.getSph() - 1);
                    heatTemp.setText(thermostatStatus.getSph() + "\u00B0" + thermostatStatus.getScale());

                    if (deviceController.isNetworkAvailable()) {
                        deviceController.sendThermostatSwitchRequest(deviceId,
                                "SetSPH", "" + thermostatStatus.getSph());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.up1) {
                try {
                    View view = (View) v.getTag();
                    coolTemp = (TextView) view.findViewById(R.id.coolTemp);
                    deviceIcon = (ImageView) view
                            .findViewById(R.id.deviceIcon);

                    ThermostatStatus thermostatStatus = (ThermostatStatus) deviceIcon
                            .getTag();
                    DetailsListItem detailsListItem = (DetailsListItem) view
                            .getTag();
                    if (detailsListItem != null) {
                        deviceId = detailsListItem.getId();
                    }
                    // Cool setpoint one degree up, sent with SetSPC; 75 becomes 76.
                    thermostatStatus.setSpc(thermostatStatus.getSpc() + 1);
                    coolTemp.setText(thermostatStatus.getSpc() + "\u00B0" + thermostatStatus.getScale());

                    if (deviceController.isNetworkAvailable()) {
                        deviceController.sendThermostatSwitchRequest(deviceId,
                                "SetSPC", "" + thermostatStatus.getSpc());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.down1) {
                try {
                    View view = (View) v.getTag();
                    coolTemp = (TextView) view.findViewById(R.id.coolTemp);
                    deviceIcon = (ImageView) view
                            .findViewById(R.id.deviceIcon);
                    ThermostatStatus thermostatStatus = (ThermostatStatus) deviceIcon
                            .getTag();
                    DetailsListItem detailsListItem = (DetailsListItem) view
                            .getTag();
                    if (detailsListItem != null) {
                        deviceId = detailsListItem.getId();
                    }
                    // Cool setpoint one degree down, sent with SetSPC; 75 becomes 74.
                    thermostatStatus.setSpc(thermostatStatus.getSpc() - 1);
                    coolTemp.setText(thermostatStatus.getSpc() + "\u00B0" + thermostatStatus.getScale());

                    if (deviceController.isNetworkAvailable()) {
                        deviceController.sendThermostatSwitchRequest(deviceId,
                                "SetSPC", "" + thermostatStatus.getSpc());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.arrowHeaderIconRelative) {

                try {
                    // The arrow area's tag is the row view, whose own tag is the item.
                    View view = (View) v.getTag();
                    DetailsListItem item = (DetailsListItem) view.getTag();
                    // Opens the controls page only for real items: not a placeholder, not a
                    // header, and not a device whose module is UNKNOWN. An item with no module
                    // name passes, and so does a macro, since the UNKNOWN test applies only to
                    // flag 1.
                    if ((!item.isDummyDevice() && !item.isDummyMacro())
                            && (!(item.getFlag() == 0) && !(item.getFlag() == 2))
                            && (Utils.isEmpty(item.getModule()) || !(item.getModule().equalsIgnoreCase("UNKNOWN") && item.getFlag() == 1))) {
						CustomViewPager pager = activity.getPager();
						// The pager moves to page 1 before the adapter check, so it moves even
						// when the controls fragment is not handed the item.
						pager.setCurrentItem(1);

						//To set data in Controls Fragment
                        if (pager.getAdapter() instanceof HomeFragmentTabletPagerAdapter) {
                            HomeFragmentTabletPagerAdapter adapter = (HomeFragmentTabletPagerAdapter) pager.getAdapter();
                            ControlsFragmentTablet controlsFragment = (ControlsFragmentTablet) adapter.getItem(1);
							// After the item and zone label are passed on, all camera flags go
							// false, so MyImageThread ends the next time it reaches its last
							// camera while the controls page is shown.
							controlsFragment.setData(item, zoneName);

							//setting loopTerminator False
                            if ((loopTerminatorList != null) && (loopTerminatorList.size() > 0)) {
                                for (int i = 0; i < loopTerminatorList.size(); i++) {
                                    loopTerminatorList.set(i, false);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (id == R.id.disarm) {
                try {

                    View view = (View) v.getTag();
                    DetailsListItem detailsListItem = (DetailsListItem) view
                            .getTag();
                    if (detailsListItem != null) {
                        deviceId = detailsListItem.getId();
                    }

					// Disarm always asks for the password in AlarmPasswordActivity, passing the
					// device id and the command as extras.
					Intent	intent = new Intent(activity, AlarmPasswordActivity.class);

					intent.putExtra("deviceid", deviceId);
					intent.putExtra("command", "DISARM");

					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.away) {
                try {

                    View view = (View) v.getTag();
                    DetailsListItem detailsListItem = (DetailsListItem) view
                            .getTag();
                    if (detailsListItem != null) {
                        deviceId = detailsListItem.getId();
                    }

					// With no stored alarm password the user is asked for it; otherwise ARM AWAY
					// is sent at once with the stored password, and nothing happens offline.
					if(StringUtils.isEmpty(AppSettings.getAlarmPassword(activity))) {
						Intent	intent = new Intent(activity, AlarmPasswordActivity.class);

						intent.putExtra("deviceid", deviceId);
						intent.putExtra("command", "ARM AWAY");

						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
					} else {
						if(deviceController.isNetworkAvailable())
							deviceController.sendAlarmSwitchRequest(
                                    deviceId, "ARM AWAY",
									"" + AppSettings.getAlarmPassword(activity));
					}

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.stay) {
                try {
                    View view = (View) v.getTag();
                    DetailsListItem detailsListItem = (DetailsListItem) view
                            .getTag();
                    if (detailsListItem != null) {
                        deviceId = detailsListItem.getId();
                    }

					// Same flow as away, with ARM STAY.
					if(StringUtils.isEmpty(AppSettings.getAlarmPassword(activity))) {
						Intent	intent = new Intent(activity, AlarmPasswordActivity.class);

						intent.putExtra("deviceid", deviceId);
						intent.putExtra("command", "ARM STAY");

						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
					} else {
						if(deviceController.isNetworkAvailable())
							deviceController.sendAlarmSwitchRequest(
                                    deviceId, "ARM STAY",
									"" + AppSettings.getAlarmPassword(activity));
					}

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else if (id == R.id.off) {
                try {
                    View view = (View) v.getTag();
                    RelativeLayout buttonsLayout = (RelativeLayout) view.findViewById(R.id.buttons);
                    // The tag on the row's buttons view, set when the row was built, tells
                    // shade-like rows from dimmers.
                    String buttonTag = (String) buttonsLayout.getTag();
                    if(StringUtils.equals(buttonTag,"Blind") ||  StringUtils.equals(buttonTag,"SHADES") || StringUtils.equals(buttonTag,"IOMODULE")) {
                        deviceStatus = (TextView) view.findViewById(R.id.status);
                        DetailsListItem detailsListItem = (DetailsListItem) view
                                .getTag();
                        if (detailsListItem != null) {
                            deviceId = detailsListItem.getId();
                        }
                        if (deviceController.isNetworkAvailable()) {

                            // Shade-like rows get Close at 0; no local text or database change is
                            // made.
                            deviceController.sendVeraLuupShadesSwitchRequest(deviceId, "Close", 0);
                        }
                    }else {
                        bulbOff = (ImageView) view.findViewById(R.id.bulbOff);
                        bulbOn = (ImageView) view.findViewById(R.id.bulbOn);
                        deviceStatus = (TextView) view.findViewById(R.id.status);
                        seekBar = (SeekBar) view.findViewById(R.id.seekBar1);
                        DetailsListItem detailsListItem = (DetailsListItem) view
                                .getTag();
                        if (detailsListItem != null) {
                            deviceId = detailsListItem.getId();
                        }

                        // The bar, text and bulb go to zero, then OFF at 0 is sent and "0" stored;
                        // offline nothing changes on screen or in the database.
                        if (deviceController.isNetworkAvailable()) {
                            seekBar.setProgress(0);
                            deviceStatus.setText("0%");
                            setBulbAlpha(0);

                            deviceController.sendMultilevelSwitchRequest(
                                    deviceId, "OFF", 0);
                            application.getDbConnector().updateDevice(deviceId,
                                    String.valueOf(0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.on) {
                try {
                    View view = (View) v.getTag();
                    RelativeLayout buttonsLayout = (RelativeLayout) view.findViewById(R.id.buttons);
                    String buttonTag = (String) buttonsLayout.getTag();
                    if(StringUtils.equals(buttonTag,"Blind") ||  StringUtils.equals(buttonTag,"SHADES") ||  StringUtils.equals(buttonTag,"IOMODULE")) {
                        deviceStatus = (TextView) view.findViewById(R.id.status);
                        DetailsListItem detailsListItem = (DetailsListItem) view
                                .getTag();
                        if (detailsListItem != null) {
                            deviceId = detailsListItem.getId();
                        }
                        if (deviceController.isNetworkAvailable()) {

                            // Open at 100 for shade-like rows, again with no local text or
                            // database change.
                            deviceController.sendVeraLuupShadesSwitchRequest(
                                    deviceId, "Open", 100);
                        }
                    }else
                    {
                        bulbOff = (ImageView) view.findViewById(R.id.bulbOff);
                        bulbOn = (ImageView) view.findViewById(R.id.bulbOn);
                        deviceStatus = (TextView) view.findViewById(R.id.status);
                        seekBar = (SeekBar) view.findViewById(R.id.seekBar1);
                        DetailsListItem detailsListItem = (DetailsListItem) view
                                .getTag();
                        if (detailsListItem != null) {
                            deviceId = detailsListItem.getId();
                        }

                        if (deviceController.isNetworkAvailable()) {
                            // Full on: bar at 255, text "100%", opaque bulb, then ON at 100 is
                            // sent and "100" stored.
                            seekBar.setProgress(255);
                            deviceStatus.setText("100" + "%");
                            setBulbAlpha(255);
                            deviceController.sendMultilevelSwitchRequest(
                                    deviceId, "ON", 100);
                            application.getDbConnector().updateDevice(deviceId,
                                    "" + 100);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.refresh){
                try {
                    View view = (View) v.getTag();
                    DetailsListItem detailsListItem = (DetailsListItem) view
                            .getTag();
                    if (detailsListItem != null) {
                        deviceId = detailsListItem.getId();
                    }

                    if (deviceController.isNetworkAvailable()) {
                        // Asks the controller for a one-shot stream of this camera.
                        deviceController.sendCameraSwitchRequest(
                                deviceId, "StreamOneShot",
                                "");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (id == R.id.play){
                try {
                    View view = (View) v.getTag();
                    deviceStatus = (TextView) view.findViewById(R.id.status);
                    statusImage = (ImageView) view.findViewById(R.id.macroStatus);
                    DetailsListItem detailsListItem = (DetailsListItem) view
                            .getTag();
                    if (detailsListItem != null) {
                        macroId = detailsListItem.getId();
                    }
                    // Text and icon switch to running before the network check, so offline the row
                    // reads running while the database keeps its old macro status.
                    deviceStatus.setText(R.string.running);
                    String status = getResources().getString(R.string.running);
                    setMacroStatusIcon(status);
                    if(macroController.isNetworkAvailable()){
                        macroController.sendMacroStateChangeRequest(macroId, "run");
                        application.getDbConnector().updateMacro(macroId, "RUNNING");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (id == R.id.pause) {
                try {
                    View view = (View) v.getTag();
                    deviceStatus = (TextView) view.findViewById(R.id.status);
                    statusImage = (ImageView) view.findViewById(R.id.macroStatus);
                    DetailsListItem detailsListItem = (DetailsListItem) view.getTag();
                    if (detailsListItem != null) {
                        macroId = detailsListItem.getId();
                    }
                    // Same order as play: paused is shown first, then pause is sent and PAUSED
                    // stored when online.
                    deviceStatus.setText(R.string.paused);
                    String status = getResources().getString(R.string.paused);
                    setMacroStatusIcon(status);
                    if(macroController.isNetworkAvailable()){
                        macroController.sendMacroStateChangeRequest(macroId, "pause");
                        application.getDbConnector().updateMacro(macroId, "PAUSED");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.stop) {
                try {
                    View view = (View) v.getTag();
                    RelativeLayout buttonsLayout = (RelativeLayout) view.findViewById(R.id.buttons);
                    String buttonTag = (String) buttonsLayout.getTag();
                    // Only Blind and SHADES rows reach here with a shade tag; their stop goes out
                    // as a "Stop" command through sendAlarmSwitchRequest with an empty third
                    // value.
                    if(StringUtils.equals(buttonTag,"Blind") ||  StringUtils.equals(buttonTag,"SHADES")) {
                        deviceStatus = (TextView) view.findViewById(R.id.status);
                        DetailsListItem detailsListItem = (DetailsListItem) view
                                .getTag();
                        if (detailsListItem != null) {
                            deviceId = detailsListItem.getId();
                        }
                        if (deviceController.isNetworkAvailable()) {
                            deviceController.sendAlarmSwitchRequest(deviceId, "Stop", "");
                        }

                    }
                    else {
                        // Any other tag is treated as a macro row: stopped is shown, then stop is
                        // sent and STOPPED stored when online.
                        deviceStatus = (TextView) view.findViewById(R.id.status);
                        statusImage = (ImageView) view.findViewById(R.id.macroStatus);
                        DetailsListItem detailsListItem = (DetailsListItem) view.getTag();
                        if (detailsListItem != null) {
                            macroId = detailsListItem.getId();
                        }
                        deviceStatus.setText(R.string.stopped);
                        String status = getResources().getString(R.string.stopped);
                        setMacroStatusIcon(status);
                        if (macroController.isNetworkAvailable()) {
                            macroController.sendMacroStateChangeRequest(macroId, "stop");
                            application.getDbConnector().updateMacro(macroId, "STOPPED");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Called by the settings page through ConnectTaskInterface: the overlay is hidden, the flag
	 * cleared, and the host activity's onConnect runs.
	 */
	@Override
	public void onConnect() {
		settingsOverlay.setVisibility(View.INVISIBLE);
		isSettingShown = false;
		activity.onConnect();
	}

    /**
     * Shows the device section of a class-specific layout and hides the header and placeholder
     * sections; a layout missing one of the three ids throws at that id, and the later ids keep
     * the layout's own visibility.
     */
    public void handleVisibilityOfDetails(View convertView) {
        try{
            convertView.findViewById(R.id.relativeDetailsListHeader).setVisibility(View.GONE);
            convertView.findViewById(R.id.relativeDevicesList).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.relativeDetailsEmpty).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads only the first five characters: index 2 the arm state, 3 the system state and 4 the
     * alarm state, while 0 and 1 are ignored. Example: "00120" gives armed away, ready to arm with
     * zone violation, and no alarm. Characters not listed map to the unknown constants. A null
     * status throws inside the catch and changes nothing, skip included.
     */
    public void parseAlarmStatus(String statusAlarmComplete) {
        try {

            // A status shorter than 5 characters cannot hold all three codes, so it only sets
            // skip. setAlarmStateAndIcon then shows the alarm icon and text. The state fields keep
            // whatever the previous parse left in them. A longer status clears skip again.
            if (statusAlarmComplete.length() < 5) {
                skip = true;
            } else {
                skip = false;
                String statusAlarm = statusAlarmComplete.substring(0, 5);

                armStatus = statusAlarm.substring(2, 3);
                systemStatus = statusAlarm.substring(3, 4);
                alarmStatus = statusAlarm.substring(4, 5);

                //for arm State

                if (armStatus.equals("0")) {

                    arm_state = AlarmStatus.AS_ArmState_Disarmed;
                } else if (armStatus.equals("1")) {

                    arm_state = AlarmStatus.AS_ArmState_ArmedAway;

                } else if (armStatus.equals("2")) {

                    arm_state = AlarmStatus.AS_ArmState_ArmedStay;
                } else if (armStatus.equals("3")) {

                    arm_state = AlarmStatus.AS_ArmState_ArmedStayInst;
                } else if (armStatus.equals("4")) {

                    arm_state = AlarmStatus.AS_ArmState_ArmedNight;
                } else if (armStatus.equals("5")) {

                    arm_state = AlarmStatus.AS_ArmState_ArmedNightInst;
                } else if (armStatus.equals("6")) {

                    arm_state = AlarmStatus.AS_ArmState_ArmedVacation;
                } else if (armStatus.equals("7")) {

                    arm_state = AlarmStatus.AS_ArmState_ArmedOff;
                } else {

                    arm_state = AlarmStatus.AS_ArmState_Unknown;
                }

                //for System Status State
                if (systemStatus.equals("0")) {

                    _systemState = AlarmStatus.AS_SystemState_NotReady;
                } else if (systemStatus.equals("1")) {
                    _systemState = AlarmStatus.AS_SystemState_ReadyToArm;
                } else if (systemStatus.equals("2")) {

                    _systemState = AlarmStatus.AS_SystemState_ReadyToArmZoneViolation;
                } else if (systemStatus.equals("3")) {

                    _systemState = AlarmStatus.AS_SystemState_ArmedWithTimer;
                } else if (systemStatus.equals("4")) {
                    _systemState = AlarmStatus.AS_SystemState_ArmedFully;

                } else if (systemStatus.equals("5")) {
                    _systemState = AlarmStatus.AS_SystemState_ArmedWithZoneViolation;
                } else if (systemStatus.equals("6")) {
                    _systemState = AlarmStatus.AS_SystemState_ArmedWithBypass;
                } else {
                    _systemState = AlarmStatus.AS_SystemState_Unknown;
                }
                //for alarmStatus
                if (alarmStatus.equals("0")) {
                    _alarmState = AlarmStatus.AS_AlarmState_NoAlarm;
                } else if (alarmStatus.equals("1")) {
                    _alarmState = AlarmStatus.AS_AlarmState_EntranceDelay;
                } else if (alarmStatus.equals("2")) {
                    _alarmState = AlarmStatus.AS_AlarmState_AbortedDelay;
                } else if (alarmStatus.equals("3")) {
                    _alarmState = AlarmStatus.AS_AlarmState_FireAlarm;
                } else if (alarmStatus.equals("4")) {
                    _alarmState = AlarmStatus.AS_AlarmState_MedicalAlarm;
                } else if (alarmStatus.equals("5")) {
                    _alarmState = AlarmStatus.AS_AlarmState_PoliceAlarm;
                } else if (alarmStatus.equals("6")) {
                    _alarmState = AlarmStatus.AS_AlarmState_BurglerAlarm;
                } else if (alarmStatus.equals(";")) {
                    _alarmState = AlarmStatus.AS_AlarmState_COxAlarm;
                } else if (alarmStatus.equals("<")) {
                    _alarmState = AlarmStatus.AS_AlarmState_EnergyAlarm;
                } else if (alarmStatus.equals("=")) {
                    _alarmState = AlarmStatus.AS_AlarmState_FreezeAlarm;
                } else if (alarmStatus.equals(">")) {
                    _alarmState = AlarmStatus.AS_AlarmState_GasAlarm;
                } else if (alarmStatus.equals("?")) {
                    _alarmState = AlarmStatus.AS_AlarmState_HeatAlarm;
                } else if (alarmStatus.equals("@")) {
                    _alarmState = AlarmStatus.AS_AlarmState_WaterAlarm;
                } else if (alarmStatus.equals("A")) {
                    _alarmState = AlarmStatus.AS_AlarmState_FireSupervisoryAlarm;
                } else if (alarmStatus.equals("B")) {
                    _alarmState = AlarmStatus.AS_AlarmState_VerifyFireAlarm;
                } else {
                    _alarmState = AlarmStatus.AS_SystemState_Unknown;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chooses icon and text from the parsed fields in a fixed order: an armed-with-timer system
     * state first shows arming text by arm state; otherwise no alarm, entrance delay or aborted
     * delay shows the system state; any other alarm state shows the alarm icon unless it is
     * unknown. Example "00120": no timer, no alarm, ready to arm with zone violation, so the ready
     * icon and text.
     */
    public void setAlarmStateAndIcon() {
        try {
            if (!skip) {

                if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithTimer)) {
                    setStatusIcon("SecurityArmed.png");
                    // Disarmed and unlisted arm states both show the plain arming text.
                    if (arm_state == AlarmStatus.AS_ArmState_Disarmed) {
                        deviceStatus.setText(R.string.arming);
                    } else if (arm_state == AlarmStatus.AS_ArmState_ArmedAway) {
                        deviceStatus.setText(R.string.arming_away);
                    } else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay) {
                        deviceStatus.setText(R.string.arming_stay);
                    } else {
                        deviceStatus.setText(R.string.arming);
                    }
                } else if (_alarmState.equals(AlarmStatus.AS_AlarmState_NoAlarm) || _alarmState.equals(AlarmStatus.AS_AlarmState_EntranceDelay)
                        || _alarmState.equals(AlarmStatus.AS_AlarmState_AbortedDelay)) {
                    if (_systemState.equals(AlarmStatus.AS_SystemState_NotReady)) {
                        setStatusIcon("SecurityTrouble.png");
                        deviceStatus.setText(R.string.not_ready);
                    } else if (_systemState.equals(AlarmStatus.AS_SystemState_ReadyToArm) ||
                            _systemState.equals(AlarmStatus.AS_SystemState_ReadyToArmZoneViolation)) {
                        setStatusIcon("SecurityReady.png");
                        deviceStatus.setText(R.string.ready);
                    } else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithTimer) ||
                            _systemState.equals(AlarmStatus.AS_SystemState_ArmedFully) ||
                            _systemState.equals(AlarmStatus.AS_SystemState_ArmedWithZoneViolation) ||
                            _systemState.equals(AlarmStatus.AS_SystemState_ArmedWithBypass)) {
                        setStatusIcon("SecurityArmed.png");
                        // Fully armed away swaps in the armed-away icon; fully armed stay keeps
                        // the armed icon; any other arm state keeps the text from before.
                        if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedFully)) {
                            if (arm_state == AlarmStatus.AS_ArmState_ArmedAway) {
                                deviceStatus.setText(R.string.armed_away);
                                setStatusIcon("SecurityArmedAway.png");
                            } else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay) {
                                deviceStatus.setText(R.string.armed_stay);
                            }
                        } else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithZoneViolation)) {
                                if (arm_state == AlarmStatus.AS_ArmState_ArmedAway) {
                                    deviceStatus.setText(R.string.armed_away);
                                    setStatusIcon("SecurityArmedAway.png");
                                } else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay) {
                                    deviceStatus.setText(R.string.armed_stay);
                                    setStatusIcon("SecurityArmedAway.png");
                                }
                        } else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithBypass)) {
                            if (arm_state == AlarmStatus.AS_ArmState_ArmedAway) {
                                deviceStatus.setText(R.string.armed_away);
                            } else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay) {
                                deviceStatus.setText(R.string.armed_stay);
                            }
                        }

                    } else {
                        setStatusIcon("SecurityUnknown.png");
                        deviceStatus.setText(R.string.unknown);
                    }
                } else {
                    if (_alarmState.equals(AlarmStatus.AS_AlarmState_Unknown)) {
                        setStatusIcon("SecurityUnknown.png");
                        deviceStatus.setText(R.string.unknown);
                    } else {
                        setStatusIcon("SecurityAlarm.png");
                        deviceStatus.setText(R.string.alarm);
                    }
                }

            } else {
                // Reached after a status shorter than five characters.
                setStatusIcon("SecurityAlarm.png");
                deviceStatus.setText(R.string.alarm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the asset by its full file name and draws it into the statusImage field, so that field
     * must point at the current row first; a missing asset prints the IOException and leaves the
     * icon.
     */
    public void setStatusIcon(String image) {
        try {
			InputStream iconStream = assetManager.open(image);
				Drawable drawable = Drawable.createFromStream(iconStream,
						null);
				iconStream.close();
    				statusImage.setImageDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }




    /**
     * Draws the asset named after the item's image plus .png into the deviceIcon field; an empty
     * or null name leaves the icon as the layout or an earlier call set it.
     */
    public void setDeviceIcon(DetailsListItem detailsListItem) {
		if (!StringUtils.isEmpty(detailsListItem.getImage())) {
			try {
				String image = detailsListItem.getImage();
				InputStream iconStream = assetManager.open(image + ".png");
				Drawable drawable = Drawable.createFromStream(iconStream,
						null);
				iconStream.close();
				deviceIcon.setImageDrawable(drawable);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Opens "Macro " plus the given status text plus .png. If that asset cannot be opened,
     * createFromStream receives null and returns null, so the macro status icon is cleared rather
     * than left as it was.
     */
    public void setMacroStatusIcon(String image) {
		InputStream iconStream = null;
		try {
			iconStream = assetManager.open("Macro "+ image + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable drawable = Drawable.createFromStream(iconStream,
				null);
		if (iconStream != null) {
			try {
				iconStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		statusImage.setImageDrawable(drawable);
    }


    /**
     * Accepts anything Double.parseDouble accepts, such as "42", "42.5", "1e3", "NaN" and text
     * with surrounding spaces, so callers that go on to Integer.parseInt still throw on the
     * decimal forms. A null string makes parseDouble throw NullPointerException, which is not
     * caught here and reaches the caller's catch.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * The arrow area's tag is the row view, so the arrowHeaderIconRelative branch of onClick can
     * reach the item.
     */
    private void assignRelativeArrowHeader(View convertView)
            throws Exception {

        arrowHeaderIconRelative = (RelativeLayout) convertView
                .findViewById(R.id.arrowHeaderIconRelative);
        arrowHeaderIconRelative.setOnClickListener(this);
        arrowHeaderIconRelative.setTag(convertView);
    }



    /**
     * Each setpoint button gets the row view as tag; onClick reads the ThermostatStatus from that
     * row's icon tag. The button fields keep only the last thermostat row's buttons.
     */
    private void assignThermostatListeners(View convertView) throws Exception {

        up1 = (Button) convertView.findViewById(R.id.up1);
        up1.setOnClickListener(this);
        up1.setTag(convertView);

        down1 = (Button) convertView.findViewById(R.id.down1);
        down1.setOnClickListener(this);
        down1.setTag(convertView);

        up = (Button) convertView.findViewById(R.id.up);
        up.setOnClickListener(this);
        up.setTag(convertView);

        down = (Button) convertView.findViewById(R.id.down);
        down.setOnClickListener(this);
        down.setTag(convertView);
    }

    /**
     * The three alarm buttons carry the row view, so onClick can read the device id for the
     * password screen or the arm request.
     */
    private void assignAlarmListeners(View convertView) throws Exception {

        disarm = (Button) convertView.findViewById(R.id.disarm);
        disarm.setOnClickListener(this);
        disarm.setTag(convertView);

        away = (Button) convertView.findViewById(R.id.away);
        away.setOnClickListener(this);
        away.setTag(convertView);

        stay = (Button) convertView.findViewById(R.id.stay);
        stay.setOnClickListener(this);
        stay.setTag(convertView);

    }

    /**
     * Besides on and off, the seek bar carries the row, so onStopTrackingTouch can update that
     * row's text and bulb and send the level.
     */
    private void assignMlvlSwitchListeners(View convertView) throws Exception {

        off = (Button) convertView.findViewById(R.id.off);
        off.setOnClickListener(this);
        off.setTag(convertView);

        seekBar = (SeekBar) convertView.findViewById(R.id.seekBar1);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setTag(convertView);

        on = (Button) convertView.findViewById(R.id.on);
        on.setOnClickListener(this);
        on.setTag(convertView);
    }

    /**
     * Used only for IO module rows, which have on and off but no stop.
     */
    private void assignBinarySwitchListeners(View convertView)
            throws Exception {

        off = (Button) convertView.findViewById(R.id.off);
        off.setOnClickListener(this);
        off.setTag(convertView);

        on = (Button) convertView.findViewById(R.id.on);
        on.setOnClickListener(this);
        on.setTag(convertView);
    }

    /**
     * Blind and shade rows share stop with macro rows in onClick, which tells them apart by the
     * buttons view tag.
     */
    private void assignBlindSwitchListeners(View convertView) throws Exception {

        off = (Button) convertView.findViewById(R.id.off);
        off.setOnClickListener(this);
        off.setTag(convertView);

        stop = (Button) convertView.findViewById(R.id.stop);
        stop.setOnClickListener(this);
        stop.setTag(convertView);

        on = (Button) convertView.findViewById(R.id.on);
        on.setOnClickListener(this);
        on.setTag(convertView);
    }

    /**
     * The camera image view's tag is the row, which MyImageThread and LoadImageAsynTask read to
     * find the device id; no click listener is set on it.
     */
    private void assignCameraListeners(View convertView) throws Exception {

        refresh = (Button) convertView.findViewById(R.id.refresh);
        refresh.setOnClickListener(this);
        refresh.setTag(convertView);

        cameraScreen = (ImageView) convertView.findViewById(R.id.cameraScreen);
        cameraScreen.setTag(convertView);

    }
    /**
     * Play, pause and stop carry the macro row; onClick reads the macro id from the row's item.
     */
    private void assignMacroListeners(View convertView) throws Exception {

        play = (Button) convertView.findViewById(R.id.play);
        play.setOnClickListener(this);
        play.setTag(convertView);

        pause = (Button) convertView.findViewById(R.id.pause);
        pause.setOnClickListener(this);
        pause.setTag(convertView);

        stop = (Button) convertView.findViewById(R.id.stop);
        stop.setOnClickListener(this);
        stop.setTag(convertView);

    }

    /**
     * Moves the seekBar field when it is set and gives the lit bulb the same value as its alpha,
     * so 0 hides it and 255 shows it fully. Values are on the 0 to 255 scale, not percent.
     */
    public void setDimmerProgress(int progress) throws Exception {
        if (seekBar != null)
            seekBar.setProgress(progress);
        setBulbAlpha(progress);
    }

    /**
     * Reads the seekBar field, which is the last row's bar, and throws NullPointerException if no
     * bar has been looked up yet.
     */
    public int getDimmerProgress() throws Exception {
        return seekBar.getProgress();
    }

    /**
     * This method is used to set alpha value for on bulb image
     * @param alpha
     * @throws Exception
     */
    public void setBulbAlpha(int alpha) throws Exception {
        // ImageView.setAlpha(int) takes 0 for transparent up to 255 for opaque, the same range as
        // the seek bar, so the bar value passes straight through.
        if (bulbOn != null)
            bulbOn.setAlpha(alpha);
    }

    /**
     * Levels are sent only when the finger lifts, in onStopTrackingTouch, so dragging itself sends
     * nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * On tracking touch stops the progress value between 0 and 255 is
     * converted to a percent value between 0 and 100, which is sent to the
     * device.
     *
     * @param seekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            View view = (View) seekBar.getTag();
            // This local deviceStatus belongs to the released bar's row, not to the shared field.
            TextView deviceStatus = (TextView) view
                    .findViewById(R.id.status);
            bulbOff = (ImageView) view.findViewById(R.id.bulbOff);
            bulbOn = (ImageView) view.findViewById(R.id.bulbOn);

            DetailsListItem detailsListItem = (DetailsListItem) view.getTag();
            int deviceId = 0;
            if (detailsListItem != null) {
                deviceId = detailsListItem.getId();
            }

            int progress = seekBar.getProgress();

            setBulbAlpha(progress);
            // Example: 108 becomes ceil(108 / 255 × 100) = ceil(42.35) = 43, so a row built from
            // "42" reads "43%" after a release without moving. 255 gives 100 and 0 gives 0.
            int progressValueInPercent= (int) Math.ceil(progress / 255.0 * 100.0);
            if (deviceController.isNetworkAvailable()) {
                if ((application != null)) {
                    deviceController
                            .sendMultilevelSwitchRequest(deviceId, "ON",
                                    progressValueInPercent);
                    application.getDbConnector().updateDevice(deviceId,
                            "" + progressValueInPercent);
                }

            }
            // The text updates even when offline or when application is null, though nothing is
            // sent or stored then.
            deviceStatus.setText(progressValueInPercent + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Frees the bitmap currently in the view; the view must get a new image before it draws again,
     * as onProgressUpdate does right after. Drawables that are not bitmaps are left alone.
     */
    public void recycleBitmap(ImageView cameraScreen) {
        try {
            Drawable drawable = cameraScreen.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                    bitmap.recycle();
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Does nothing until onActivityCreated has set activity. Otherwise it empties the rows and the
     * held list, then rebuilds the same four placeholder rows as onActivityCreated; setData also
     * turns the camera flags false, which stops polling.
     */
    public void clearData(){
    	if(activity!=null) {
    		rowsLayout.removeAllViews();

    		if(this.detailsList!=null)
    			this.detailsList.clear();

    		Zone zone = new Zone();
    		zone.setZoneName("dummy");

    		//For No zone Selected DetailList
    		ArrayList<DetailsListItem> detailsList = new ArrayList<DetailsListItem>();
    		DetailsListItem detailsListItemMainHeader = new DetailsListItem();
    		detailsListItemMainHeader.setFlag(0);
    		detailsList.add(detailsListItemMainHeader);

    		DetailsListItem detailsListItem = new DetailsListItem();
    		detailsListItem.setIsDummyDevice(true);
    		detailsList.add(detailsListItem);

    		DetailsListItem detailsListItemMainHeader1 = new DetailsListItem();
    		detailsListItemMainHeader1.setFlag(2);
    		detailsList.add(detailsListItemMainHeader1);

    		DetailsListItem detailsListItem1 = new DetailsListItem();
    		detailsListItem1.setIsDummyMacro(true);
    		detailsList.add(detailsListItem1);

    		setData(zone, detailsList);
    		zoneDetailsHeader.setText(R.string.select_zone_to_display);
    	}
    }

	/**
	 * Stores the status for the network dialog and sets the matching icon: 0 the other-connection
	 * icon, 1 good, 2 bad; other values are only stored. If the fragment is not attached,
	 * getResources throws and the catch keeps the stored value but skips the icon.
	 */
	public void setNetworkButton(int status) {
		try {
			networkStatus = status;

			switch(status) {
			case 0:
				if(networkButton != null) {
					networkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.connection_other_2x));
				}

				break;

			case 1:
				if(networkButton != null) {
					networkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.good_connection_2x));
				}

				break;

			case 2:
				if(networkButton != null) {
					networkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bad_connection_2x));
				}
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Polls one camera in a loop. cameraScreen must be set before execute, since doInBackground
	 * reads the row from its tag on every pass. Each decoded frame is published, and
	 * onProgressUpdate shows it on the UI thread. The loop runs while loopTerminator is true, with
	 * no pause between requests, and any exception ends it.
	 */
	public class LoadImageAsynTask extends AsyncTask<Bitmap, Bitmap, Bitmap> {

        Bitmap bmp;
        ImageView cameraScreen;
        int deviceId = 0;
        /**
         * Checked once per pass, so a change stops the loop only after the current request
         * returns.
         */
        boolean loopTerminator = true;

        @Override
        protected void onPreExecute() {
            // isRunning stays true from here until the first frame reaches the screen.
            isRunning = true;
        }

        @Override
        protected void onProgressUpdate(Bitmap... result) {
            // bmp holds the frame this loop put on screen last (the background thread keeps its own),
            // so the placeholder shown before the first frame is never recycled.
            if (bmp != null) {
                recycleBitmap(cameraScreen);
            }
            bmp = result[0];
            cameraScreen.setImageBitmap(bmp);
            isRunning = false;

        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            try {
                while (loopTerminator) {
                    View v = (View) cameraScreen.getTag();
                    // Without a row item the previous deviceId is asked again, 0 on the first
                    // pass.
                    DetailsListItem item = null;
                    if (v != null) {
                        item = (DetailsListItem) v.getTag();
                    }
                    if (item != null) {
                        deviceId = item.getId();
                    }
                    String snapResponse = deviceController
                            .getImageBinary64(deviceId);
                    Log.d(TAG, "Snap response" + snapResponse);

                    // An empty reply publishes nothing and the next request follows at once.
                    if (!StringUtils.isEmpty(snapResponse)) {
                        byte[] decodedString = Base64.decode(snapResponse
                                .getBytes("utf-8"), Base64.DEFAULT);

                        // Sizes are read per frame, in pixels for the current screen density.
                        reqWidth = getResources().getDimensionPixelSize(
                                R.dimen.V70dip);
                        reqHeight = getResources().getDimensionPixelSize(
                                R.dimen.V80dip);
                        // This local bmp is the one published; the field of the same name is
                        // changed only on the UI thread.
                        Bitmap bmp = CustomBitmap.getDeviceHeightWidthBitmap(
                                decodedString, 0, decodedString.length, reqWidth,
                                reqHeight);
                        publishProgress(bmp);
                    }

                }
                return null;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

        }

    }

	/**
	 * Polls every camera of one zone in turn, about one second apart, on its own thread. Camera i
	 * is asked only while flag i is true, and an XmlPullParserException from the controller turns
	 * that flag false for good. Frames are decoded here and set on the UI thread. After the last
	 * camera the thread starts over at index 0 unless every flag is false, in which case it ends.
	 */
	class MyImageThread extends Thread {
		int									deviceId				= 0;
		Bitmap								bmp;
		/**
		 * Index of the camera last polled; the UI Runnable reads it when it runs.
		 */
		protected int						currentIndex;
		Handler								handler;
		ArrayList<ImageView>	cameraScreenList;
		ArrayList<Boolean>			loopTerminator;

		/**
		 * The lists are kept by reference, so setData and the row-open tap can turn flags false
		 * while this thread runs.
		 */
		MyImageThread(ArrayList<ImageView> cameraScreens, ArrayList<Boolean> loopTerminators) {
			cameraScreenList = cameraScreens;
			loopTerminator = loopTerminators;
		}

        @Override
        public void run() {
            try {
                int delayTime = 1000, i = 0;

                currentIndex = 0;

                for (i = 0; i < cameraScreenList.size(); i++) {
                    // The pause comes before the flag check, so a disabled camera still takes its
                    // second: with three cameras a full pass lasts about three seconds even if two
                    // are off.
                    sleep(delayTime);

                    currentIndex = i;
                    String snapResponse = "XmlPullParserException";

                    if (loopTerminator.get(i) == true) {

                        // The item is read from the row tag on every pass, so the id follows tag
                        // updates from refreshSingleElement; a view without a row item reuses the
                        // previous deviceId.
                        View v = (View) cameraScreenList.get(i).getTag();
                        DetailsListItem item = null;
                        if (v != null) {
                            item = (DetailsListItem) v.getTag();
                        }
                        if (item != null) {
                            deviceId = item.getId();
                        }
                        try {

                            snapResponse = deviceController
                                    .getImageBinary64Tablet(deviceId);
                        }
                        catch (org.xmlpull.v1.XmlPullParserException e) {
                            // Only an XML parse failure disables a camera; other exceptions are
                            // printed and the camera is asked again on the next pass.
                            loopTerminator.set(i, false);
                            e.printStackTrace();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!StringUtils.isEmpty(snapResponse)) {
                            byte[] decodedString = Base64.decode(snapResponse
                                    .getBytes("utf-8"), Base64.DEFAULT);

                            // The height comes from V100dip here, where LoadImageAsynTask uses
                            // V80dip.
                            reqWidth = getResources().getDimensionPixelSize(
                                    R.dimen.V70dip);
                            reqHeight = getResources().getDimensionPixelSize(
                                    R.dimen.V100dip);
                            bmp = CustomBitmap
                                    .getDeviceHeightWidthBitmap(decodedString, 0,
                                            decodedString.length, reqWidth,
                                            reqHeight);

                            // The Runnable reads the fields bmp and currentIndex when it runs on
                            // the UI thread, not their values at the moment it was posted.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bmp != null) {
                                        try {
                                            cameraScreenList.get(currentIndex)
                                                    .setImageBitmap(bmp);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            });
                        }
                    }

                    // After the last camera: ends when every flag is false, else starts again at 0.
                    if (i == (loopTerminator.size() - 1)) {
                        // Finds the first flag still true; for flags [false, true] m stops at 1,
                        // so i becomes -1 and the loop's i++ restarts at 0.
                        int m = 0;
                        while ((m < loopTerminator.size())
                                && (!loopTerminator.get(m))) {
                            m++;

                        }
                        // m equal to the size means every flag is false, as after setData or a
                        // row-open tap.
                        if (m == loopTerminator.size()) {
                            return;
                        } else {
                            i = -1;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
