/*
 * Shows the zone list in the home menu and opens a zone's details when it is tapped.
 * onActivityCreated loads the zones from the database, regrouped as headers each followed by their
 * children, using the demo or normal tables according to demo mode. A tap records the zone as the
 * last zone and loads its detail items from the matching table. It then moves the details pager to
 * page 0 and passes the data to DetailsFragmentTablet, closing the menu in portrait when the menu
 * is part of the layout.
 */
package com.talroRio.tablet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talroRio.AppSettings;
import com.talroRio.TalverelApplication;
import com.talroRio.Fragments.tablet.adapters.HomeFragmentTabletAdapter;
import com.talroRio.Fragments.tablet.adapters.HomeFragmentTabletPagerAdapter;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.database.Zone;
import com.talroRio.tablet.MainActivityTablet;
import com.torrirel.logger.Logger;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;

public class HomeFragmentTablet extends Fragment implements
		AdapterView.OnItemClickListener {
	Context context;
	String TAG = "HomeMenuFragment";
	View parentView;

	ListView listView;
	MainActivityTablet activity;
	public FragmentManager fragmentManager;
	public FragmentTransaction ft;
	public HomeFragmentTabletAdapter homeFragmentTabletAdapter;
	TalverelApplication application;
	ArrayList<Zone> zoneList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.home_menu_fragment_layout_tablet,
				null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivityTablet) getActivity();
		context = activity.getApplicationContext();
		// The usage event is sent only when AppSettings.DEBUG is false.
		if (!AppSettings.DEBUG) {
			Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion,
					AppSettings.getUniqueDeviceId(context), "Home Fragment",
					"Loading Zones screen");
		}
		listView = (ListView) parentView.findViewById(R.id.zonesList);
		listView.setOnItemClickListener(this);
		application = (TalverelApplication) context.getApplicationContext();
		try {
			zoneList = new ArrayList<Zone>();
			zoneList = application.getDbConnector().getAllZones();

			// The demo flag picks which table set supplies the headers and children.
			if (!AppSettings.isDemoModeOn(context)) {
				zoneList = sortedZoneList(zoneList);
			} else {
				zoneList = sortedDemoZoneList(zoneList);		
			}

			homeFragmentTabletAdapter = new HomeFragmentTabletAdapter(activity, zoneList);
			if (homeFragmentTabletAdapter != null) {
				listView.setAdapter(homeFragmentTabletAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Produces one flat list in which each header from getAllZoneHeadersSorted is followed by its
	 * sorted children. For example, headers A and B with children a1, a2 and b1 give A, a1, a2, B,
	 * b1.
	 */
	private ArrayList<Zone> sortedZoneList(ArrayList<Zone> databaseZonesList) {
		ArrayList<Zone> sortedTotalZonesList = new ArrayList<Zone>();
		ArrayList<Zone> sortedHeader = new ArrayList<Zone>();
		sortedHeader = application.getDbConnector().getAllZoneHeadersSorted();
		int sizeOfHeaderItems = sortedHeader.size();
		for (int i = 0; i < sizeOfHeaderItems; i++) {
			Zone header = new Zone();
			header = sortedHeader.get(i);
			sortedTotalZonesList.add(header);
			ArrayList<Zone> sortedChild = new ArrayList<Zone>();
			sortedChild = application.getDbConnector()
					.getAllZonesChildSorted(header);
			sortedTotalZonesList.addAll(sortedChild);

		}
		return sortedTotalZonesList;
	}

	/**
	 * Same grouping as sortedZoneList, but it reads headers and children from the demo-zone
	 * queries.
	 */
	private ArrayList<Zone> sortedDemoZoneList(ArrayList<Zone> databaseZonesList) {
		ArrayList<Zone> sortedTotalZonesList = new ArrayList<Zone>();
		ArrayList<Zone> sortedHeader = new ArrayList<Zone>();
		sortedHeader = application.getDbConnector()
				.getAllDemoZoneHeadersSorted();
		int sizeOfHeaderItems = sortedHeader.size();		
		for (int i = 0; i < sizeOfHeaderItems; i++) {
			Zone header = new Zone();
			header = sortedHeader.get(i);
			sortedTotalZonesList.add(header);
			ArrayList<Zone> sortedChild = new ArrayList<Zone>();
			sortedChild = application.getDbConnector()
					.getAllDemoZonesChildSorted(header);
			sortedTotalZonesList.addAll(sortedChild);
		}
		return sortedTotalZonesList;
	}
	
	/**
	 * Replaces the adapter with an empty one. It does nothing until onActivityCreated has set
	 * activity.
	 */
	public void clearData() {
		if (activity != null) {
			HomeFragmentTabletAdapter adapter = new HomeFragmentTabletAdapter(activity,
					new ArrayList<Zone>());
			listView.setAdapter(adapter);
		}
	}
	/**
	 * Returns null until onActivityCreated has loaded the zones.
	 */
	public ArrayList<Zone> getZoneList() {
		return zoneList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows are Zone objects too, so tapping a header also records it and loads its
		// details.
		Zone zone = (Zone) listView.getItemAtPosition(position);
		AppSettings.setLastZone(context, zone.getZoneName());
		ArrayList<DetailsListItem> detailsListItems = new ArrayList<DetailsListItem>();
		if (!AppSettings.isDemoModeOn(context)) {
			detailsListItems = application.getDbConnector()
					.getAllDetailsListItems(zone);
		} else {
			detailsListItems = application.getDbConnector()
					.getAllDemoDetailsListItems(zone);
		}		
		
		CustomViewPager detailsPager = activity.getPager();
		// The details pager is moved to page 0 before that page's fragment receives the zone and
		// its items.
		detailsPager.setCurrentItem(0);
		if (detailsPager.getAdapter() instanceof HomeFragmentTabletPagerAdapter) {
			HomeFragmentTabletPagerAdapter pagerAdapter = (HomeFragmentTabletPagerAdapter) detailsPager
					.getAdapter();
			DetailsFragmentTablet detailsFragment = (DetailsFragmentTablet) pagerAdapter.getItem(0);
			detailsFragment.setData(zone,detailsListItems);
		}
		
		// The menu is closed only in portrait, and only when it is part of the layout.
		if (activity.isMenuInLayout) {
			if (!activity.isLandScape) {
				activity.toggleMenu();
			}
		}

	}
}
