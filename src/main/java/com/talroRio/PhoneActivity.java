/*
 * Hosts the phone layout's two pagers, a home pager and a settings pager, switched by two bottom
 * buttons, and loads the zone, device, macro, link and module data that the home pages show. On
 * resume, or when the settings fragment asks to connect, it starts TalverelTask, which fetches
 * each list over HTTP from the configured domain and port and writes it to the database, or
 * TalverelDemoTask, which parses bundled XML assets into the demo tables. When the live load ends,
 * afterDbThreadCompleted rebinds the home adapter, hooks the database change listener, opens the
 * chosen zone on the details page, shows the outcome on the home fragment's network button and
 * starts the message-queue refresh thread. The lifecycle callbacks, the change listener and the
 * back-button handling share the flags isPaused and skipMSQThread and the field homePagerPosition.
 */
package com.talroRio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talroRio.Fragments.adapters.HomeFragmentPagerAdapter;
import com.talroRio.Fragments.adapters.SettingsFragmentPagerAdapter;
import com.talroRio.controllayouts.Camera;
import com.talroRio.database.Adapter;
import com.talroRio.database.DBConnector;
import com.talroRio.database.DBThread;
import com.talroRio.database.DetailsListItem;
import com.talroRio.database.Device;
import com.talroRio.database.DeviceLink;
import com.talroRio.database.DeviceModule;
import com.talroRio.database.Macro;
import com.talroRio.database.MacroLink;
import com.talroRio.database.ModuleCommandGroup;
import com.talroRio.database.Zone;
import com.talroRio.fragment.ControlsFragment;
import com.talroRio.fragment.DetailsFragment;
import com.talroRio.fragment.HomeFragment;
import com.talroRio.fragment.RecordedVideoPlayFragment;
import com.talroRio.fragment.SettingsFragment;
import com.talroRio.jsonParser.ParseJSON;
import com.talroRio.structures.LoginCredentials;
import com.talroRio.webconnection.DeviceController;
import com.talroRio.webconnection.MessageQueueRefreshThread;
import com.talroRio.webconnection.WebConnector;
import com.talroRio.xml.parsers.AdaptersXMLParser;
import com.talroRio.xml.parsers.DeviceLinksXMLParser;
import com.talroRio.xml.parsers.DeviceModulesXMLParser;
import com.talroRio.xml.parsers.DevicesXMLParser;
import com.talroRio.xml.parsers.MacroLinksXMLParser;
import com.talroRio.xml.parsers.MacrosXMLParser;
import com.talroRio.xml.parsers.ZonesXMLParser;
import com.torrirel.logger.Logger;
import com.torrirel.util.CustomViewPager;

import java.io.File;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Implements ConnectTaskInterface so that the settings fragment, once given this activity in
 * onClick, can trigger onConnect to reload all data.
 */
public class PhoneActivity extends FragmentActivity implements View.OnClickListener, ConnectTaskInterface {

	private CustomViewPager pager;
	public FragmentManager fragmentManager = null;
	public FragmentTransaction ft = null;
	private CustomViewPager settingsPager;

	HomeFragmentPagerAdapter pagerAdapter;
	SettingsFragmentPagerAdapter settingsPagerAdapter;

	/**
	 * Page indexes that the two pager listeners keep current. They let the Home and Settings
	 * buttons return to the page that was last open, and they let onBackPressed and the change
	 * listener decide what to do.
	 */
	int homePagerPosition;
	int settingsPagerPosition;
	/**
	 * Outcome code of the last live load. doInBackground sets it to 3, then changes it to 0 on an
	 * unknown host, 1 when the connection is refused and 2 on an illegal argument.
	 * onProgressUpdate picks its dialog from this code, and afterDbThreadCompleted sets the
	 * network button from it.
	 */
	int loadResult;
	/**
	 * Counts live load attempts for the log message. It is pre-incremented, so the first attempt
	 * logs "Load attempt 1".
	 */
	int load_attempt;

	/**
	 * Set to true each time the no-internet dialog is shown. Nothing in this class resets it.
	 */
	public boolean dialogShownFlag = false;
	/**
	 * Stays true until the first live load completes, so the watchdog posted in onResume does not
	 * restart the refresh thread before any data exists.
	 */
	public boolean skipMSQThread = true;
	/**
	 * The polling runnable in TalverelTask.onPreExecute keeps waiting until this flag turns true.
	 */
	public boolean isHomeFragmentCreated = false;

	String zones_url, adapters_url, devices_url, macros_url, devices_links_url, macros_links_url, devices_modules_url, modules_command_groups_url;


	public HashMap<String, View> hashMap;
	DBThread dbThread;
	public TalverelApplication application;
	ParseJSON json;
	public TalverelTask talverelTask;
	public TalverelDemoTask talverelDemoTask;
	AssetManager assetManager;
	ProgressDialog pd;


