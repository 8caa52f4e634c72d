/*
 * Shows the zone list on the home screen, loaded through the application's database connector and
 * ordered as headers each followed by their children, with separate demo queries when demo mode is
 * on. Tapping a zone records it as the last zone, fetches its detail items, moves the home pager
 * to index 1 and passes zone and items to DetailsFragment. networkStatus is set from outside
 * through setNetworkButton; it picks the network button's image and the message in the dialog that
 * button opens. clearData swaps in an empty adapter.
 */
package com.talroRio.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talroRio.AppSettings;
import com.talroRio.TalverelApplication;
import com.talroRio.Fragments.adapters.HomeFragmentPagerAdapter;
import com.talroRio.Fragments.adapters.HomeMenuListAdapter;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.controllayouts.CommonMethods;
import com.talroRio.database.DetailsListItem;
import com.talroRio.database.Zone;
import com.torrirel.logger.Logger;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	String TAG = "HomeMenuFragment";
	ListView listView;
	Context context;
	Zone zone;

	View parentView;
	public boolean isSettingShown = false;
	ArrayList<Zone> zoneList;
	HomeMenuListAdapter homeMenuFragmentAdapter;
	PhoneActivity activity;
	ArrayList<DetailsListItem> detailsList = new ArrayList<DetailsListItem>();
	public Button networkButton;
	int networkStatus;
	TalverelApplication application;

	public FragmentManager fragmentManager;
	public FragmentTransaction ft;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.home_menu_fragment_layout, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (PhoneActivity) getActivity();
		context = activity.getApplicationContext();
		// The load event is sent only when DEBUG is off.
		if (!AppSettings.DEBUG) {
			String message = "Loading Zones screen";
			Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion,
					AppSettings.getUniqueDeviceId(context), "Home Fragment",
					message);
		}
		activity.isHomeFragmentCreated = true;
		listView = (ListView) parentView.findViewById(R.id.zonesList);
		listView.setOnItemClickListener(this);
		networkButton = (Button) parentView.findViewById(R.id.networkButton);
		networkButton.setOnClickListener(this);
		// The cast requires the network button's direct parent to be a RelativeLayout.
		new CommonMethods().setTouchDelegate(
				(RelativeLayout) networkButton.getParent(), networkButton, 20,
				20, 10, 10);
		// In demo mode the button starts with the good-connection image; otherwise its image
		// changes only through setNetworkButton.
		if (AppSettings.isDemoModeOn(context))
			networkButton
					.setBackgroundResource(R.drawable.good_connection_2x);

		// Any failure here leaves the list without an adapter.
		try {
			application = (TalverelApplication) context
					.getApplicationContext();
			zoneList = new ArrayList<Zone>();
			zoneList = application.getDbConnector().getAllZones();
			if (!AppSettings.isDemoModeOn(context)) {
				zoneList = sortedZoneList(zoneList);
			} else {
				zoneList = sortedDemoZoneList(zoneList);
			}
			homeMenuFragmentAdapter = new HomeMenuListAdapter(activity, zoneList);
			if (null != homeMenuFragmentAdapter) {
				listView.setAdapter(homeMenuFragmentAdapter);
				listView.requestLayout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Builds the list as each sorted header followed by its sorted children
	private ArrayList<Zone> sortedZoneList(ArrayList<Zone> zoneList) {
		// Example: headers A and B, where A has children A1 and A2 and B has none, give A, A1, A2,
		// B.
		ArrayList<Zone> tempList = new ArrayList<Zone>();
		ArrayList<Zone> list = application.getDbConnector().getAllZoneHeadersSorted();

		int listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			Zone zone = list.get(i);
			tempList.add(zone);
			ArrayList<Zone> childZones = application.getDbConnector().getAllZonesChildSorted(zone);
			tempList.addAll(childZones);
		}
		return tempList;
	}

	private ArrayList<Zone> sortedDemoZoneList(ArrayList<Zone> zoneList) {
		ArrayList<Zone> tempList = new ArrayList<Zone>();
		ArrayList<Zone> list = application.getDbConnector().getAllDemoZoneHeadersSorted();

		int listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			Zone zone = list.get(i);
			tempList.add(zone);
			ArrayList<Zone> childZones = application.getDbConnector()
					.getAllDemoZonesChildSorted(zone);
			tempList.addAll(childZones);
		}
		return tempList;
	}

	public ArrayList<Zone> getZoneList() {
		return zoneList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow zoneList order, since the adapter was built from it.
		zone = (Zone) listView.getItemAtPosition(position);
		AppSettings.setLastZone(context, zone.getZoneName());
		if (!AppSettings.isDemoModeOn(context)) {
			detailsList = application.getDbConnector().getAllDetailsListItems(
					zone);
		} else {
			detailsList = application.getDbConnector()
					.getAllDemoDetailsListItems(zone);
		}

		CustomViewPager viewPager = activity.getPager();
		// The pager moves to index 1, and the DetailsFragment the adapter returns for that index
		// receives the zone and its items.
		viewPager.setCurrentItem(1);

		if (viewPager.getAdapter() instanceof HomeFragmentPagerAdapter) {
			HomeFragmentPagerAdapter pagerAdapter = (HomeFragmentPagerAdapter) viewPager
					.getAdapter();
			DetailsFragment detailsFragment = (DetailsFragment) pagerAdapter
					.getItem(1);
			detailsFragment.setData(zone, detailsList);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		try {
			if (id == R.id.networkButton) {
				// No action is needed: pressing an AlertDialog button already closes the dialog.
				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};
				DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reuses the activity's own click handling for its settings button.
						activity.onClick(activity
								.findViewById(R.id.SettingsButton));

					}
				};
				AlertDialog dialog = new AlertDialog.Builder(activity).create();
				dialog.setTitle(getResources()
						.getString(R.string.connection_status));
				String connectedTo = getString(R.string.connected_to);
				String connectingTo = getString(R.string.connecting_to);

				// Any status other than 0, 1 or 2 leaves the dialog without a message.
				if (networkStatus == 2) {
					dialog.setMessage("mServer is down" + "\n" + "http://"
							+ AppSettings.getDomain(context) + ":"
							+ AppSettings.getPort(context));
				}

				else if (networkStatus == 0) {
					dialog.setMessage(connectingTo + "\n" + "http://"
							+ AppSettings.getDomain(context) + ":"
							+ AppSettings.getPort(context));
				}

				else if (networkStatus == 1) {

					dialog.setMessage(connectedTo + "\n" + "http://"
							+ AppSettings.getDomain(context) + ":"
							+ AppSettings.getPort(context));
				}
				dialog.setButton(getResources().getString(R.string.settings),
						settingsListener);
				dialog.setButton2(
						getResources().getString(R.string.ok_button_text),
						okListener);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearData() {
		// activity and listView are both set in onActivityCreated, so this check also guards
		// against an unbound listView.
		if (activity != null) {
			HomeMenuListAdapter adapter = new HomeMenuListAdapter(activity,
					new ArrayList<Zone>());
			listView.setAdapter(adapter);
		}
	}

	// 0: connecting, 1: connected, 2: server down
	public void setNetworkButton(int status) {
		try {
			// Stored before any null check, so the dialog shows the latest status even if the
			// button is not bound yet.
			networkStatus = status;
			switch (status) {
			case 0:
				// networkButton is null until onActivityCreated runs, so early calls only record
				// the status.
				if (null != networkButton)
					networkButton
							.setBackgroundResource(R.drawable.connection_other_2x);
				break;

			case 1:
				if (null != networkButton)
					networkButton
							.setBackgroundResource(R.drawable.good_connection_2x);
				break;

			case 2:
				if (null != networkButton)
					networkButton
							.setBackgroundResource(R.drawable.bad_connection_2x);
				break;

			default:

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
