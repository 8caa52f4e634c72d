/*
 * Supplies the rows for a list of DomainPort entries and marks with a checkmark each row whose
 * domain name and port number both match a stored initial DomainPort. Like the auth variant, the
 * constructor moves the settings pager to page 2 and keeps the DomainPortFragment found there.
 * getView checks that fragment's edit mode on every call to show an arrow instead of the mark.
 * setInitialDomainPort swaps the entry that rows are compared against.
 */
package com.talroRio.Fragments.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.fragment.DomainPortFragment;
import com.talroRio.structures.DomainPort;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ViewHolder") 
public class DomainPortListAdapter  extends  BaseAdapter {

	private Activity mContext;
	ArrayList<DomainPort> domainPortList ;
	TextView domainPortName;
	ImageView checkmark;
    ImageView arrowHeaderIcon;
    /**
     * Reference entry for the checkmark; only its domain name and port number are compared, not
     * the object itself.
     */
    DomainPort initialDomainPort;
    DomainPortFragment domainPortFragment;

	
	public DomainPortListAdapter(Activity c, ArrayList<DomainPort> list, DomainPort initialDomainPort) {
		this.mContext = c;
		domainPortList=list;
		this.initialDomainPort = initialDomainPort;
		try {
			CustomViewPager pager = ((PhoneActivity) c)
					.getSettingsPager();
			// Page 2 is the DomainPortFragment slot of SettingsFragmentPagerAdapter, and
			// getItem(2) below reads the same slot.
			pager.setCurrentItem(2);
			if (pager.getAdapter() instanceof SettingsFragmentPagerAdapter) {
				domainPortFragment = (DomainPortFragment) ((SettingsFragmentPagerAdapter) pager
						.getAdapter()).getItem(2);
			}

		} catch (Exception e) {

			// Any failure, including the PhoneActivity cast, is only printed, and
			// domainPortFragment stays null.
			e.printStackTrace();
		}

	}

	public int getCount() {
		return domainPortList.size();
	}

	public Object getItem(int pos) {
		return domainPortList.get(pos);

	}

  

	public long getItemId(int pos) {
		return domainPortList.indexOf(getItem(pos));
	}
	
	
	public void setInitialDomainPort(DomainPort domainPort){
		initialDomainPort = domainPort;
	}
	

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public View getView(int pos, View view, ViewGroup parent) {
		DomainPort domainPort = (DomainPort) getItem(pos);

		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			view = mInflater.inflate(R.layout.domain_port_list_item,
					null);

		}
		// Clears a checkmark left on a recycled row by an earlier position.
		view.findViewById(R.id.checkmark).setVisibility(View.INVISIBLE);
			
		if (view != null && domainPort!=null) {
			domainPortName = (TextView) view.findViewById(R.id.domainPortName);
			checkmark = (ImageView) view.findViewById(R.id.checkmark);
			 arrowHeaderIcon = (ImageView) view.findViewById(R.id.arrowHeaderIcon);
	
		}
		domainPortName.setText(domainPort.getDomainPortName());

		// StringUtils.equals does not throw on null and treats two nulls as equal. For example, a
		// row "a.com" with port "80" against an initial "a.com" with port "80" is checked, but the
		// same domain with port "8080" is not.
		if (StringUtils.equals(domainPort.getDomainName(), initialDomainPort.getDomainName())) {
			try {
				// The port is compared only after the domain names agree; an exception here is
				// printed and leaves the mark hidden.
				if(StringUtils.equals(domainPort.getPortNumber(), initialDomainPort.getPortNumber()))
				 checkmark.setVisibility(View.VISIBLE);
			} catch (Exception e) {
		
				e.printStackTrace();
			}
		}
		
		// In edit mode the arrow replaces the checkmark on every row, whether it matched or not.
		if (domainPortFragment.isEditModeOn) {
			arrowHeaderIcon.setVisibility(View.VISIBLE);
			checkmark.setVisibility(View.INVISIBLE);
			
		} else {
			arrowHeaderIcon.setVisibility(View.INVISIBLE);
		}
		
		
		return view;
	}
}