	RelativeLayout homeButton;
	RelativeLayout settingsButton;
	ImageView homeIcon;
	ImageView settingsIcon;

	Context context;

	/**
	 * Lists filled by whichever load task ran last. The live task assigns them from parsed JSON,
	 * and the demo task assigns them from parsed XML assets.
	 */
	ArrayList<Zone> zonesList;
	ArrayList<Adapter> adapterList;
	ArrayList<Device> devicesList;
	ArrayList<DeviceLink> devicesLinksList;
	ArrayList<Macro> macrosList;
	ArrayList<MacroLink> macrosLinksList;

	ArrayList<DeviceModule> deviceModulesList;
	ArrayList<ModuleCommandGroup> moduleCommandGroupsList;

	//Control deviceController for different functionalities over http
	DeviceController deviceController ;

	MessageQueueRefreshThread messageQueueRefreshThread; 

	//Handler to ensure MSQrefresh thread is not stopped
	Handler handler;

	//Refreshes details or controls when the database changes
	DBConnector.DBChangeListener changeListener = new DBConnector.DBChangeListener() {
		@Override
		public void onDBChanged() {
			// The callback is posted to the UI thread because it refreshes fragment views. Only
			// the page on screen is refreshed: page 1 for details, page 2 for controls. A change
			// that arrives while the activity is paused is skipped.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isPaused) {
						if(homePagerPosition == 1){
							DetailsFragment frag=(DetailsFragment)getHomeFragmentPagerAdapter().getItem(1);
							frag.refreshData();
						}
						else if(homePagerPosition == 2){
							ControlsFragment frag =(ControlsFragment)getHomeFragmentPagerAdapter().getItem(2);
							frag.refreshData();
						}
						Log.d("Inside on db changed ", "--------------------------------");
					}
				}
			});
		}
	};
	/**
	 * Set in onPause and cleared in onResume. The change listener reads it to skip refreshes, and
	 * handleAsyncTasks reads it before resetting the home pages.
	 */
	private boolean isPaused = false;

	//contants
	private final int PRESET=0;
	private final int RECORD=1;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws an
		// exception.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone);
		context = this.getApplicationContext();

		// The session is marked invalid until a login succeeds. TalverelTask marks it invalid
		// again before each login attempt.
		AppSettings.setSessionValid(context, false);
		hashMap = new HashMap<String, View>();

		/*
		 * Code Section for linking xml elements to class
		 */
		homeButton = (RelativeLayout) findViewById(R.id.HomeButton);
		settingsButton = (RelativeLayout) findViewById(R.id.SettingsButton);
		homeIcon = (ImageView) findViewById(R.id.homeIcon);
		settingsIcon = (ImageView) findViewById(R.id.settingsIcon);
		/*
		 * Code Section for adding onClick listeners
		 */
		homeButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);

		/*
		 * Code Section for selecting buttons by default
		 */
		homeButton.setSelected(true);
		settingsButton.setSelected(false);

		homeIcon.setSelected(true);
		settingsIcon.setSelected(false);

		application = (TalverelApplication)getApplication();

		try {
			//Adding to log file.
			if (!AppSettings.DEBUG) {
				String activityStatusString = "mControl launched";

				Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion,
						AppSettings.getUniqueDeviceId(this), "On App start", activityStatusString);
				String currentTime = application.commonMethods.getCurrentTimestamp();
				application.getDbConnector().writeIntoLogsTable(currentTime, activityStatusString);

				//INIT TIME 
				application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(),"Usage Tracker: Global tracker initialized.");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}        


		deviceController = new DeviceController(this.context);
		messageQueueRefreshThread = new MessageQueueRefreshThread(PhoneActivity.this);
		talverelTask = new TalverelTask();
		talverelDemoTask = new TalverelDemoTask();


		// Demo mode needs no network, so the warning is shown only for live mode.
		if(!(application.isNetworkAvailable()) && !(AppSettings.isDemoModeOn(PhoneActivity.this))) {
			dialogShownFlag = true;
			String message = getResources().getString(R.string.no_internet_connection);
			application.showInternetOKDialog(message, PhoneActivity.this);
		}


		assetManager = getAssets();

		pd = new ProgressDialog(this);

		pager = (CustomViewPager) findViewById(R.id.pagerHome);
		settingsPager = (CustomViewPager) findViewById(R.id.pagerSettings);

		pager.setVisibility(View.VISIBLE);
		settingsPager.setVisibility(View.GONE);

		FragmentManager fm = getSupportFragmentManager();
		pagerAdapter = new HomeFragmentPagerAdapter(fm);
		settingsPagerAdapter = new SettingsFragmentPagerAdapter(fm);

		pager.disableSwipe();
		// Keeps up to five pages on either side of the current one alive. With pages 0 to 4 in
		// use, every home page stays loaded, and this class fetches those pages by index.
		pager.setOffscreenPageLimit(5);

		pager.setAdapter(pagerAdapter);
		settingsPager.setAdapter(settingsPagerAdapter);

		settingsPager.disableSwipe();
		// Empties the tables at startup, so no stale data from a previous run is shown before the
		// first load fills them.
		application.getDbConnector().flushDB();

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				homePagerPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		settingsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				settingsPagerPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Runs on the UI thread from TalverelTask.onPostExecute. Any exception is caught and only
	 * printed, so a failure partway leaves the later steps undone, such as dismissing the progress
	 * dialog or starting the refresh thread.
	 */
	private void afterDbThreadCompleted() {
		try {
			// Setting the adapter again rebuilds the home pages so that they read the newly loaded
			// tables.
			pager.setAdapter(pagerAdapter);

			//Putting hook for dbChanged.
			application.getDbConnector().setDBChangeListener(changeListener);

			String default_zone_display_name = getString(R.string.zone_default);
			// A zone opens automatically only when the initial zone is not the default one and
			// either last-zone reuse is off or a last zone is stored. For example, initial
			// "Kitchen" with reuse off opens "Kitchen" and stores it as the last zone. Initial
			// "Kitchen" with reuse on and last "Porch" opens "Porch". If reuse is on and the last
			// zone is the default, zoneName stays null when it is passed to getZone.
			if (!AppSettings.getInitialZone(context).equals(default_zone_display_name) && (!AppSettings.getIsLastZoneSelected(context) || AppSettings.getLastZone(context) != null)) {
				String zoneName = null;
				if (AppSettings.getIsLastZoneSelected(context)) {
					if (!AppSettings.getLastZone(context).equals(default_zone_display_name)) {
						zoneName = AppSettings.getLastZone(context);
					}
				} else {
					zoneName = AppSettings.getInitialZone(context);
					AppSettings.setLastZone(context, zoneName);
				}

				Zone zoneObj = application.getDbConnector().getZone(zoneName);
				ArrayList<DetailsListItem> detailsList = application.getDbConnector().getAllDetailsListItems(zoneObj);

				CustomViewPager pager = getPager();
				// Moves to the details page before handing it the zone's items.
				pager.setCurrentItem(1);
				if (pager.getAdapter() instanceof HomeFragmentPagerAdapter) {
					HomeFragmentPagerAdapter adapter = (HomeFragmentPagerAdapter) pager.getAdapter();
					DetailsFragment detailsFragObj = (DetailsFragment)adapter.getItem(1);
					detailsFragObj.setData(zoneObj, detailsList);

					//Code section for setting status as connecting (1), (0 is set when http request comes in PhoneActivity)
					HomeFragment homeFrag = (HomeFragment) adapter.getItem(0);
					if (!(AppSettings.isDemoModeOn(context))) {
						homeFrag.setNetworkButton(1);
					}
				}
			}
			if (pd.isShowing()) {
				pd.dismiss();
			}
			if (messageQueueRefreshThread != null) {
				// A Java thread cannot be started again once it has terminated, so a fresh
				// instance replaces it first.
				if (messageQueueRefreshThread.getState() == Thread.State.TERMINATED) {
					messageQueueRefreshThread = new MessageQueueRefreshThread(context);
				}
				messageQueueRefreshThread.startIfNotStarted();
			}
			// From now on the onResume watchdog may restart the refresh thread.
			skipMSQThread = false;
			if (pager.getAdapter() instanceof HomeFragmentPagerAdapter) {

				HomeFragmentPagerAdapter adapter = (HomeFragmentPagerAdapter) pager.getAdapter();
				HomeFragment homeFrag = (HomeFragment) adapter.getItem(0);
				if (!(AppSettings.isDemoModeOn(context))) {
					// A load that ended without a classified failure (loadResult 3) shows state 1,
					// and any of codes 0 to 2 shows state 2. An exception caught by the generic
					// handler in doInBackground leaves the code at 3.
					homeFrag.setNetworkButton(loadResult == 3 ? 1 : 2);
				}
			}

			//Adding to log file.
			if (!AppSettings.DEBUG) {
				String activityStatusString = "mControl data loaded, ready to use";

				Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion,
						AppSettings.getUniqueDeviceId(context), "On App start", activityStatusString);
				String currentTime = application.commonMethods.getCurrentTimestamp();
				application.getDbConnector().writeIntoLogsTable(currentTime, activityStatusString);

				//INIT TIME 
				application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(),"Usage Tracker: Global tracker initialized.");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Stops the refresh thread before the database is closed, so the thread does not keep
			// running after the activity is destroyed.
			if (messageQueueRefreshThread != null) {
				messageQueueRefreshThread.stopMessageQueueRefreshThread();
			}

			application.getDbConnector().closeDB();
			AppSettings.setSessionValid(context, false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	} 
	/**
	 * Each list is checked for null because a list stays null until a load task assigns it.
	 */
	public void  clearAllGlobalLists() {
		if (zonesList != null) {
			zonesList.clear();
		}
		if (deviceModulesList != null) {
			deviceModulesList.clear();
		}
		if (moduleCommandGroupsList != null) {
			moduleCommandGroupsList.clear();
		}
		if (devicesList != null) {
			devicesList.clear();
		}
		if (macrosList != null) {
			macrosList.clear();
		}
		if (devicesLinksList != null) {
			devicesLinksList.clear();
		}
		if (macrosLinksList != null) {
			macrosLinksList.clear();
		}
	}

	public CustomViewPager getPager() {
		return pager;
	}

	public CustomViewPager getSettingsPager() {
		return settingsPager;
	}

	public HomeFragmentPagerAdapter getHomeFragmentPagerAdapter() {
		return pagerAdapter;
	}

	public SettingsFragmentPagerAdapter getSettingsFragmentPagerAdapter() {
		return settingsPagerAdapter;
	}



	/**
	 * Each resume posts a watchdog that runs once, 1.5 s later. If the refresh thread has stopped
	 * and a live load has already completed, the watchdog replaces the thread with a new one and
	 * starts it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			handler = new Handler();
			Runnable control;
			control = new Runnable() {
				@Override
				public void run() {
					//Resetting MessageQueueRefreshThread to prevent its non-executing.
					if(messageQueueRefreshThread.isStopped && !skipMSQThread) {
						try 
						{
							messageQueueRefreshThread = new MessageQueueRefreshThread(context);
							messageQueueRefreshThread.startIfNotStarted();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			handler.postDelayed(control, 1500);
			isPaused = false;

			//Adding to log file.
			if (!AppSettings.DEBUG) {
				String activityStatusString = "mControl became forground app";
				Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion,
						AppSettings.getUniqueDeviceId(context), "On App start", activityStatusString);
				String currentTime = application.commonMethods.getCurrentTimestamp(); 
				application.getDbConnector().writeIntoLogsTable(currentTime, activityStatusString);

				//INIT TIME 
				application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(),"mControl activated");

			}
			//Deleting the existing log file
			File logFile = new File(Environment.getExternalStorageDirectory().toString() +
					"/Talverel/Log/Log.zip");
			if (logFile.exists())
			{
				logFile.delete();
			}

			// A decider value other than 0, 10 or 20 matches no case, so no reload starts on that
			// resume.
			switch(application.ALARM_SPINNER_DECIDER) {
			case 0: {/**Normal opening of app**/
				/*
				 * NO ALARM is shown or SPINNER is shown
				 * Normal on Resume behaviour
				 */
				handleAsyncTasks(); 
				break;
			}
			case 10: {/**Start up from Alarm**/
				//Intend to handle the case when Alarm is shown
				if((application.isAlarmActivityShown) == false) {
					handleAsyncTasks();
				}
				break; 
			}
			case 20: {/**Start up from spinner selection screen**/
				//Alarm is selected from sppiner selection screen
				//and Talverel comes to foregound
				if(application.isSpinnerSelectionActivityShown == false) {
					handleAsyncTasks();          														
				}
				application.isSpinnerSelectionActivityShown = false;
				break; 
			}
			}//switch
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called only from onResume, after isPaused has been cleared. It resets the decider to 0 so
	 * that the next resume counts as a normal opening, resets the home pages, and then starts the
	 * live or demo load.
	 */
	private void handleAsyncTasks() throws Exception {
		application.ALARM_SPINNER_DECIDER = 0;
		// hiding the video view and stopping the camera loop when app comes to forground
		if(!isPaused) {

			// Page 4 is the recorded-video page, and page 2 is the controls page. Where a camera
			// is showing, its view is hidden or its loop flag is cleared.
			if (homePagerPosition == 4) {
				RecordedVideoPlayFragment frag=(RecordedVideoPlayFragment)getHomeFragmentPagerAdapter().getItem(4);					frag.cameraScreen.setVisibility(View.GONE);
			} else if (homePagerPosition == 2) {
				ControlsFragment frag=(ControlsFragment)getHomeFragmentPagerAdapter().getItem(2);
				if(frag.isCameraLayoutVisible) {
					((Camera)frag.baseLayout).loopTerminator = false;
				}
			}
			HomeFragment homeFragmentObject = (HomeFragment)getHomeFragmentPagerAdapter().getItem(0);

			if (homeFragmentObject != null) {
				if (!(AppSettings.isDemoModeOn(context))) {
					homeFragmentObject.clearData();
				}
			}
			//clear home data and go back to the home page when app comes to foreground
			getPager().setCurrentItem(0, true);
		}

		// In live mode, the load starts only if the network is up. A new task instance is created
		// because an AsyncTask can run only once, and none is started while one is still running.
		if (!(AppSettings.isDemoModeOn(PhoneActivity.this))) {
			if(!(application.isNetworkAvailable())) {
				dialogShownFlag = true;
				String message = getResources().getString(R.string.no_internet_connection);
				application.showInternetOKDialog(message, PhoneActivity.this);
			}
			else if (talverelTask.getStatus() != AsyncTask.Status.RUNNING) {
				talverelTask = new TalverelTask();
				talverelTask.execute();
			}
		} else if (talverelDemoTask.getStatus() != AsyncTask.Status.RUNNING) {
			talverelDemoTask = new TalverelDemoTask();
			talverelDemoTask.execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		isPaused = true;

		try {
			//Adding to log file.
			if (!AppSettings.DEBUG) {

				String activityStatusString = "mControl's suspended";
				Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion,
						AppSettings.getUniqueDeviceId(context), "On App start", activityStatusString);
				String currentTime = application.commonMethods.getCurrentTimestamp();
				application.getDbConnector().writeIntoLogsTable(currentTime, activityStatusString);

				//INIT TIME 
				application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(),"mControl went to background.");

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}        
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Each button shows its own pager, hides the other one, updates the selected state of the
		// buttons and icons, and restores the page stored for that pager.
		switch (v.getId()) {
		case R.id.HomeButton:
			if (!AppSettings.DEBUG) {
				Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion,
						AppSettings.getUniqueDeviceId(this), "On Home button click", "viewing home");
			}
			pager.setVisibility(View.VISIBLE);
			settingsPager.setVisibility(View.GONE);
			try {
				homeButton.setSelected(true);
				settingsButton.setSelected(false);
				homeIcon.setSelected(true);
				settingsIcon.setSelected(false);
				getPager().setCurrentItem(homePagerPosition, true);
				// The camera's image loop ended when Settings hid its page; it runs again now.
				ControlsFragment frag=(ControlsFragment)getHomeFragmentPagerAdapter().getItem(2);
				if (homePagerPosition == 2 && frag.isCameraLayoutVisible && !AppSettings.isDemoModeOn(context)) {
					((Camera)frag.baseLayout).runAsyncTaskIfNot();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.SettingsButton:
			settingsPager.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
			try {
				if (!AppSettings.DEBUG) {
					String activityStatusString = "Viewing settings";
					Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion,
							AppSettings.getUniqueDeviceId(this), "On Settings button click", activityStatusString);

				}
				homeButton.setSelected(false);
				settingsButton.setSelected(true);
				homeIcon.setSelected(false);
				settingsIcon.setSelected(true);
				getSettingsPager().setCurrentItem(settingsPagerPosition, true);
				SettingsFragment settingsFrag = (SettingsFragment)getSettingsFragmentPagerAdapter().getItem(0);
				// Hands this activity to the first settings page, so that its connect action calls
				// onConnect.
				settingsFrag.setConnectTaskInterface(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back moves one level up the home pages: 1 to 0, 2 to 1 and 4 to 3. Page 3 delegates to
		// its on-screen back button, and page 0 asks before finishing. Any other position does
		// nothing.
		switch (homePagerPosition) {
		case 0: {
			DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			};

			// Cancel has an empty handler, so the dialog only closes.
			DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};

			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage(getResources().getString(R.string.message_app_exit));
			dialog.setButton(getResources().getString(R.string.ok_button_text),okClick);  
			dialog.setButton2(getResources().getString(R.string.cancel_button_text), cancelClick);
			dialog.show();
			break;
		}
		case 1: {
			getPager().setCurrentItem(0);
			break;
		}
		case 2: {
			getPager().setCurrentItem(1);
			break;
		}
		case 3: {
			findViewById(R.id.backDeviceButton).performClick();
			break;
		}
		case 4: {
			getPager().setCurrentItem(3);
			RecordedVideoPlayFragment frag=(RecordedVideoPlayFragment)getHomeFragmentPagerAdapter().getItem(4);
			frag.hideVideoView();
			break;
		}

		}

	}

	@Override
	public void onConnect() {
		application.getDbConnector().flushDB();
		try {
			getPager().setVisibility(View.VISIBLE);
			getSettingsPager().setVisibility(View.GONE);
			homeButton.setSelected(true);
			settingsButton.setSelected(false);
			homeIcon.setSelected(true);
			settingsIcon.setSelected(false);
			RecordedVideoPlayFragment frag=(RecordedVideoPlayFragment)getHomeFragmentPagerAdapter().getItem(4);
			frag.hideVideoView();
			HomeFragment homeFragmentObject = (HomeFragment)getHomeFragmentPagerAdapter().getItem(0);

			if (homeFragmentObject != null) {
				if (!(AppSettings.isDemoModeOn(context))) {
					homeFragmentObject.clearData();
				}
			}
			getPager().setCurrentItem(0, true);

			if (!(AppSettings.isDemoModeOn(PhoneActivity.this))) {
				if(!(application.isNetworkAvailable())) {
					dialogShownFlag = true;
					String message = getResources().getString(R.string.no_internet_connection);
					application.showInternetOKDialog(message, PhoneActivity.this);
				}
				else {
					talverelTask = new TalverelTask();
					talverelTask.execute();
				}
			} else {
				talverelDemoTask = new TalverelDemoTask();
				talverelDemoTask.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b = null;
		String returnedValue = null;
		// Stays 0 if the result carries no "deviceid" extra.
		int deviceid = 0;
		try {
			if (data != null) {
				b = data.getExtras();
			}
			if (b != null) {
				returnedValue = b.getString("returnedValue");
				deviceid = b.getInt("deviceid");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (data == null) return; // Cancel on the selection screen returns no data: nothing to send

		switch (requestCode) {
		case PRESET: {
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendCameraSwitchRequest(deviceid, "MovePreset", returnedValue);
			}
			break;
		}
		case RECORD: {
			if (deviceController.isNetworkAvailable()) {
				// The record command sends its value with "15|" in front. For example, a returned
				// value "A" is sent as "15|A".
				deviceController.sendCameraSwitchRequest(deviceid, "Record", "15|" + returnedValue);
			}
			break;
		}
		}
	}

	/**
	 * The context argument is not used. The shared connector comes from the application object.
	 */
	public WebConnector getWebConnector(Context context) {
		return application.getWebConnector();
	}

	public void showDuplicatePortDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage("Duplicate address.");
		dialog.setCancelable(false);
		// The dialog cannot be cancelled, so it closes only through OK.
		dialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}


	/** TalverelTask
	 * -->load zones, devices and macros from the server
	 * -->load device links, macro links, device modules and module command groups
	 * -->store them in the database
	 */

	/** handling exceptions**/
	//Showing messages when client and server cannot communicate
	public class TalverelTask extends AsyncTask<Void, Void, Void>  {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			//Current data from all tables should be flushed
			application.getDbConnector().flushDB();
			application.isAsyncTaskRunning = true;

			zones_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context)+ "/mControl/api/zones";
			adapters_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context)+ "/mControl/api/adapters";
			devices_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context)+ "/mControl/api/devices";
			macros_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context)+ "/mControl/api/macros";
			devices_links_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context)+ "/mControl/api/links/devices";
			macros_links_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context)+ "/mControl/api/links/macros";
			devices_modules_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context)+ "/mControl/api/Device_Modules";
			modules_command_groups_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context)+ "/mControl/api/module_commands_groups";

			String connecting_server = getString(R.string.connecting_server);
			pd.setCancelable(false);
			pd.setMessage(connecting_server);	
			// The dialog is shared with the demo task, so it is shown only if it is not already
			// visible.
			if(pd != null && !pd.isShowing()) {
				pd.show();
			}

			/*
			 * Set Connecting above home fragment
			 */				

			try {
				if ((pager.getAdapter() instanceof HomeFragmentPagerAdapter)) {

					final HomeFragment homeFrag = (HomeFragment) ((HomeFragmentPagerAdapter)pager.getAdapter()).getItem(0);
					if (!(AppSettings.isDemoModeOn(context))) {
						//Waits until the home fragment is created before setting the network button
						final Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {

								if(isHomeFragmentCreated) {
									homeFrag.setNetworkButton(0);
									Log.d("PhoneActivity", "---------->>> isHomeFragmentCreated = true");
									handler.removeCallbacks(this);
								} else {
									handler.post(this);
									Log.d("PhoneActivity", "---------->>> isHomeFragmentCreated = false");
								}
							}
						};
						handler.post(runnable);   

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			try {
				if (!AppSettings.DEBUG) {
					String logmsg = "StateManager: loadAllStates: Load attempt " + ++load_attempt;
					application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(), logmsg);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}        
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs even when onProgressUpdate has already shown a failure dialog.
			afterDbThreadCompleted();
		}

		@Override
		protected Void doInBackground(Void... params) {

			json = new ParseJSON();
			// Starts at 3, so any run that throws none of the classified exceptions counts as
			// success.
			loadResult = 3;
			try {

				application = (TalverelApplication)getApplication();


				try {
					// A login failure is caught here on its own, so the data requests below are
					// still tried. Uri.encode escapes the credentials, for example "a b&c" becomes
					// "a%20b%26c".
					if(AppSettings.isAuthenticationOn(context)) {
						AppSettings.setSessionValid(context, false);
						LoginCredentials credObj = new LoginCredentials();
						credObj.setUsername(AppSettings.getUserName(context));
						credObj.setPassword(AppSettings.getPassword(context));

						String login_url = "http://" + AppSettings.getDomain(context) + ":" + 
								AppSettings.getPort(context)+ DeviceController.login +"?username="+Uri.encode(credObj.getUsername())+"&password="+Uri.encode(credObj.getPassword()) ;
						application.getWebConnector().makeLoginRequest(login_url, null, 2, 5);
					}				
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}


				// All seven requests run before any database write. If one throws, the later
				// requests and every add call are skipped, and the tables stay as flushed in
				// onPreExecute. Lists assigned before the failure keep their new contents.
				zonesList = json.parseJSONStreamZone(
						getWebConnector(context).makeRequest(zones_url, null, 2, 5));
				devicesList = json.parseJSONStreamDevice(
						getWebConnector(context).makeRequest(devices_url, null, 2, 5));
				macrosList = json.parseJSONStreamMacros(
						getWebConnector(context).makeRequest(macros_url, null, 2, 5));
				devicesLinksList = json.parseJSONStreamDeviceLink(
						getWebConnector(context).makeRequest(devices_links_url, null, 2, 5));
				macrosLinksList = json.parseJSONStreamMacroLink(
						getWebConnector(context).makeRequest(macros_links_url, null, 2, 5));
				deviceModulesList = json.parseJSONStreamDeviceModule(
						getWebConnector(context).makeRequest(devices_modules_url, null, 2, 5));
				// Unlike the other endpoints, this parser receives the output of the connector's
				// read method rather than the raw request result.
				moduleCommandGroupsList = json.parseModuleCommandGroups(
						getWebConnector(context).read(
								getWebConnector(context).makeRequest(modules_command_groups_url, null, 2, 5)));

				// A list is written only if its parser returned non-null.
				if (zonesList != null) {
					application.getDbConnector().addZones(zonesList,application);
				}

				if (devicesList != null) {
					application.getDbConnector().addDevices(devicesList,application);
				}

				if (macrosList != null) {
					application.getDbConnector().addMacros(macrosList,application);
				}
				if (devicesLinksList != null) {
					application.getDbConnector().addDeviceLinks(devicesLinksList,application);
				}
				if (macrosLinksList != null) {
					application.getDbConnector().addMacroLinks(macrosLinksList,application);
				}

				if (deviceModulesList != null) {
					application.getDbConnector().addDeviceModules(deviceModulesList,application);
				}

				if (moduleCommandGroupsList != null) {
					application.getDbConnector().addModuleCommandGroups(moduleCommandGroupsList, application);
				}

			} catch (UnknownHostException e) {
				e.printStackTrace();
				loadResult = 0;
				publishProgress();
			}
			catch (HttpHostConnectException e) {
				e.printStackTrace();
				loadResult = 1;
				publishProgress();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				loadResult = 2;
				publishProgress();
			} catch (ConnectException e) {
				e.printStackTrace();
				loadResult = 1;
				publishProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			try {

				// Code 3 matches no case, so a successful load shows no dialog here.
				switch(loadResult) {
				case 0: {
					AlertDialog dialog = new AlertDialog.Builder(PhoneActivity.this).create();
					String unknown_host = getString(R.string.unknown_host);
					String unknown_host_msg = getString(R.string.unknown_host_msg);
					dialog.setTitle(unknown_host);
					dialog.setMessage(unknown_host_msg);
					dialog.setCancelable(false);
					dialog.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

						}
					});
					dialog.show();
					break;
				}
				case 1: {
					String mserver_down_title = getString(R.string.mserver_down_title);
					String mserver_down_message = getString(R.string.mserver_down_message);
					AlertDialog dialog = new AlertDialog.Builder(PhoneActivity.this).create();
					dialog.setTitle(mserver_down_title);
					dialog.setMessage(mserver_down_message);
					dialog.setCancelable(false);
					dialog.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					dialog.show(); 
					break;
				}
				case 2: {
					String illegal_argument_title = getString(R.string.illegal_argument_title);
					String illegal_argument_message = getString(R.string.illegal_argument_message);
					AlertDialog dialog = new AlertDialog.Builder(PhoneActivity.this).create();
					dialog.setTitle(illegal_argument_title);
					dialog.setMessage(illegal_argument_message);
					dialog.setCancelable(false);
					dialog.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				}
				} 

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads the demo data set from bundled XML assets into the demo tables, with no network
	 * access. Its onPostExecute opens the chosen zone on the details page.
	 */
	public class TalverelDemoTask extends AsyncTask<Void, Void, Void>  {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			String loading_demo_version = getString(R.string.loading_demo_version);
			// Set Cancelable as False
			pd.setCancelable(false);
			pd.setMessage(loading_demo_version);
			if(pd != null && !pd.isShowing()) {
				pd.show();
			}

			HomeFragment homeFragmentObject = (HomeFragment)getHomeFragmentPagerAdapter().getItem(0);
			// Clears the home data in every demo load, while the live paths skip this clearing in
			// demo mode.
			homeFragmentObject.clearData();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			pager.setAdapter(pagerAdapter);
			String zoneName = null;


			String default_zone_display_name = getString(R.string.zone_default);
			// Uses the same zone rule as afterDbThreadCompleted but reads the demo tables and does
			// not store the initial zone as the last zone. It also registers no change listener
			// and does not start the refresh thread.
			if (!AppSettings.getInitialZone(context).equals(default_zone_display_name) && (!AppSettings.getIsLastZoneSelected(context) || AppSettings.getLastZone(context) != null)) {
				if (AppSettings.getIsLastZoneSelected(context)) {
					if (!AppSettings.getLastZone(context).equals(default_zone_display_name)) {
						zoneName = AppSettings.getLastZone(context) ;
					}
				} else {
					zoneName = AppSettings.getInitialZone(context) ;
				}

				Zone zoneObj = application.getDbConnector().getDemoZone(zoneName);
				ArrayList<DetailsListItem> detailsList = application.getDbConnector().getAllDemoDetailsListItems(zoneObj);

				CustomViewPager pager = getPager();
				pager.setCurrentItem(1);
				if (pager.getAdapter() instanceof HomeFragmentPagerAdapter) {
					HomeFragmentPagerAdapter adapter = (HomeFragmentPagerAdapter) pager.getAdapter();
					DetailsFragment detailsFragObj = (DetailsFragment)adapter.getItem(1);
					detailsFragObj.setData(zoneObj, detailsList);
				}

			}
			if(pd != null && pd.isShowing()) {
				pd.dismiss();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {


			//Parsing demo zones, adapters, modules, devices, macros and links from assets

			ZonesXMLParser zoneParser = new ZonesXMLParser();
			// Each list starts empty, so a parse failure leaves the remaining lists as empty
			// lists, not null or data from the previous load.
			zonesList = new ArrayList<Zone>();

			AdaptersXMLParser adapterParser = new AdaptersXMLParser();
			adapterList = new ArrayList<Adapter>();

			DeviceModulesXMLParser deviceModulesParser = new DeviceModulesXMLParser();
			deviceModulesList = new ArrayList<DeviceModule>();


			DevicesXMLParser devicesParser = new DevicesXMLParser();
			devicesList = new ArrayList<Device>();

			MacrosXMLParser macrosParser = new MacrosXMLParser();
			macrosList = new ArrayList<Macro>();

			DeviceLinksXMLParser deviceLinkParser = new DeviceLinksXMLParser();
			devicesLinksList = new ArrayList<DeviceLink>();

			MacroLinksXMLParser macroLinkParser = new MacroLinksXMLParser();
			macrosLinksList = new ArrayList<MacroLink>();

			// No demo asset fills the module command groups, so this list stays empty after a demo
			// load.
			moduleCommandGroupsList = new ArrayList<ModuleCommandGroup>();
			try {
				application = (TalverelApplication)getApplication();
				// An exception from any asset skips all later parses and every add call, including
				// copyToSDCard.
				zonesList = zoneParser.parse(assetManager.open("Zones.xml"));
				adapterList = adapterParser.parse(assetManager.open("Adapters.xml"));
				deviceModulesList = deviceModulesParser.parse(assetManager.open("DeviceModules.xml"));
				devicesList = devicesParser.parse(assetManager.open("Devices.xml"));
				macrosList = macrosParser.parse(assetManager.open("Macros.xml"));
				devicesLinksList = deviceLinkParser.parse(assetManager.open("DeviceLinks.xml"));
				macrosLinksList = macroLinkParser.parse(assetManager.open("MacroLinks.xml"));

				if (zonesList != null) {
					application.getDbConnector().addDemoZones(zonesList);
				}

				if (adapterList != null) {
					application.getDbConnector().addDemoAdapters(adapterList);
				}

				if (deviceModulesList != null) {
					application.getDbConnector().addDemoDeviceModules(deviceModulesList);
				}

				if (devicesList != null) {
					application.getDbConnector().addDemoDevices(devicesList);
				}

				if (macrosList != null) {
					application.getDbConnector().addDemoMacros(macrosList);
				}


				if (devicesLinksList != null) {
					application.getDbConnector().addDemoDeviceLinks(devicesLinksList);
				}

				if (macrosLinksList != null) {
					application.getDbConnector().addDemoMacroLinks(macrosLinksList);
				}

				// Runs only after every demo table has been written without an exception.
				application.getDbConnector().copyToSDCard();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

	}

}
