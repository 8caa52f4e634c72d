/*
 * Supplies the rows for a list of DomainPortAuth entries and puts a checkmark on the row whose
 * position equals a stored index. The constructor moves the activity's settings pager to page 2
 * and takes the DomainPortFragment from that pager's SettingsFragmentPagerAdapter. getView reads
 * that fragment's isEditModeOn flag on every row, so edit mode swaps the checkmark for an arrow
 * icon. setInitialDomainPort changes the marked index, and the change shows once the list redraws
 * its rows.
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
import com.talroRio.structures.DomainPortAuth;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;

public class DomainPortAuthListAdapter extends BaseAdapter{

	private Activity mContext;
	ArrayList<DomainPortAuth> domainPortList ;
	TextView domainPortName;
	ImageView checkmark;
    ImageView arrowHeaderIcon;
    DomainPortFragment domainPortFragment;
	/**
	 * Position of the checked row, compared directly with the row position in getView, so it has
	 * to follow the list's order.
	 */
	int selectedDomainIndex;	


	
	public DomainPortAuthListAdapter(Activity c, ArrayList<DomainPortAuth> list, int selectedDomainIndex) {
		this.mContext = c;
		domainPortList=list;
		this.selectedDomainIndex = selectedDomainIndex;

		try {
			// The cast requires a PhoneActivity; any exception here is only printed and leaves
			// domainPortFragment unset.
			CustomViewPager pager = ((PhoneActivity) c)
					.getSettingsPager();
			// Page 2 is where SettingsFragmentPagerAdapter keeps its DomainPortFragment, and the
			// fragment is then read from the same index.
			pager.setCurrentItem(2);
			if (pager.getAdapter() instanceof SettingsFragmentPagerAdapter) {
				domainPortFragment = (DomainPortFragment) ((SettingsFragmentPagerAdapter) pager
						.getAdapter()).getItem(2);
			}

		} catch (Exception e) {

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
		// indexOf returns the first equal entry, so if two entries are equal both rows get the
		// first one's position as their id.
		return domainPortList.indexOf(getItem(pos));
	}
	
	
	public void setInitialDomainPort(int index){
		selectedDomainIndex = index;
	}
	

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public View getView(int pos, View view, ViewGroup parent) {
		DomainPortAuth domainPort = (DomainPortAuth) getItem(pos);
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			view = mInflater.inflate(R.layout.domain_port_list_item,
					null);
		}
		
		// A recycled row may still show a checkmark from its earlier position, so the mark is
		// hidden before this row decides.
		view.findViewById(R.id.checkmark).setVisibility(View.INVISIBLE);
		
		if (view != null && domainPort!=null) {
			// These views are held in fields shared by every call, so each call looks them up
			// again in the row it is filling.
			domainPortName = (TextView) view.findViewById(R.id.domainPortName);
			checkmark = (ImageView) view.findViewById(R.id.checkmark);
			 arrowHeaderIcon = (ImageView) view.findViewById(R.id.arrowHeaderIcon);
	
		}
		domainPortName.setText(domainPort.getDomainPortName());

		if (pos == selectedDomainIndex) {
				checkmark.setVisibility(View.VISIBLE);
		}
		
		// Edit mode wins over selection: the arrow shows and the checkmark is hidden even on the
		// selected row.
		if (domainPortFragment.isEditModeOn) {
			arrowHeaderIcon.setVisibility(View.VISIBLE);
			checkmark.setVisibility(View.INVISIBLE);
			
		} else {
			arrowHeaderIcon.setVisibility(View.INVISIBLE);
		}
		
		
		return view;
	}
}
