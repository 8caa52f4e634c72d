/*
 * Settings screen of the tablet UI: it shows the stored initial zone, the demo mode toggle and the
 * server domain:port, and handles clicks on them. Picking the zone or server row switches the
 * activity's settings pager to page 1 or 2 and hands data to the fragment shown there. The connect
 * button is passed on to a ConnectTaskInterface that the host sets through
 * setConnectTaskInterface. Other buttons open the support page in a browser or start an email that
 * carries the log file from the database connector.
 */
package com.talroRio.tablet.fragments;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talroRio.AppSettings;
import com.talroRio.ConnectTaskInterface;
import com.talroRio.Fragments.tablet.adapters.SettingsFragmentPagerAdapterTablet;
import com.talroRio.R;
import com.talroRio.database.Zone;
import com.talroRio.structures.DomainPortAuth;
import com.talroRio.tablet.MainActivityTablet;
import com.torrirel.logger.Logger;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;

public class SettingsFragmentTablet extends Fragment implements 
		View.OnClickListener {

	RelativeLayout initialZoneTab;
	RelativeLayout serverTab;

	TextView initialZoneName;
	TextView serverValue;
	
	Button connect;
	Button techsupport;
	Button emailLogs;

	ToggleButton demoModeToggle;
	ImageView imageButton;

	MainActivityTablet activity;
	Context context;
	private View parentView;

	ArrayList<Zone> zonesList;
	
	ConnectTaskInterface connectTaskInterface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.settings_fragment_layout, null);
		return parentView;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (MainActivityTablet) getActivity();
		context = activity.getApplicationContext();
		
		String zoneDefault = getString(R.string.zone_default);

		/* Send an event log when the settings screen is loaded */
        if(!AppSettings.DEBUG) {
            String logMessage = "Loading settings screen";
            Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion,
                    AppSettings.getUniqueDeviceId(context), "Settings Fragment", logMessage);
        }

		// Stores the default zone name the first time, so the label below never shows an unset
		// value.
		if (AppSettings.getInitialZone(context) == null) {
			AppSettings.setInitialZone(context, zoneDefault);
		}

		zonesList = new ArrayList<Zone>();

		initialZoneTab = (RelativeLayout) parentView
				.findViewById(R.id.initialZoneTab);
		connect = (Button) parentView.findViewById(R.id.connect);
		demoModeToggle = (ToggleButton) parentView
				.findViewById(R.id.toggleButton1);

		initialZoneName = (TextView) parentView.findViewById(R.id.initialZoneName);
		initialZoneName.setText(AppSettings.getInitialZone(context));

		// The toggle shows the stored demo flag; onClick writes it back when it is changed.
		if (AppSettings.isDemoModeOn(context)) {
			demoModeToggle.setChecked(true);
		} else {
			demoModeToggle.setChecked(false);
		}

		serverTab = (RelativeLayout) parentView.findViewById(R.id.serverTab);
		serverValue = (TextView) parentView.findViewById(R.id.server);

		if (context != null) {
			// Shows the server as domain:port, the same pair used to build request URLs.
			serverValue.setText(AppSettings.getDomain(context) + ":"
					+ AppSettings.getPort(context));
		}

		techsupport = (Button) parentView.findViewById(R.id.techsupport);
		emailLogs = (Button) parentView.findViewById(R.id.emailLogs);

		initialZoneTab.setOnClickListener(this);
		connect.setOnClickListener(this);
		demoModeToggle.setOnClickListener(this);
		techsupport.setOnClickListener(this);
		emailLogs.setOnClickListener(this);
		serverTab.setOnClickListener(this);
	}

	/**
	 * Makes an EditText take focus from keys and from touch; setEditTextEditableFalse turns both
	 * off.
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
	 * Lets another screen refresh the zone label after a new choice.
	 */
	public void setInitialZoneText(String initialZone) {
		initialZoneName.setText(initialZone);
	}

	/**
	 * Updates the server label from the domain and port value object.
	 */
	public void setServerValueText(DomainPortAuth domainPort) {
		serverValue.setText(domainPort.getDomainPortName());
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.initialZoneTab) {
			try {

				// Holds only the currently stored zone name; the selection fragment receives it
				// along with the choices.
				Zone zone = new Zone();
				zone.setZoneName(AppSettings.getInitialZone(context));

				ArrayList<Zone> tempZoneList = new ArrayList<Zone>();
				tempZoneList = activity.homeFragmentTablet.getZoneList();
				// clone returns Object, so the instanceof check comes before the unchecked cast to
				// ArrayList<Zone>.
				if (tempZoneList.clone() instanceof ArrayList<?>) {
					zonesList = (ArrayList<Zone>) tempZoneList.clone();
				}

				// / add the zone default to the list
				String zoneDefault = getString(R.string.zone_default);
				Zone defaultZone = new Zone();
				defaultZone.setZoneName(zoneDefault);
				// The two fixed entries go first. For example, home zones [A, B] become [default,
				// last zone, A, B].
				zonesList.add(0, defaultZone);
				
				
				// /add zone last zone
				String lastZone = getString(R.string.last_zone);
				Zone zoneLastZone = new Zone();
				zoneLastZone.setZoneName(lastZone);
				zonesList.add(1,zoneLastZone);	

				// / create copy of the data to be sent to the fragment

				CustomViewPager pager = activity.getSettingsFragmentPager();
				// The page is shown before its fragment gets the data.
				pager.setCurrentItem(1);

				if (pager.getAdapter() instanceof SettingsFragmentPagerAdapterTablet) {
					InitialZoneSelectionFragmentTablet initialZoneSelectionFragment = (InitialZoneSelectionFragmentTablet) ((SettingsFragmentPagerAdapterTablet) pager
							.getAdapter()).getItem(1);

					ArrayList<Zone> tempZoneList1 = new ArrayList<Zone>();
					// The selection fragment gets its own copy, so clearing zonesList below leaves
					// that copy intact.
					if (zonesList.clone() instanceof ArrayList<?>) {
						tempZoneList1 = (ArrayList<Zone>) zonesList.clone();
					}
					initialZoneSelectionFragment.setData(zone, tempZoneList1);

					// Reset list
					zonesList.clear();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.toggleButton1) {

			// The demo flag is saved as soon as the toggle is tapped.
			if (demoModeToggle.isChecked()) {
				AppSettings.writeDemoMode(context, true);
				
			} else {
				AppSettings.writeDemoMode(context, false);
				
			}
		} else if (id == R.id.techsupport) {
			String url = "http://www.vendor.example/support";
			// Opens the support page in whatever app handles ACTION_VIEW.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} 
		
		else if(id == R.id.emailLogs){
			
			
			launchEmail();
		}
		
		else if (id == R.id.serverTab) {
			try {

				CustomViewPager pager = activity.getSettingsFragmentPager();

				// /set the current item
				pager.setCurrentItem(2);

				if (pager.getAdapter() instanceof SettingsFragmentPagerAdapterTablet) {
					DomainPortFragmentTablet domainPortFragmentTablet = (DomainPortFragmentTablet) ((SettingsFragmentPagerAdapterTablet) pager
							.getAdapter()).getItem(2);
					domainPortFragmentTablet.setData();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		else if (id == R.id.connect) {				
			try {
				connectTaskInterface.onConnect();				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 
	 * @description method which creates the email
	 */
	private void launchEmail() {
		try {

			// Builds a send intent with a fixed recipient and subject, and a body listing the app
			// version, device maker, model and SDK level.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "support@vendor.example" });
			String emailText = "ExampleApp" + "\nVersion = 1.11.2812\n"+"\nName="+Build.MANUFACTURER+"" +"\nModel="+ Build.MODEL +"\nOS Version="+ Build.VERSION.SDK_INT; 

			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT , emailText);
			emailIntent
					.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"ExampleApp Log Files");

			
			// The database connector writes the logs to a file; its Uri is attached as the stream
			// extra, with a wildcard MIME type.
			Uri uri = activity.application.getDbConnector().createLogsFile();	
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			emailIntent.setType("*/*");
			startActivity(emailIntent);
			
			String logMessage = "";
			String path = uri.getPath();
			// The substring starts at the last "/", so the name used in the log message keeps its
			// leading slash.
			String fileName = path.substring(path.lastIndexOf("/"), path.length());
			
			/* Send an event log when the log file is attached to the email */
            if(!AppSettings.DEBUG) {
                logMessage = "Content of log directory: Attaching " + fileName + " to email";
                Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion,
                        AppSettings.getUniqueDeviceId(context), "Settings Fragment", logMessage);
                activity.application.getDbConnector().writeIntoLogsTable(activity.application.commonMethods.getCurrentTimestamp(), logMessage);
            }


		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Must be called before the connect button is pressed, since onClick passes the press straight
	 * to this interface.
	 */
	public void setConnectTaskInterface(ConnectTaskInterface connect)
	{
		this.connectTaskInterface = connect;
	}
}
