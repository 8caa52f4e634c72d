/*
 * Lists the saved server entries (domain, port, authentication, credentials) parsed from a JSON
 * string in AppSettings, and lets the user pick one or edit one. onActivityCreated wires the views
 * and listeners; setData must come after it, since it uses the header and the list view. Tapping
 * an entry outside edit mode makes it active: it writes its settings and credentials to
 * AppSettings, rewrites the isCredObjSelected flags in the stored JSON, and rebuilds the list. In
 * edit mode a tap moves the settings pager to page 3 and hands the list to
 * EditAuthenticationFragmentTablet. Back returns to page 0 and updates SettingsFragmentTablet's
 * server text.
 */
package com.talroRio.tablet.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talroRio.AppSettings;
import com.talroRio.Fragments.adapters.SettingsFragmentPagerAdapter;
import com.talroRio.Fragments.tablet.adapters.DomainPortListAdapterTablet;
import com.talroRio.Fragments.tablet.adapters.SettingsFragmentPagerAdapterTablet;
import com.talroRio.R;
import com.talroRio.controllayouts.CommonMethods;
import com.talroRio.jsonParser.ParseJSON;
import com.talroRio.structures.DomainPortAuth;
import com.talroRio.tablet.MainActivityTablet;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DomainPortFragmentTablet extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	View parentView;
	ListView listView;
	Button done;
	Button edit;
	Button backButton;
	TextView domainNameHeader;
	RelativeLayout header;
	
	MainActivityTablet activity;
	Context context;

	/**
	 * Set to the tapped entry on selection, or to the selected entry when Back is pressed.
	 */
	private DomainPortAuth domainPort;
	ArrayList<DomainPortAuth> domainPortAuthList; 
	/**
	 * Switches onItemClick between selecting and editing; Edit sets it, while Done and Back clear
	 * it.
	 */
	public boolean isEditModeOn = false;
	/**
	 * True when the tapped entry's domain and port both equal the active ones; passed on to the
	 * edit page.
	 */
	boolean isSameDomainPort = false;
	DomainPortListAdapterTablet domainPortListAdapterTablet;

	/**
	 * Position of the entry flagged isCredObjSelected, or 0 when no entry is flagged.
	 */
	int selectedDomainIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.domain_port_fragment_layout, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			header  = (RelativeLayout) parentView.findViewById(R.id.header);
			listView = (ListView) parentView.findViewById(R.id.domainsPortsList);
			backButton =  (Button) parentView.findViewById(R.id.backButton);
			backButton.setOnClickListener(this);
			domainNameHeader = (TextView) parentView.findViewById(R.id.domainNameHeader);
			done = (Button) parentView.findViewById(R.id.doneButton);
			done.setOnClickListener(this);
			edit = (Button) parentView.findViewById(R.id.editButton);
			edit.setOnClickListener(this);
			listView.setOnItemClickListener(this);
			activity = (MainActivityTablet) getActivity();
			context = activity.getApplicationContext();
			
			domainNameHeader.setText(R.string.domainName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Re-parses the stored JSON on every call, so running it after a selection makes the list show
	 * the new flags. header.getWidth() is 0 until the header has been laid out, so the centring
	 * below depends on layout having happened.
	 */
	public void setData(){
		try {
			
			ParseJSON parseJSON = new ParseJSON();
			domainPortAuthList = parseJSON.parseDomainPortAuthList(AppSettings.getDPJSON(activity));
			
			centerHeader();
			selectedDomainIndex = getSelectedDomainIndex(domainPortAuthList);
			domainPortListAdapterTablet = new DomainPortListAdapterTablet(activity, domainPortAuthList, selectedDomainIndex);
			
			if (domainPortListAdapterTablet != null) {
				listView.setAdapter(domainPortListAdapterTablet);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Returns the first flagged position. For example, flags [false, true, true] give 1, while no
	 * flag or an empty list gives 0. Callers that then call get(index) need a non-empty list.
	 */
	private int getSelectedDomainIndex(ArrayList<DomainPortAuth> domainPortList){
		
		int selectedDomainIndex = 0;
		
		for(int i=0;i<domainPortList.size();i++){
			DomainPortAuth domainPort = domainPortList.get(i);
			if(domainPort.isCredObjSelected()){
				selectedDomainIndex = i;
				break;
				
			}
		}
		
		return selectedDomainIndex;
	}
	
	/**
	 * Estimates the back button's width as its text measured at V13dip plus V50dip of padding. For
	 * example, 40px of text plus 100px of padding gives 140. This estimate and the header width go
	 * to setTextToCenter for the title.
	 */
	private void centerHeader(){

		int mainWidth = header.getWidth();
		Paint p = new Paint();
		p.setTextSize(getResources().getDimension(R.dimen.V13dip));		
		int backTextWidth = (int) p.measureText(backButton.getText().toString());
		int backPadding = (int) getResources().getDimension(R.dimen.V50dip);
		int backButtonWidth = backTextWidth + backPadding;
		
		new CommonMethods().setTextToCenter(context, domainNameHeader, (String)domainNameHeader.getText(), mainWidth, backButtonWidth);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Edit mode only opens the edit page; nothing is saved here.
			if (isEditModeOn) {
				isSameDomainPort = false;
				DomainPortAuth domainPortTemp = (DomainPortAuth) listView.getItemAtPosition(position);
				// The entry's domain and port are compared with the active ones.
				if (StringUtils.equals(domainPortTemp.getDomainName(), AppSettings.getDomain(context))) {
					if (StringUtils.equals(domainPortTemp.getPortNumber(), AppSettings.getPort(context))) {
						isSameDomainPort = true;
					}
				}

				CustomViewPager settingsFragmentPager = activity.getSettingsFragmentPager();
				
				// Page 3 of the settings pager is expected to hold the edit fragment; the cast
				// below throws if it holds anything else.
				settingsFragmentPager.setCurrentItem(3);
				
				if((settingsFragmentPager.getAdapter() instanceof SettingsFragmentPagerAdapterTablet)){
					SettingsFragmentPagerAdapterTablet settingsFragmentPagerAdapter = 	(SettingsFragmentPagerAdapterTablet) settingsFragmentPager.getAdapter();
					EditAuthenticationFragmentTablet editAuthenticationFragmentTablet = (EditAuthenticationFragmentTablet) settingsFragmentPagerAdapter.getItem(3);
					// The edit page receives the whole list, the tapped position, whether that
					// entry is the active server, and the current selected index.
					editAuthenticationFragmentTablet.setData(domainPortAuthList, position, isSameDomainPort, selectedDomainIndex);
					
				}
				
				
			} else {

				// Selection mode: the tapped entry becomes the active server.
				domainPort = (DomainPortAuth) listView.getItemAtPosition(position);
				
				selectedDomainIndex = position;
				// Tells the adapter the new position and redraws the rows.
				domainPortListAdapterTablet.setInitialDomainPort(position);
				domainPortListAdapterTablet.notifyDataSetChanged();
				AppSettings.setDomain(context, domainPort.getDomainName());
				AppSettings.setPort(context, domainPort.getPortNumber());
				AppSettings.setAuthenticationOn(context, domainPort.isAuthenticationOn());
				// This runs after the domain and port are stored, so the entry's username and
				// password are stored too.
				saveCredentials(position);
				
				// Reloads from the JSON that saveCredentials just wrote.
				setData();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	

	/**
	 * Flags the entry at position as selected and every other entry as not selected, then writes
	 * the array back. For example, with three entries and position 2 the flags become false,
	 * false, true. A position out of range or a missing username or password key throws
	 * JSONException, which stops the method before the JSON is saved.
	 */
	private void saveCredentials(int position) {
		try {
			JSONArray array = new JSONArray(AppSettings.getDPJSON(activity));
			JSONObject jobject = array.getJSONObject(position);

			for(int i=0;i<array.length();i++){

				JSONObject jb = (JSONObject) array.get(i);
				if (i == position) {
					jb.put("isCredObjSelected", true);	
					//Store current username and password in app settings
					AppSettings.setUserName(context, jb.getString("username"));
					AppSettings.setPassword(context, jb.getString("password"));
				} else {
					jb.put("isCredObjSelected", false);
				}
			}

			if (jobject != null) {
				AppSettings.setDPJSON(context, array.toString());
				AppSettings.setDPJSONSet(context, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		
		int viewId = v.getId();
		
		// Back: returns to settings page 0 and shows the selected server there.
		if (viewId == R.id.backButton) {
			
			try {
				CustomViewPager settingsFragmentPager = activity.getSettingsFragmentPager();
				
				settingsFragmentPager.setCurrentItem(0);
				
				if((settingsFragmentPager.getAdapter() instanceof SettingsFragmentPagerAdapter)){
					SettingsFragmentPagerAdapter settingsFragmentPagerAdapter = 	(SettingsFragmentPagerAdapter) settingsFragmentPager.getAdapter();
					SettingsFragmentTablet settingsFragmentTablet = (SettingsFragmentTablet) settingsFragmentPagerAdapter.getItem(0);
					
					// The selected entry is found again from the list flags. An empty list makes
					// get throw, which skips the rest of this block, including leaving edit mode.
					selectedDomainIndex = getSelectedDomainIndex(domainPortAuthList);
					domainPort = domainPortAuthList.get(selectedDomainIndex);
					settingsFragmentTablet.setServerValueText(domainPort);
					
					
				}

				

				isEditModeOn = false;
				done.performClick(); // the page leaves edit mode as Done leaves it

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (viewId == R.id.editButton) {
			
			// Enter edit mode: the buttons swap and the title changes, so the header is centred
			// again for the new text width.
			edit.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
			domainNameHeader.setText(R.string.edit);
			centerHeader();
			isEditModeOn = true;
			// Rows are redrawn after the mode changes.
			domainPortListAdapterTablet.notifyDataSetChanged();

		} else if (viewId == R.id.doneButton) {
			// Done reverses every step of Edit.
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			domainNameHeader.setText(R.string.domainName);
			centerHeader();
			isEditModeOn = false;
			domainPortListAdapterTablet.notifyDataSetChanged();
		}

		
		
	}

}
