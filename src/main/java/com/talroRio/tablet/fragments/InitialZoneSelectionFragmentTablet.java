/*
 * Lets the user choose which zone is shown at startup, or choose the last_zone option. setData
 * fills the list, and the adapter marks the zone currently named. A row tap stores the chosen zone
 * and moves the mark to it. Back saves the choice to AppSettings, returns the settings pager to
 * page 0 and shows the chosen name in SettingsFragmentTablet.
 */
package com.talroRio.tablet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.talroRio.AppSettings;
import com.talroRio.Fragments.tablet.adapters.InitialZoneListFragmentAdapterTablet;
import com.talroRio.Fragments.tablet.adapters.SettingsFragmentPagerAdapterTablet;
import com.talroRio.R;
import com.talroRio.database.Zone;
import com.talroRio.tablet.MainActivityTablet;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;

public class InitialZoneSelectionFragmentTablet extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	MainActivityTablet activity;
	View parentView;
	Button backButton;
	ListView listView;
	ArrayList<Zone> zonesList;
	Context context;
	InitialZoneListFragmentAdapterTablet initialZoneListFragmentAdapterTablet;
	/**
	 * Set only by a row tap; it stays null if the user leaves without picking a row.
	 */
	Zone zone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(
				R.layout.initial_zone_selection_fragment_layout, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) parentView.findViewById(R.id.zoneSettingList);
		backButton = (Button) parentView.findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		activity = (MainActivityTablet) getActivity();
		context = activity.getApplicationContext();
	}

	/**
	 * zone is used only for its name, which the adapter marks as the current choice; the zone
	 * field itself is not changed here.
	 */
	public void setData(Zone zone, ArrayList<Zone> zonesList) {
		this.zonesList = zonesList;
		initialZoneListFragmentAdapterTablet = new InitialZoneListFragmentAdapterTablet(
				activity, zonesList, zone.getZoneName());
		if (initialZoneListFragmentAdapterTablet != null) {
			listView.setAdapter(initialZoneListFragmentAdapterTablet);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			// lastZone is the label of the last_zone option. Storing it as the initial zone means
			// "reopen whichever zone was used last".
			String lastZone = getString(R.string.last_zone);
			try {
				if (zone != null) {
					AppSettings.setInitialZone(context, zone.getZoneName());
				}
				// A concrete zone such as "Kitchen" sets both the initial and the last zone to
				// "Kitchen" and clears the flag. Choosing the last_zone option sets the flag and
				// replaces the initial zone with the stored last zone.
				if (!AppSettings.getInitialZone(context).equals(lastZone)) {
					AppSettings.setLastZone(context,
							AppSettings.getInitialZone(context));
				}
				if (AppSettings.getInitialZone(context).equals(lastZone)) {
					AppSettings.setIsLastZoneSelected(context, true);
					AppSettings.setInitialZone(context,
							AppSettings.getLastZone(context));
				} else {
					AppSettings.setIsLastZoneSelected(context, false);
				}
				CustomViewPager viewPager = activity.getSettingsFragmentPager();
				viewPager.setCurrentItem(0);
				if (viewPager.getAdapter() instanceof SettingsFragmentPagerAdapterTablet) {
					SettingsFragmentTablet settingsFragment = (SettingsFragmentTablet) ((SettingsFragmentPagerAdapterTablet) viewPager
							.getAdapter()).getItem(0);
					if (zone != null) {
						settingsFragment.setInitialZoneText(zone.getZoneName());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		zone = (Zone) listView.getItemAtPosition(position);
		// The adapter's mark moves to the tapped zone, and the redraw shows it; nothing is saved
		// until back is pressed.
		initialZoneListFragmentAdapterTablet.setInitialZone(zone.getZoneName());
		initialZoneListFragmentAdapterTablet.notifyDataSetChanged();
	}

}
