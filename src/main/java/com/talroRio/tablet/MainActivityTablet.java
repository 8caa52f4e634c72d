/*
 * Runs the tablet home screen. It holds a non-swipeable pager of home pages beside a zone menu
 * fragment that slides in and out, and it loads zones, devices, macros and links either from
 * bundled XML assets (demo mode) or from HTTP JSON endpoints built from the saved domain and port.
 * Loading runs in one of two AsyncTasks, started by handleAsyncTasks from onResume, by onConnect,
 * or by startAsyncTask. Each task fills the database, then on the UI thread rebuilds the menu
 * fragment, re-sets the pager adapter and shows a zone on the details page. After a server load,
 * database changes refresh the page named by homePagerPosition, and the message queue refresh
 * thread is started. isPaused, set in onPause and cleared in onResume, stops UI refreshes while
 * the activity is in the background.
 */
package com.talroRio.tablet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.talroRio.AppSettings;
import com.talroRio.TalverelApplication;
import com.talroRio.Fragments.adapters.HomeFragmentPagerAdapter;
import com.talroRio.Fragments.tablet.adapters.HomeFragmentTabletPagerAdapter;
import com.talroRio.R;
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
import com.talroRio.jsonParser.ParseJSON;
import com.talroRio.structures.LoginCredentials;
import com.talroRio.tablet.fragments.ControlsFragmentTablet;
import com.talroRio.tablet.fragments.DetailsFragmentTablet;
import com.talroRio.tablet.fragments.HomeFragmentTablet;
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
import com.torrirel.util.CustomRelativeLayout;
import com.torrirel.util.CustomViewPager;

import java.io.File;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.HttpHostConnectException;

/**
 * This class provides activity for tablets
 */
public class MainActivityTablet extends FragmentActivity
{
	/**
	 * Pager for holding Home screen fragments 
	 */
	private CustomViewPager pager;
	
	/**
	 * Pager for holding Settings fragments for Settings screen 
	 */
	private CustomViewPager settingsPagerTablet;
	
	/**
	 * Pager Adapter for holding Home Screen fragments
	 */
	private HomeFragmentTabletPagerAdapter pagerAdapter;
	
	/**
	 * Animation duration for sliding menu
	 */
	private long mAnimationDuration = 300;
	
	
	/**
	 * Flag for checking whether menu is in layout or not 
	 */
	public boolean isMenuInLayout = false;
	
	/**
	 * Flag for checking whether details fragment is created or not
	 */
	public boolean isDetailsFragmentCreated = false;
	
	/**
	 * Flag for checking whether layout is open in landscape mode or not
	 */
	public boolean isLandScape = false;
	
    /**
     * Deffered db thread
     */
	DBThread dbThread;
	
	/**
	 * Handler for synchronisation of stop and start of Message queue refresh thread
	 */
	Handler handler;
	
	// asset manager for fetching demo xmls
	AssetManager assetManager;
	
	// context
	Context context;
	
	// xml parsers for parsing demo xmls
	ZonesXMLParser zonesXMLParser;
	DevicesXMLParser devicesXmlParser;
	AdaptersXMLParser adaptersXMLParser;
	MacrosXMLParser macrosXMLParser;
	DeviceLinksXMLParser deviceLinksXMLParser;
	MacroLinksXMLParser macroLinksXMLParser;
	DeviceModulesXMLParser deviceModulesXMLParser;
	
	// lists holding demo data
	public ArrayList<Zone> zonesList;
	/**
	 * These public lists are refilled by whichever task runs, in doInBackground. They stay null
	 * until a task first runs, which is why clearAllGlobalLists checks each one for null.
	 */
	public ArrayList<Device> devicesList;
	public ArrayList<Macro> macrosList;
	public ArrayList<Adapter> adapterList;
	public ArrayList<DeviceLink> devicesLinksList;
	public ArrayList<MacroLink> macrosLinksList;
	public ArrayList<DeviceModule> deviceModulesList; 
	/**
	 * Only the server task fills this list, and it is the only one filled through
	 * WebConnector.read before parsing.
	 */
	public ArrayList<ModuleCommandGroup> moduleCommandGroupsList;
	
	// other varaiables for variouse purposes
	public TalverelDemoTask talverelDemoTask;
	/**
	 * Updated by the pager listener. onDBChanged uses it to pick the page to refresh, and
	 * onBackPressed uses it to decide what Back does: 0 is details, 1 is controls and 2 is the
	 * device page. It starts at 0, matching the first page.
	 */
	int homePagerPosition;
	/**
	 * While true, onDBChanged refreshes nothing, and handleAsyncTasks neither moves the pager nor
	 * clears details.
	 */
	private boolean isPaused = false;
	public HomeFragmentTablet homeFragmentTablet;
	public FragmentTransaction ft;
	public FragmentManager fragmentManager;
	RelativeLayout homeMenu;
	public TalverelApplication application; // this is application object for 
	//this application
	// progress dialog for
	// showing wait cursor over screen
	ProgressDialog pd;
	ParseJSON json;// json parser instance
	String zones_url; // zones url
	String modules_command_groups_url; 
	String devices_url; // devices url
	String macros_url; // macros url
	String devices_links_url;
	String macros_links_url;
	String devices_modules_url;
	/**
	 * Holds the outcome code of the last server load. 3 means no connection error, 0 an unknown
	 * host, 1 a refused connection and 2 an illegal argument. afterDbThreadCompleted shows a zone
	 * only while it is 3.
	 */
	public int loadResult = 3; // for server down
	/**
	 * Pre-incremented inside the log text, so the first load logs attempt 1, the second logs
	 * attempt 2, and so on.
	 */
	public int load_attempt;
	public TalverelTask talverelTask; //Asyn task
	WebConnector webConnection; // connector for getting webservice request
	DeviceController deviceController;
	MessageQueueRefreshThread messageQueueRefreshThread;
	public boolean dialogShownFlag = false;
	/**
	 * Stays true until the first server load completes. Until then, onResume's delayed runnable
	 * never restarts the queue thread, so it cannot run before any data is loaded.
	 */
	public boolean skipMSQThread = true;
	CustomRelativeLayout customRelativeLayout;
	/******************************************************
	 * Private variable holding integer for PreSet dialog
	 ******************************************************/
	private final int PRESET = 0;
	
