/*
 * Lists the devices and macros of one zone and hands a tapped entry to the controls page. setData
 * stores the zone and the list and builds the adapter, and refreshData reloads that same list from
 * the database for the stored zone. onItemClick moves the main pager to page 2 and passes the
 * entry to the ControlsFragment there. The back button returns the pager to page 0.
 * onActivityCreated must run before setData, because setData uses the views it looks up.
 */
package com.talroRio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talroRio.AppSettings;
import com.talroRio.Fragments.adapters.DetailsListAdapter;
import com.talroRio.Fragments.adapters.HomeFragmentPagerAdapter;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.database.Zone;
import com.torrirel.logger.Logger;
import com.torrirel.util.CustomViewPager;
import com.torrirel.util.Utils;

import java.util.ArrayList;

/**
 * Holds the list of devices and macros of one zone and refreshes it from
 * the database.
 */
public class DetailsFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	PhoneActivity activity;
	Context context;
	ListView listView;
	Button button;
	TextView textView;
	DetailsListAdapter detailsListFragmentAdapter;
	ArrayList<DetailsListItem> detailsList;
	View parentView;
	String zoneName;
	Zone zone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(
				R.layout.details_fragment_layout, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (PhoneActivity) getActivity();
		context = activity.getApplicationContext();
		// The screen-load event is sent only in non-debug builds.
		if (!AppSettings.DEBUG) {
			String message = "Loading Zones Details screen";
			Logger.sendEvent(AppSettings.logAppName, AppSettings.logAppVersion,
					AppSettings.getUniqueDeviceId(context),
					"Zone Details Fragment", message);
	
		}
		button = (Button) parentView.findViewById(R.id.backButton);
		textView = (TextView) parentView.findViewById(R.id.zoneDetailsHeader);
		listView = (ListView) parentView.findViewById(R.id.detailsList);
		button.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Keeps the zone so refreshData can query it again. It also keeps the list object, so later
	 * refreshes and clears act on that same object.
	 */
	public void setData(Zone zone, ArrayList<DetailsListItem> detailsList) {
		try {
			this.zone = zone;
			this.detailsList = detailsList;
			zoneName = zone.getZoneName();
			textView.setText(zone.getZoneName());
			detailsListFragmentAdapter = new DetailsListAdapter(activity,
					detailsList, zone.getZoneName());
			if (detailsListFragmentAdapter != null) {
				listView.setAdapter(detailsListFragmentAdapter);
				listView.requestLayout();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearData() {
		// activity is set in onActivityCreated, so nothing happens before then. The list must
		// already have been given through setData.
		if (activity != null) {
			detailsList.clear();
			if (detailsListFragmentAdapter != null)
				detailsListFragmentAdapter.notifyDataSetChanged();
		}
	}

	public void refreshData() {
		try {
			ArrayList<DetailsListItem> detailsListTemp = new ArrayList<DetailsListItem>();
			// The list from setData is emptied and refilled in place rather than replaced, so it
			// stays the same object that was handed to the adapter.
			detailsList.clear();
			// If this query throws, the list has already been cleared and stays empty until the
			// next refresh.
			detailsListTemp = activity.application.getDbConnector()
					.getAllDetailsListItems(zone);
			// Adding at index i to an emptied list appends in order, so the rows follow the
			// query's order.
			for (int i = 0; i < detailsListTemp.size(); i++)
				detailsList.add(i, detailsListTemp.get(i));

			if (detailsListFragmentAdapter != null)
				detailsListFragmentAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			DetailsListItem detailsListItem = (DetailsListItem) listView
					.getItemAtPosition(position);
			// flags 0 and 2 are dummy entries; devices (flag 1) of module UNKNOWN have no controls
			if (!detailsListItem.isDummyDevice()
					&& !detailsListItem.isDummyMacro()
					&& detailsListItem.getFlag() != 0
					&& detailsListItem.getFlag() != 2
					&& (Utils.isEmpty(detailsListItem.getModule()) || !detailsListItem
							.getModule().equalsIgnoreCase("UNKNOWN") || detailsListItem
							.getFlag() != 1)) {
				// Page 2 of the main pager is the controls page. The adapter type is checked
				// before getItem(2) is cast to ControlsFragment.
				CustomViewPager pager = activity.getPager();
				pager.setCurrentItem(2);
				if (pager.getAdapter() instanceof HomeFragmentPagerAdapter) {
					ControlsFragment controlsFragment = (ControlsFragment) ((HomeFragmentPagerAdapter) pager
							.getAdapter()).getItem(2);
					controlsFragment.setData(detailsListItem, zoneName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			activity.getPager().setCurrentItem(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
