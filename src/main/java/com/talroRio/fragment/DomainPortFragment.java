/*
 * Lets the user pick one of the saved server entries (domain, port, authentication, credentials)
 * kept as a JSON array in AppSettings, or open one for editing. setData parses that JSON, finds
 * the flagged entry and shows the list with it marked. Outside edit mode, a tap writes the entry's
 * settings, rewrites the JSON so only that entry is flagged, and rebuilds the list from it. In
 * edit mode, a tap opens page 3 of the settings pager instead. Edit and Done switch isEditModeOn
 * and the header, and Back returns to page 0 showing the selected entry.
 */
package com.talroRio.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talroRio.AppSettings;
import com.talroRio.Fragments.adapters.DomainPortAuthListAdapter;
import com.talroRio.Fragments.adapters.SettingsFragmentPagerAdapter;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.controllayouts.CommonMethods;
import com.talroRio.jsonParser.ParseJSON;
import com.talroRio.structures.DomainPortAuth;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DomainPortFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	View parentView;
	PhoneActivity activity;
	Context context;
	ListView listView;
	private DomainPortAuth domainPort;
	ArrayList<DomainPortAuth> domainPortAuthList;
	DomainPortAuthListAdapter domainPortAuthListAdapter;
	Button backButton, edit, done;
	/**
	 * Decides whether a tap selects or edits an entry. The Edit, Done and Back buttons set it.
	 */
	public boolean isEditModeOn = false;
	boolean isSameDomainPort = false;
	TextView domainNameHeader;
	/**
	 * Index of the flagged entry, or 0 when none is flagged. It is passed to the adapter and to
	 * the edit page.
	 */
	int selectedDomainIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.domain_port_fragment_layout,
				null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			listView = (ListView) parentView.findViewById(R.id.domainsPortsList);
			backButton = (Button) parentView.findViewById(R.id.backButton);
			backButton.setOnClickListener(this);
			domainNameHeader = (TextView) parentView.findViewById(R.id.domainNameHeader);
			done = (Button) parentView.findViewById(R.id.doneButton);
			done.setOnClickListener(this);
			edit = (Button) parentView.findViewById(R.id.editButton);
			edit.setOnClickListener(this);
			
			listView.setOnItemClickListener(this);
			
			// The views are looked up before activity is set, but all of them come from
			// parentView, which onCreateView has already inflated.
			activity = (PhoneActivity) getActivity();
			context = activity.getApplicationContext();
			domainNameHeader.setText(R.string.domainName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setData() {
		try {
			// Each call rebuilds the list and the adapter from the stored JSON, so changes written
			// by saveCredentials show up here.
			domainPortAuthList = new ParseJSON().parseDomainPortAuthList(AppSettings
					.getDPJSON(activity));
			centerHeader();
			selectedDomainIndex = getSelectedDomainIndex(domainPortAuthList);
			domainPortAuthListAdapter = new DomainPortAuthListAdapter(
					activity, domainPortAuthList, selectedDomainIndex);
			if (domainPortAuthListAdapter != null) {
				listView.setAdapter(domainPortAuthListAdapter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first flagged entry, so flags false, true, true give 1. With no flag, or with an
	 * empty list, the result is 0.
	 */
	private int getSelectedDomainIndex(
			ArrayList<DomainPortAuth> domainPortAuthList) {
		DomainPortAuth dPAuth;
		int selectedDomainIndex = 0;
		for (int i = 0; i < domainPortAuthList.size(); i++) {
			dPAuth = domainPortAuthList.get(i);
			if (dPAuth.isCredObjSelected()) {
				selectedDomainIndex = i;
				break;
			}

		}
		return selectedDomainIndex;
	}

	private void centerHeader() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		Paint p = new Paint();
		float textSize = getResources().getDimension(R.dimen.V13dip);
		p.setTextSize(textSize);
		// Header centering allows for the back button. Its width is the label measured at the
		// V13dip text size plus the V50dip dimension, each truncated to int, so 40.7 px and 75.9
		// px give 115.
		float textWidth = p.measureText(backButton.getText().toString());
		int backButtonWidth = (int) textWidth
				+ (int) getResources().getDimension(R.dimen.V50dip);
		// The screen width and that button width go to CommonMethods, which places the header
		// text.
		new CommonMethods().setTextToCenter(context, domainNameHeader,
				(String) domainNameHeader.getText(), width, backButtonWidth);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			if (isEditModeOn) {
				domainPort = (DomainPortAuth) listView
						.getItemAtPosition(position);
				// Reset on every tap, so an earlier match does not carry over.
				isSameDomainPort = false;
				// True only when the entry's domain and port equal the stored ones. Two nulls also
				// count as equal under StringUtils.equals.
				if (StringUtils.equals(domainPort.getDomainName(),
						AppSettings.getDomain(context))
						&& StringUtils.equals(
								domainPort.getPortNumber(),
								AppSettings.getPort(context)))
					isSameDomainPort = true;

				CustomViewPager pager = activity.getSettingsPager();
				pager.setCurrentItem(3);
				if (pager.getAdapter() instanceof SettingsFragmentPagerAdapter) {
					EditAuthenticationFragment editAuthenticationFragment = (EditAuthenticationFragment) ((SettingsFragmentPagerAdapter) pager
							.getAdapter()).getItem(3);
					// Passes the whole list, the tapped position, whether that entry is the server
					// now in use, and the selected index.
					editAuthenticationFragment.setData(domainPortAuthList,
							position, isSameDomainPort, selectedDomainIndex);
				}

			} else {
				domainPort = (DomainPortAuth) listView
						.getItemAtPosition(position);
				selectedDomainIndex = position;
				// Marks the row in the adapter at once; setData below rebuilds the list after
				// saving anyway.
				domainPortAuthListAdapter.setInitialDomainPort(position);
				domainPortAuthListAdapter.notifyDataSetChanged();
				AppSettings.setDomain(context,
						domainPort.getDomainName());
				AppSettings.setPort(context,
						domainPort.getPortNumber());
				AppSettings.setAuthenticationOn(context,
						domainPort.isAuthenticationOn());
				// saveCredentials must run before setData, because setData reparses the JSON that
				// saveCredentials rewrites with the new flag.
				saveCredentials(position);
				setData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reparses the stored JSON instead of using domainPortAuthList. It flags the entry at position
	 * true and every other entry false, and copies that entry's username and password into
	 * AppSettings. A position past the end of the array makes getJSONObject throw, and then
	 * nothing is written.
	 */
	private void saveCredentials(int position) {
		try {
			JSONArray jsonArray = new JSONArray(AppSettings
					.getDPJSON(activity));
			JSONObject jsonObject = null;

			jsonObject = jsonArray.getJSONObject(position);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = (JSONObject) jsonArray.get(i);
				if (i == position) {
					object.put("isCredObjSelected", true);
					AppSettings.setUserName(context,
							object.getString("username"));
					AppSettings.setPassword(context,
							object.getString("password"));

				} else {
					object.put("isCredObjSelected", false);
				}

			}
			if (jsonObject != null) {

				// The whole array is written back, and DPJSONSet is set to true.
				AppSettings.setDPJSON(context,
						jsonArray.toString());
				AppSettings.setDPJSONSet(context, true);

			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.backButton) {
			try {
				CustomViewPager pager = activity.getSettingsPager();
				pager.setCurrentItem(0);
				if (pager.getAdapter() instanceof SettingsFragmentPagerAdapter) {
					SettingsFragment settingsFragment  = (SettingsFragment) ((SettingsFragmentPagerAdapter) pager.getAdapter()).getItem(0);
					// The index is recomputed from the list's flags, not taken from the field. An
					// empty list makes get throw, which skips the edit-mode reset below.
					selectedDomainIndex = getSelectedDomainIndex(domainPortAuthList);
					domainPort = domainPortAuthList.get(selectedDomainIndex);
					settingsFragment.setServerValueText(domainPort);
				}
				isEditModeOn = false;
				done.performClick(); // the page leaves edit mode as Done leaves it

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (viewId == R.id.editButton) {
			edit.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
			domainNameHeader.setText(R.string.edit);
			// The header text has changed, so it is centered again for the new text width.
			centerHeader();
			isEditModeOn = true;
			// The rows are redrawn after the mode switch.
			domainPortAuthListAdapter.notifyDataSetChanged();

		} else if (viewId == R.id.doneButton) {
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			domainNameHeader.setText(R.string.domainName);
			centerHeader();
			isEditModeOn = false;
			domainPortAuthListAdapter.notifyDataSetChanged();
		}
	}
}