	/******************************************************
	 * Private variable holding integer for Record dialog
	 ******************************************************/
	private final int RECORD = 1;
	// Listener for the database updates
	DBConnector.DBChangeListener changeListener = new DBConnector.DBChangeListener()
	{

		// When an update is notified, execute this block
		public void onDBChanged()
		{
			// Page refreshes touch views, so the work is posted to the UI thread whichever thread
			// reported the change.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Changes reported while paused are not shown here. The next load after
					// onResume redraws the pages instead.
					if (isPaused == false)
					{
						if (homePagerPosition == 0)

						{
							// getItem(0) is the details page and getItem(1) is the controls page.
							// No other page is refreshed; for position 2 only the log line runs.
							DetailsFragmentTablet detailsFragmentTablet = (DetailsFragmentTablet) getHomeFragmentTabletPagerAdapter()
									.getItem(0);// 0 is page position for details
							// fragment
							detailsFragmentTablet.refreshData();
						}
						else if (homePagerPosition == 1)
						{
							ControlsFragmentTablet controlsFragment = (ControlsFragmentTablet) getHomeFragmentTabletPagerAdapter()
									.getItem(1);// 1 is page position for controls fragment
							controlsFragment.refreshData();
						}
						Log.d("Inside on db changed ", "--------------------------------");
					}
				}
			});
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tablet);
		this.context = getApplicationContext();
		assetManager = this.context.getAssets();	
		homeMenu = (RelativeLayout) findViewById(R.id.homeMenu);
		// Stays hidden unless the orientation check below finds landscape, where the menu is
		// docked.
		homeMenu.setVisibility(View.INVISIBLE);
		this.application = (TalverelApplication) getApplication();
		  // Logging is wrapped on its own, so a failing logger or log table cannot stop the screen
		  // from being built.
		  try
			{
				if (!AppSettings.DEBUG)
				{
					//inserting into logs table
					//get current timestamp

					String contentLogApp = "mControl launched";
					com.torrirel.logger.Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion,AppSettings.getUniqueDeviceId(MainActivityTablet.this), "On App start", contentLogApp);
					this.application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(), contentLogApp);
					String contentLog = "Usage Tracker: Global tracker initialized.";

					this.application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(), contentLog);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		Configuration configuration = getResources().getConfiguration();
		// At start-up in landscape the menu is shown and counted as open. handleOrientation sets
		// the same flags on later rotations.
		if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{	
			homeMenu.setVisibility(View.VISIBLE);
			isMenuInLayout=true;
			isLandScape = true;
		}
		// One progress dialog is shared by both loading tasks. Each shows it in onPreExecute and
		// dismisses it when its result is applied.
		this.pd = new ProgressDialog(this);
		// creating a new deviceController
		this.deviceController = new DeviceController(this.context);
		// creating a new message queue refresh thread
		this.messageQueueRefreshThread = new MessageQueueRefreshThread(this);
		// getting instance of Async task
		talverelTask = new TalverelTask();
		// getting instance of Async demo task
		talverelDemoTask = new TalverelDemoTask();
		// asking wheather to start demo mode or not, using shared preference
		if (!this.application.isNetworkAvailable() && !AppSettings.isDemoModeOn(this))
		{
			this.dialogShownFlag = true;
			this.application.showInternetOKDialog(getResources().getString(R.string.no_internet_connection), this);

		}
		// The database starts empty on each creation; a load task fills it again.
		this.application.getDbConnector().flushDB();
		customRelativeLayout = (CustomRelativeLayout)findViewById(R.id.content);
		// These hooks act only in portrait. A touch on the content while the menu is open closes
		// it and is consumed, and the open-drawer gesture opens a closed menu. In landscape both
		// return false, because the menu is docked.
		customRelativeLayout.setInterceptTouchEventListener(new CustomRelativeLayout.InterceptTouchEventListener() 
		{
			
			@Override
			public boolean isTouchHandled() 
			{
				if(isMenuInLayout && !isLandScape)
				{
					toggleMenu();
					return true;
				}
				return false;
			}

			@Override
			public boolean openDrawer()
			{
				if(!isMenuInLayout && !isLandScape)
				{
					toggleMenu();
					return true;
				}
				return false;
			}
		});
		this.pager = (CustomViewPager) findViewById(R.id.pager);
		this.fragmentManager = getSupportFragmentManager();
		this.pagerAdapter = new HomeFragmentTabletPagerAdapter(this.fragmentManager);
		this.pager.setAdapter(this.pagerAdapter);
		// Keeps up to three pages on each side of the current one alive, so page fragments are not
		// destroyed while another page is shown.
		this.pager.setOffscreenPageLimit(3);
		this.homeFragmentTablet = new HomeFragmentTablet();
		this.ft = fragmentManager.beginTransaction();
		// The zone menu fragment goes into the homeMenu container. Each completed load replaces it
		// with a new instance.
		this.ft.add(R.id.homeMenu, homeFragmentTablet);
		ft.commit();
		// Pages change only through setCurrentItem, such as Back or a load resetting to page 0,
		// and never by a swipe.
		this.pager.disableSwipe();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				homePagerPosition = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

		});
	}
	
	/******************************************************
	 * onResume() gets called when the MainActivityTablet becomes
	 * the top level activity when application starts
	 ******************************************************/
	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// After 500 ms, a queue thread that has stopped is replaced, once a load has cleared
			// skipMSQThread. A new instance is needed because a Java Thread can be started only
			// once.
			handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(messageQueueRefreshThread.isStopped==true)
			        {
						 if(skipMSQThread==false)
						 {
							 try {
								 messageQueueRefreshThread = new MessageQueueRefreshThread(context);
								 messageQueueRefreshThread.startIfNotStarted();
						 	}catch (Exception e) {
						 		e.printStackTrace();
							}
				        }
					}
					
				}
			}, 500);
			// Cleared before the reload below, so handleAsyncTasks moves to the details page and
			// clears it.
			this.isPaused = false;
			if (!AppSettings.DEBUG)
			{
				//inserting into logs table
				//get current timestamp


				String contentLogApp = "mControl became forground app";
				com.torrirel.logger.Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion,AppSettings.getUniqueDeviceId(context), "On App start", contentLogApp);
				this.application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(), contentLogApp);
				String contentLog = "mControl activated";
				this.application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(), contentLog);
			}
			// delete the old zip of the log database
			File logfileZip = new File(Environment.getExternalStorageDirectory().toString() + "/Talverel/Log/Log.zip");
			if (logfileZip.exists())
			{
				logfileZip.delete();
			}

			// Decides whether returning here reloads the data. 0 always reloads. 10 reloads unless
			// the alarm screen is shown. 20 reloads unless the spinner selection screen is shown,
			// and then clears that flag. Example: on returning with 20 and the flag true, nothing
			// reloads, the flag becomes false and the decider stays 20, so the next resume
			// reloads. Any other value skips the reload.
			switch (this.application.ALARM_SPINNER_DECIDER)
			{
				case 0:
					handleAsyncTasks();
					break;

				case 10:
					if (!this.application.isAlarmActivityShown)
					{
						handleAsyncTasks();
					}
					break;

				case 20:
					if (!this.application.isSpinnerSelectionActivityShown)
					{
						handleAsyncTasks();
					}
					this.application.isSpinnerSelectionActivityShown = false;
					break;

				default:
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void handleAsyncTasks() throws Exception
	{
		// Reset here, so after any reload the next resume takes case 0 and reloads.
		this.application.ALARM_SPINNER_DECIDER = 0;
		if (isPaused == false)
		{
			this.getPager().setCurrentItem(0, true);
			if (this.pager.getAdapter() instanceof HomeFragmentTabletPagerAdapter)
			{
				HomeFragmentTabletPagerAdapter pagerAdapter = (HomeFragmentTabletPagerAdapter) this.pager.getAdapter();
				DetailsFragmentTablet detailsFragmentTablet = (DetailsFragmentTablet) pagerAdapter.getItem(0);// 0 is page position for details fragment
				if (detailsFragmentTablet != null)
				{
					// In demo mode the details page keeps its data, because the demo task only
					// adds to the data it shows.
					if (!AppSettings.isDemoModeOn(this.context))
					{
						detailsFragmentTablet.clearData();
					}
				}
			}

		}
		if (!AppSettings.isDemoModeOn(this))
		{
			if (!this.application.isNetworkAvailable())
			{
				dialogShownFlag=true;
				this.application.showInternetOKDialog(getResources().getString(R.string.no_internet_connection), this);
			}
			else
			{
				// Skips the load if one is already running. A finished AsyncTask cannot be
				// executed again, so a new instance is built each time.
				if (talverelTask.getStatus() != AsyncTask.Status.RUNNING)
				{
					talverelTask = new TalverelTask(); // creating new asyntask
					talverelTask.execute();
				}

			}
		}
		else
		{
			// The same single-run rule applies to the demo task.
			if (talverelDemoTask.getStatus() != AsyncTask.Status.RUNNING)
			{
				talverelDemoTask = new TalverelDemoTask(); // creating new demo asyntask
				talverelDemoTask.execute();
			}

		}
	}
	/******************************************************
	 * This method clears all the arraylist , which holds 
	 * sever data at global level i.e. zonesList,
	 * devicesList, deviceModulesList, 
	 * macrosList, moduleCommandGroupsList, 
	 * deviceLinksList, macrolinksList
	 ******************************************************/

	public void clearAllGlobalLists()
	{
		// Each list is cleared in place, so anything holding a reference sees it empty.
		// adapterList is not touched.
		if (this.zonesList != null)
		{
			this.zonesList.clear();
		}
		if (this.deviceModulesList != null)
		{
			this.deviceModulesList.clear();
		}
		if (this.moduleCommandGroupsList != null)
		{
			this.moduleCommandGroupsList.clear();
		}
		if (this.devicesList != null)
		{
			this.devicesList.clear();
		}
		if (this.macrosList != null)
		{
			this.macrosList.clear();
		}
		
		if (this.devicesLinksList != null)
		{
			this.devicesLinksList.clear();
		}
		if (this.macrosLinksList != null)
		{
			this.macrosLinksList.clear();
		}

	}


	/******************************************************
	 * Class for loading the demo version
	 ******************************************************/
	public class TalverelDemoTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			// The dialog is non-cancelable, so the user cannot dismiss it while the assets are
			// being loaded.
			super.onPreExecute();
			String LoadingDemoVersion = getString(R.string.loading_demo_version);
			MainActivityTablet.this.pd.setCancelable(false);
			MainActivityTablet.this.pd.setMessage(LoadingDemoVersion);
			if (MainActivityTablet.this.pd != null && !MainActivityTablet.this.pd.isShowing())
			{
				MainActivityTablet.this.pd.show();
			}

		}

		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// The zone menu is built anew for the loaded data, in place of the one shown so far.
			homeFragmentTablet = new HomeFragmentTablet();
			ft = fragmentManager.beginTransaction();
			ft.replace(R.id.homeMenu, homeFragmentTablet);
			ft.commit();
			// Setting the adapter again makes the pager rebuild its pages against the newly loaded
			// data.
			MainActivityTablet.this.pager.setAdapter(MainActivityTablet.this.pagerAdapter);
			String zoneName = null;
			String zoneDefault = getString(R.string.zone_default);
			try
			{
				// A saved zone is used only when the initial zone is not the default and either
				// last-zone mode is off or a last zone is stored. Otherwise the first sorted demo
				// zone is shown.
				if (!AppSettings.getInitialZone(MainActivityTablet.this.context).equals(zoneDefault) && (!AppSettings.getIsLastZoneSelected(MainActivityTablet.this.context) || AppSettings.getLastZone(MainActivityTablet.this.context) != null))
				{
					// In last-zone mode the stored last zone is used unless it equals the default.
					// In that case zoneName stays null and is passed to getDemoZone as null. With
					// last-zone mode off, the initial zone is used.
					if (AppSettings.getIsLastZoneSelected(MainActivityTablet.this.context))
					{
						if (!AppSettings.getLastZone(MainActivityTablet.this.context).equals(zoneDefault))
						{
							zoneName = AppSettings.getLastZone(context);
						}
					}
					else
					{
						zoneName = AppSettings.getInitialZone(MainActivityTablet.this.context);
					}

					Zone zone = new Zone();
					zone = MainActivityTablet.this.application.getDbConnector().getDemoZone(zoneName);
					ArrayList<DetailsListItem> detailsList = new ArrayList<DetailsListItem>();
					detailsList = MainActivityTablet.this.application.getDbConnector().getAllDemoDetailsListItems(zone);
					CustomViewPager pager = MainActivityTablet.this.getPager();
					// Details is page 0, so the pager is moved there before the zone is given to
					// it.
					pager.setCurrentItem(0);
					if (pager.getAdapter() instanceof HomeFragmentTabletPagerAdapter)
					{
						DetailsFragmentTablet detailsFragmentTablet = (DetailsFragmentTablet) ((HomeFragmentTabletPagerAdapter) pager.getAdapter()).getItem(0);
						detailsFragmentTablet.setData(zone, detailsList);
					}
				}
				else
				{
					// Headers come back sorted, and the first one is shown.
					ArrayList<Zone> zoneList = new ArrayList<Zone>();
					zoneList = MainActivityTablet.this.application.getDbConnector().getAllDemoZoneHeadersSorted();
					Zone zone = zoneList.get(0);
					ArrayList<DetailsListItem> detailsList = new ArrayList<DetailsListItem>();
					detailsList = MainActivityTablet.this.application.getDbConnector().getAllDemoDetailsListItems(zone);
					MainActivityTablet.this.pager.setCurrentItem(0);
					if (MainActivityTablet.this.pager.getAdapter() instanceof HomeFragmentTabletPagerAdapter)
					{
						DetailsFragmentTablet detailsFragmentTablet = (DetailsFragmentTablet) ((HomeFragmentTabletPagerAdapter) MainActivityTablet.this.pager.getAdapter()).getItem(0);
						detailsFragmentTablet.setData(zone, detailsList);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The progress dialog goes, also when the zone could not be shown.
				if (MainActivityTablet.this.pd != null && MainActivityTablet.this.pd.isShowing())
				{
					MainActivityTablet.this.pd.dismiss();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Parsers

			ZonesXMLParser zonesXMLParser = new ZonesXMLParser();
			// Each list is assigned before parsing. If a parse throws midway, the lists not yet
			// parsed stay empty rather than null.
			zonesList = new ArrayList<Zone>();
			DeviceModulesXMLParser deviceModulesXMLParser = new DeviceModulesXMLParser();
			deviceModulesList = new ArrayList<DeviceModule>();
			DevicesXMLParser devicesXmlParser = new DevicesXMLParser();
			devicesList = new ArrayList<Device>();
			MacrosXMLParser macrosXMLParser = new MacrosXMLParser();
			macrosList = new ArrayList<Macro>();
			DeviceLinksXMLParser deviceLinksXMLParser = new DeviceLinksXMLParser();
			devicesLinksList = new ArrayList<DeviceLink>();
			MacroLinksXMLParser macroLinksXMLParser = new MacroLinksXMLParser();
			macrosLinksList = new ArrayList<MacroLink>();
			try
			{
				application = (TalverelApplication) getApplication();
				// The six assets are parsed in order. Any exception stops the remaining parses and
				// skips every database insert below, because the inserts come after all the
				// parses.
				zonesList = zonesXMLParser.parse(assetManager.open("Zones.xml"));
				deviceModulesList = deviceModulesXMLParser.parse(assetManager.open("DeviceModules.xml"));
				devicesList = devicesXmlParser.parse(assetManager.open("Devices.xml"));
				macrosList = macrosXMLParser.parse(assetManager.open("Macros.xml"));
				devicesLinksList = deviceLinksXMLParser.parse(assetManager.open("DeviceLinks.xml"));
				macrosLinksList = macroLinksXMLParser.parse(assetManager.open("MacroLinks.xml"));
				if (zonesList != null)
				{
					application.getDbConnector().addDemoZones(zonesList);
				}
				if (deviceModulesList != null)
				{
					application.getDbConnector().addDemoDeviceModules(deviceModulesList);
				}
				if (devicesList != null)
				{
					application.getDbConnector().addDemoDevices(devicesList);
				}
				if (macrosList != null)
				{
					application.getDbConnector().addDemoMacros(macrosList);
				}
				if (devicesLinksList != null)
				{
					application.getDbConnector().addDemoDeviceLinks(devicesLinksList);
				}
				if (macrosLinksList != null)
				{
					application.getDbConnector().addDemoMacroLinks(macrosLinksList);
				}


				// Runs only after all inserts succeed, because an earlier exception jumps to the
				// catch.
				application.getDbConnector().copyToSDCard();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

	}

	/******************************************************
	 * Class for loading the data from the server
	 ******************************************************/
	public class TalverelTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Each server load starts from an empty database, so old rows are not mixed with fresh
			// ones.
			MainActivityTablet.this.application.getDbConnector().flushDB();
			MainActivityTablet.this.application.isAsyncTaskRunning = true;
			// Each endpoint is the http scheme, the saved domain and port, then a fixed API path.
			// They are rebuilt each run, so changed settings take effect on the next load.
			zones_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context) + "/mControl/api/zones";
			devices_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context) + "/mControl/api/devices";
			macros_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context) + "/mControl/api/macros";
			devices_links_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context) + "/mControl/api/links/devices";
			macros_links_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context) + "/mControl/api/links/macros";
			devices_modules_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context) + "/mControl/api/device_modules";
			modules_command_groups_url = "http://" + AppSettings.getDomain(context) + ":" + AppSettings.getPort(context) + "/mControl/api/module_commands_groups";

			String connectingServer = getString(R.string.connecting_server);
			MainActivityTablet.this.pd.setCancelable(false);
			MainActivityTablet.this.pd.setMessage(connectingServer);
			if (MainActivityTablet.this.pd != null && !MainActivityTablet.this.pd.isShowing())
			{
				MainActivityTablet.this.pd.show();
			}

			try
			{
				final DetailsFragmentTablet detailsFragmentTablet;
				if (MainActivityTablet.this.pager.getAdapter() instanceof HomeFragmentTabletPagerAdapter)
				{
					detailsFragmentTablet = (DetailsFragmentTablet) ((HomeFragmentTabletPagerAdapter) MainActivityTablet.this.pager.getAdapter()).getItem(0); //0 is position of details fragment in page

					if (!AppSettings.isDemoModeOn(context))
					{
						// The runnable re-posts itself on the main thread until the details
						// fragment reports it is created, then sets network button state 0 and
						// stops. That state changes to 1 after a successful load and to 2 on a
						// connection error.
						final Handler handler = new Handler();
						Runnable networkButtonRunnable = new Runnable()
						{
							public void run()
							{
								if (isDetailsFragmentCreated)
								{
									detailsFragmentTablet.setNetworkButton(0);
									Log.d("MainActivity", "---------->>> isDetailsFragmentCreated = true");
									handler.removeCallbacks(this);
								}
								else
								{
									handler.post(this);
									Log.d("MainActivity", "---------->>> isDetailsFragmentCreated = false");
								}

							}
						};
						handler.post(networkButtonRunnable);
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (!AppSettings.DEBUG)
			{
				// Logged before the background work starts, so each attempt is counted even if it
				// fails.
				String contentLog = "StateManager: loadAllStates: Load attempt " + ++load_attempt;
				application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(), contentLog);
			}
		}

		private void afterDbThreadCompleted()
		{
			// Things to do after db thread is complete
			try
			{

				// Re-setting the adapter rebuilds the pages so they read the freshly loaded
				// database.
				pager.setAdapter(pagerAdapter);
				// The zone menu is built anew for the loaded data, in place of the one shown so far.
				homeFragmentTablet = new HomeFragmentTablet();
				ft = fragmentManager.beginTransaction();
				ft.replace(R.id.homeMenu, homeFragmentTablet);
				ft.commit();
				// From here on, database changes refresh the visible page through changeListener.
				application.getDbConnector().setDBChangeListener(changeListener);
				if (pd.isShowing())
				{
					pd.dismiss();
				}
				String zoneDefault = getString(R.string.zone_default);
                // Skipped when doInBackground recorded a connection error. In that case
                // onProgressUpdate has already shown the error dialog.
                if (loadResult == 3)
                {
                	// StringUtils.equals accepts null, so an unset initial or last zone does not
                	// throw here.
                	if (!StringUtils.equals(AppSettings.getInitialZone(context), zoneDefault))
					{
	                	String zoneName = null;
	                	// Same rule as the demo load. The last zone is used unless it equals the
	                	// default, in which case zoneName stays null; with last-zone mode off, the
	                	// initial zone is used.
	                	if (AppSettings.getIsLastZoneSelected(context))
						{
							if (!StringUtils.equals(AppSettings.getLastZone(context), zoneDefault))
								zoneName = AppSettings.getLastZone(context);
						}
						else
						{
		                	zoneName = AppSettings.getInitialZone(context);
						}
	                	Zone zone= new Zone();
	    	            zone = application.getDbConnector().getZone(zoneName);
	    	            ArrayList<DetailsListItem> detailsList=new ArrayList<DetailsListItem>();
	    	            detailsList = application.getDbConnector().getAllDetailsListItems(zone);	    	            
	    	            CustomViewPager pager=getPager();
	    	            pager.setCurrentItem(0);    	            
	    	            if(pager.getAdapter() instanceof HomeFragmentTabletPagerAdapter)
	    	            {	    	            	
	    	            	DetailsFragmentTablet detailsFragmentTablet=(DetailsFragmentTablet) ((HomeFragmentTabletPagerAdapter)pager.getAdapter()).getItem(0);
	    	            	detailsFragmentTablet.setData(zone, detailsList); 	    	            	
	    	            	if(!AppSettings.isDemoModeOn(context)){
	    					   detailsFragmentTablet.setNetworkButton(1);    					   
	    					}
	    	            }
	    	            
					}
                	else
                	{
						ArrayList<Zone> zoneList=new ArrayList<Zone>();
						// Retrieve the zone data
						zoneList = application.getDbConnector().getAllZoneHeadersSorted();
						// When the server returned no zones, the details page is left unchanged.
						if(!zoneList.isEmpty())
						{
							Zone zone = zoneList.get(0); //select the first zone
							ArrayList<DetailsListItem> detailsList=new ArrayList<DetailsListItem>();
						    detailsList = application.getDbConnector().getAllDetailsListItems(zone);	    	            
						    pager.setCurrentItem(0);
			    	        if(pager.getAdapter() instanceof HomeFragmentTabletPagerAdapter)
				    	    {	    	            	
				    	       	DetailsFragmentTablet detailsFragmentTablet=(DetailsFragmentTablet) ((HomeFragmentTabletPagerAdapter)pager.getAdapter()).getItem(0);
				    	       	detailsFragmentTablet.setData(zone, detailsList);
				    	       	if(!AppSettings.isDemoModeOn(context)){
				    	        	detailsFragmentTablet.setNetworkButton(1);				    	        	
				    			}
				    	    }
		            	}
					}
                }
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// A terminated thread cannot be restarted, so it is replaced. startIfNotStarted then
			// starts it only when it is not already running.
			if(messageQueueRefreshThread != null && messageQueueRefreshThread.getState() == Thread.State.TERMINATED)
				messageQueueRefreshThread = new MessageQueueRefreshThread(context);
			if(messageQueueRefreshThread != null)
			messageQueueRefreshThread.startIfNotStarted();
			// From now on, onResume may replace a stopped queue thread.
			skipMSQThread = false;
							
			try
			{		
			    if (!AppSettings.DEBUG)
				{
					String contentLogApp = "mControl data loaded, ready to use";
					
					com.torrirel.logger.Logger.sendEvent(AppSettings.logAppName,AppSettings.logAppVersion,AppSettings.getUniqueDeviceId(context), "On App start", contentLogApp);
					application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(), contentLogApp);
					String contentLog = "Usage Tracker: Global tracker initialized.";
					application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(), contentLog);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			
		}

		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, which the fragment and view work in
			// afterDbThreadCompleted requires.
			afterDbThreadCompleted();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			json = new ParseJSON();
			// Reset at the start of every run, so an error from an earlier load does not carry
			// over.
			loadResult = 3;
			try
			{
				application = (TalverelApplication) getApplication();
				try {
					// With authentication on, a login request is sent first. The session flag is
					// cleared before it, and the credentials are URL-encoded with Uri.encode. A
					// failed login is caught here, so the data requests below still run.
					if(AppSettings.isAuthenticationOn(context)) {
                        // Reset the Session Valid flag
						AppSettings.setSessionValid(context, false);
						// Login credentials
						LoginCredentials loginCredentials = new LoginCredentials();
	                    loginCredentials.setUsername(AppSettings.getUserName(context));
	                    loginCredentials.setPassword(AppSettings.getPassword(context));
	                    
	                    String loginUrl = "http://" + AppSettings.getDomain(context) + ":"
									+ AppSettings.getPort(context) + DeviceController.login +"?username="+Uri.encode(loginCredentials.getUsername()) +
									"&password="+Uri.encode(loginCredentials.getPassword());
				        application.getWebConnector().makeLoginRequest(loginUrl,null,2,5);                    
	                }
				} catch (Exception e) {
					e.printStackTrace();
				}				
					
				// Each endpoint is requested and its response parsed in this order. The first
				// exception stops the remaining requests.
				zonesList = json.parseJSONStreamZone(getWebConnector(context).makeRequest(zones_url, null,2,5)); // to get the list of zones
				devicesList = json.parseJSONStreamDevice(getWebConnector(context).makeRequest(devices_url, null,2,5)); // to get the list of devices
	            macrosList = json.parseJSONStreamMacros(getWebConnector(context).makeRequest(macros_url, null,2,5)); // to get the list of macros
				devicesLinksList = json.parseJSONStreamDeviceLink(getWebConnector(context).makeRequest(devices_links_url, null,2,5)); // to get the list of devicelinks
				macrosLinksList = json.parseJSONStreamMacroLink(getWebConnector(context).makeRequest(macros_links_url, null,2,5)); // to get the list of macrolinks
				deviceModulesList = json.parseJSONStreamDeviceModule(getWebConnector(context).makeRequest(devices_modules_url, null,2,5)); // to get the list of device modules
				// The response is read through WebConnector.read before parsing, unlike the
				// streams passed to the other parsers.
				moduleCommandGroupsList = json.parseModuleCommandGroups(getWebConnector(context).read(getWebConnector(context).makeRequest(modules_command_groups_url, null,2,5))); // to get the list of module command groups
				
				
				// Inserts start only after all seven requests have been parsed. A failure anywhere
				// above skips every insert and leaves the database as flushed in onPreExecute.
				if (zonesList != null)
				{					
					application.getDbConnector().addZones(zonesList, application);
				}
				if (devicesList != null)
				{					
					application.getDbConnector().addDevices(devicesList, application);
				}
				if (macrosList != null)
				{					
					application.getDbConnector().addMacros(macrosList, application);
				}
				
				if (devicesLinksList != null)
				{					
					application.getDbConnector().addDeviceLinks(devicesLinksList, application);
				}
				if (macrosLinksList != null)
				{					
					application.getDbConnector().addMacroLinks(macrosLinksList, application);
				}
				if(deviceModulesList != null)
				{
					application.getDbConnector().addDeviceModules(deviceModulesList, application);
				}
				
				if(moduleCommandGroupsList != null)
				{
					application.getDbConnector().addModuleCommandGroups(moduleCommandGroupsList, application);
				}
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace(); 
				loadResult = 0;
				// publishProgress runs onProgressUpdate on the UI thread, which shows the error
				// dialog while this method finishes.
				publishProgress();
			}
			catch (HttpHostConnectException e)
			{
				e.printStackTrace();
				loadResult = 1;
				publishProgress();

			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
				loadResult = 2;
				publishProgress();

			}

			catch (ConnectException e)
			{
				e.printStackTrace();
				loadResult = 1;
				publishProgress();
			}
			catch (Exception e)
			{
				// Other failures leave loadResult at 3 and show no dialog. afterDbThreadCompleted
				// therefore still tries to show a zone from whatever data was stored.
				AppSettings.setSessionValid(context, false);
				e.printStackTrace();
			}

			Log.d("", "||-- asyntask doin back ||");
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			try
			{
				// Reached only on a connection error. The session is marked invalid and the
				// network button is set to state 2 before the error dialog is chosen.
				AppSettings.setSessionValid(context, false);
				((DetailsFragmentTablet) pagerAdapter.getItem(0)).setNetworkButton(2);
				Log.d("", "||-- asyntask post exec ||");
				// handle errors here
				switch (loadResult)
				{
					case 0:
						String unknownHost = getString(R.string.unknown_host);
						String unknownHostMsg = getString(R.string.unknown_host_msg);
						showdialog(unknownHost, unknownHostMsg);
						break;

					case 1:
						showdialog(getString(R.string.mserver_down_title), getString(R.string.mserver_down_message));
						break;

					case 2:
						showdialog(getString(R.string.illegal_argument_title), getString(R.string.illegal_argument_message));
						break;

					default:
						break;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the application's shared connector, so every request uses that one connector.
	 */
	public WebConnector getWebConnector(Context context)
	{
		return application.getWebConnector();
	}

	/******************************************************
	 * Generic showdialog() for displaying the error messages
	 * @param - title 
	 * @param - message
	 ******************************************************/
	private void showdialog(String title, String message)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivityTablet.this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// Non-cancelable, so the dialog closes only through its OK button.
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/******************************************************
	 * onPause() gets called when the MainActivityTablet becomes 
	 * lower level activity
	 ******************************************************/
	@Override
	protected void onPause()
	{
		super.onPause();
		// Set before logging, so database refreshes stop even when the logging below throws.
		isPaused = true;
		try
		{
			if (!AppSettings.DEBUG)
			{
				//inserting into logs table
				//get current timestamp
				
				String contentLogApp = "mControl's suspended";
				
				com.torrirel.logger.Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion, AppSettings.getUniqueDeviceId(context), "On App start",contentLogApp);
				this.application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(), contentLogApp);
				String contentLog = "mControl went to background.";

				this.application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(), contentLog);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		try
		{
			if (messageQueueRefreshThread != null)
			{
				// The queue thread is stopped before the database is closed.
				this.messageQueueRefreshThread.stopMessageQueueRefreshThread();	
			}
			this.application.getDbConnector().closeDB();
		}
		catch (Exception e)
        {
			e.printStackTrace();
		}
	}

	public CustomViewPager getPager()
	{
		return pager;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_activity_tablet, menu);
		return true;
	}

	public void closeMenu()
	{
		// The menu slides left by its own width, from 0 to -width.
		RelativeLayout menu = (RelativeLayout) findViewById(R.id.homeMenu);
		int fromX = 0;
		int toX =  -menu.getWidth();
		TranslateAnimation slide = new TranslateAnimation(fromX, toX, 0, 0);

		slide.setAnimationListener( new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// A TranslateAnimation moves only the drawing, and the view returns to its place
				// when it ends, so the menu is hidden at the end to stay off screen.
				ViewGroup menu = (ViewGroup) findViewById(R.id.homeMenu);
				menu.setVisibility(View.INVISIBLE);

			}
		});

		slide.setRepeatCount(0);
		slide.setDuration(mAnimationDuration);
		menu.startAnimation(slide);
	}

	public void openMenu()
	{
		RelativeLayout menu = (RelativeLayout) findViewById(R.id.homeMenu);
		int fromX = -menu.getWidth();
		int toX = 0;

		TranslateAnimation slide = new TranslateAnimation(fromX, toX, 0, 0);

		slide.setAnimationListener( new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				// The menu is made visible as the slide starts, so it can be seen moving in from
				// -width to 0.
				ViewGroup menu = (ViewGroup) findViewById(R.id.homeMenu);
				menu.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				ViewGroup menu = (ViewGroup) findViewById(R.id.homeMenu);
				menu.setVisibility(View.VISIBLE);
			}
		});

		slide.setRepeatCount(0);
		slide.setDuration(mAnimationDuration);
		menu.startAnimation(slide);
	}

	/**
	 * The flag flips as soon as the animation starts, not when it ends. Example: when the menu is
	 * open, closeMenu runs and the flag becomes false at once.
	 */
	public void toggleMenu()
	{
		if (isMenuInLayout)
		{
			closeMenu();
		}
		else
		{
			openMenu();

		}
		isMenuInLayout = !isMenuInLayout;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Rotations update the layout in place through handleOrientation.
		handleOrientation(newConfig);		
	}

	public HomeFragmentTabletPagerAdapter getHomeFragmentTabletPagerAdapter()
	{
		return pagerAdapter;

	}
	
	/******************************************************
	 * getSettingsFragmentPager() returns the settings pager
	 * used for settings fragment
	 * @return  CustomViewPager
	 ******************************************************/
	
	
	public CustomViewPager getSettingsFragmentPager()
	{
		// The settings pager belongs to the details page at position 0. It is fetched on each call
		// and cached in settingsPagerTablet.
		DetailsFragmentTablet detailsFragmentTablet=(DetailsFragmentTablet) ((HomeFragmentTabletPagerAdapter)this.pager.getAdapter()).getItem(0);
	   	settingsPagerTablet = detailsFragmentTablet.getSettingsPagerTablet();	   	
	   	return settingsPagerTablet;
	}

	private void handleOrientation(Configuration newConfig) 
	{
		try
		{

			// In landscape the menu is docked. The content gets a left margin of the V250dip
			// dimension, so the menu sits beside it, and the browse button is hidden because the
			// menu is always shown.
			if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				isLandScape = true;
				isMenuInLayout = true;
				RelativeLayout.LayoutParams params =
						new RelativeLayout.LayoutParams( 
								RelativeLayout.LayoutParams.MATCH_PARENT, 
								RelativeLayout.LayoutParams.MATCH_PARENT);

				int left = (int) getResources().getDimension(R.dimen.V250dip);
				params.setMargins( left, 0, 0, 0 );
				customRelativeLayout.setLayoutParams(params);
				homeMenu.setVisibility(View.VISIBLE);
				DetailsFragmentTablet detailsFragmentTablet=(DetailsFragmentTablet)pagerAdapter.getItem(0);//0 is positon of details page in home fragment pager 
				detailsFragmentTablet.getBrowseButton().setVisibility(View.INVISIBLE);
			}
			else
			{
				//portrait
				isLandScape = false;
				isMenuInLayout = false;
				homeMenu.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params =
						new RelativeLayout.LayoutParams( 
								RelativeLayout.LayoutParams.MATCH_PARENT, 
								RelativeLayout.LayoutParams.MATCH_PARENT);

				params.setMargins( 0, 0, 0, 0 );
				customRelativeLayout.setLayoutParams(params);
				DetailsFragmentTablet detailsFragmentTablet=(DetailsFragmentTablet)pagerAdapter.getItem(0);//0 is positon of details page in home fragment pager 
				detailsFragmentTablet.getBrowseButton().setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void onConnect()
	{
		// The database is cleared first. In demo mode the demo task refills it.
		this.application.getDbConnector().flushDB();
		// asking whether to start demo mode or not, using shared preference
		if (!AppSettings.isDemoModeOn(this))
		{
			if (!this.application.isNetworkAvailable())
			{
				this.dialogShownFlag = true;
				this.application.showInternetOKDialog(getResources().getString(R.string.no_internet_connection), MainActivityTablet.this);
			}
			else
			{
				// Unlike handleAsyncTasks, a new task is started here without checking whether one
				// is still running.
				talverelTask = new TalverelTask(); // creating new asyntask
				talverelTask.execute();

			}
		}
		else
		{
			talverelDemoTask = new TalverelDemoTask(); // creating new demo asyntask
			talverelDemoTask.execute();
		}
		this.getPager().setCurrentItem(0, true);
		if (this.pager.getAdapter() instanceof HomeFragmentTabletPagerAdapter)
		{
			HomeFragmentTabletPagerAdapter pagerAdapter = (HomeFragmentTabletPagerAdapter) this.pager.getAdapter();
			DetailsFragmentTablet detailsFragmentTablet = (DetailsFragmentTablet) pagerAdapter.getItem(0);// 0 is page position for details fragment
			if (detailsFragmentTablet != null)
			{
				// The details page is cleared only for server loads, matching handleAsyncTasks.
				if (!AppSettings.isDemoModeOn(this.context))
				{
					detailsFragmentTablet.clearData();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		String returnedValue = null;
		// Stays 0 when the result has no extras or no device id.
		int deviceid = 0;
		try
		{
			if (data != null)
			{
				bundle = data.getExtras();
			}
			if (bundle != null)
			{
				returnedValue = bundle.getString("returnedValue");
				deviceid = bundle.getInt("deviceid");
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// A result without data sends no camera request.
		if (data == null) return; // Cancel on the selection screen returns no data: nothing to send

		switch (requestCode) {
		case PRESET:
			if (this.deviceController.isNetworkAvailable())
			{
				this.deviceController.sendCameraSwitchRequest(deviceid, "MovePreset", returnedValue);
			}
			Log.d("onActivityResult", "--------------" + returnedValue);
			break;

		case RECORD:

			if (this.deviceController.isNetworkAvailable())
			{
				// The record argument is "15", a bar, then the returned value. For a returned
				// value x it becomes 15|x.
				this.deviceController.sendCameraSwitchRequest(deviceid, "Record", "15" + '|' + returnedValue);
			}
			Log.d("onActivityResult", "--------------" + returnedValue);
			break;
		default:
			break;
		}
	}


	@Override
	public void onBackPressed()
	{
		switch (homePagerPosition)
		{
			// On the details page, Back asks for confirmation before finishing the activity.
			case 0:
				DialogInterface.OnClickListener okBtnClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						MainActivityTablet.this.finish();
					}
				};
				DialogInterface.OnClickListener cancelBtnClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Do nothing
					}
				};
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage(this.getResources().getString(R.string.message_app_exit));
				alertDialog.setButton(this.getResources().getString(R.string.ok_button_text), okBtnClickListener);
				alertDialog.setButton2(this.getResources().getString(R.string.cancel_button_text), cancelBtnClickListener);
				alertDialog.show();
				break;

			// On the controls page, Back returns to the details page.
			case 1:
				this.getPager().setCurrentItem(0);
				break;

			case 2:
				// On the device page, Back reuses the back button's own click handling.
				this.findViewById(R.id.backDeviceButton).performClick();
				break;

			default:
				break;
		}
	}

    public void showDuplicatePortDialog()
    {
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivityTablet.this).create();
        // Non-cancelable, so the dialog closes only through OK.
        alertDialog.setMessage("Duplicate address.");
        alertDialog.setCancelable(false);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
	public void startAsyncTask ()
	{
		 // Starts a server load at once, with no check on whether one is already running.
		 talverelTask = new TalverelTask () ;
		 talverelTask.execute();
	}
	 
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	     super.onSaveInstanceState(outState);
	}

	 @Override
	 protected void onRestoreInstanceState(Bundle savedInstanceState)
	 {
	     super.onRestoreInstanceState(savedInstanceState);
	 }

}
