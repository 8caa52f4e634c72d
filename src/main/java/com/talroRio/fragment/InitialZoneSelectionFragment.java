/*
 * Lets the user choose the initial zone from a list. setData installs an adapter with the zones
 * and the last zone's name, and it uses activity and listView, so it must run after
 * onActivityCreated. Tapping a row saves that zone as the initial zone, marks it in the adapter,
 * records whether the saved name equals the last_zone string, and sends the name to the
 * SettingsFragment at settings pager index 0. The back button moves the settings pager back to
 * index 0.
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

import com.talroRio.AppSettings;
import com.talroRio.Fragments.adapters.InitialZoneListAdapter;
import com.talroRio.Fragments.adapters.SettingsFragmentPagerAdapter;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.Zone;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;

public class InitialZoneSelectionFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	ListView listView;
	Button backButton;
	Zone zone;
	PhoneActivity activity;
	Context context;
	InitialZoneListAdapter initialZoneListFragmentAdapter;
	ArrayList<Zone> zonesList;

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
		activity = (PhoneActivity) getActivity();
		context = activity.getApplicationContext();

	}

	public void setData(Zone lastZone, ArrayList<Zone> zonesList) {
		this.zonesList = zonesList;
		initialZoneListFragmentAdapter = new InitialZoneListAdapter(activity,
				zonesList, lastZone.getZoneName());
		if (null != initialZoneListFragmentAdapter) {
			listView.setAdapter(initialZoneListFragmentAdapter);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backButton) {
			try {
				CustomViewPager viewPager = activity.getSettingsPager();
				viewPager.setCurrentItem(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	View parentView;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		zone = (Zone) listView.getItemAtPosition(position);
		// IsLastZoneSelected becomes true only when the saved initial zone's name equals this
		// resource string.
		String lastZoneName = getString(R.string.last_zone);
		if (null != zone) {
			AppSettings.setInitialZone(context, zone.getZoneName());
		}

		initialZoneListFragmentAdapter.setInitialZone(zone.getZoneName());
		// Redraws the rows so the new selection marker shows.
		initialZoneListFragmentAdapter.notifyDataSetChanged();
		// Compares the value read back from settings, not the tapped zone directly.
		if (AppSettings.getInitialZone(context).equals(lastZoneName)) {
			AppSettings.setIsLastZoneSelected(context, true);

		} else
			AppSettings.setIsLastZoneSelected(context, false);

		CustomViewPager customViewPager = activity.getSettingsPager();
		// The SettingsFragment at index 0 is updated only when the pager uses a
		// SettingsFragmentPagerAdapter.
		if (customViewPager.getAdapter() instanceof SettingsFragmentPagerAdapter) {
			SettingsFragmentPagerAdapter settingsFragmentPagerAdapter = (SettingsFragmentPagerAdapter) customViewPager
					.getAdapter();
			SettingsFragment settingsFragment = (SettingsFragment) settingsFragmentPagerAdapter
					.getItem(0);
			if (null != zone)
				settingsFragment.setInitialZoneText(zone.getZoneName());
		}

	}
}
