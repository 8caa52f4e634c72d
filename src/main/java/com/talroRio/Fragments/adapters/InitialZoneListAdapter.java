/*
 * Lists Zone names for picking a starting zone and puts a checkmark on each row whose name equals
 * a stored zone name. Names equal to the last_zone or zone_default string resources are drawn in
 * blue, and all other names in black. setInitialZone changes the marked name, and the change shows
 * once the list redraws.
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

import com.talroRio.R;
import com.talroRio.database.Zone;

import java.util.ArrayList;

@SuppressLint("ViewHolder") 
public class InitialZoneListAdapter extends BaseAdapter{

	private Activity mContext;
	ArrayList<Zone> zonesList;
	TextView zoneTitle;
	ImageView checkmark;
	
	/**
	 * Compared with String.equals against each row's name; a null value matches no row.
	 */
	String zoneName;
	
	public InitialZoneListAdapter(Activity c, ArrayList<Zone> list, String zoneName) {
		this.mContext = c;
		zonesList=list;
		this.zoneName = zoneName;
	}

	public int getCount() {
		return zonesList.size();
	}

	public Object getItem(int pos) {
		return zonesList.get(pos);

	}

  

	public long getItemId(int pos) {
		return zonesList.indexOf(getItem(pos));
	}
	
	
	public void setInitialZone(String zonename){
		this.zoneName = zonename;
	}
	

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public View getView(int pos, View view, ViewGroup parent) {
		Zone zone = (Zone) getItem(pos);

		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			view = mInflater.inflate(R.layout.initial_zone_list_item,
					null);

		}

		// Clears a checkmark that a recycled row may carry from an earlier position.
		view.findViewById(R.id.checkmark).setVisibility(View.INVISIBLE);
		
		if (view != null && zone != null) {
			zoneTitle = (TextView) view.findViewById(R.id.zoneName);
			checkmark = (ImageView) view.findViewById(R.id.checkmark);
		
		}
		zoneTitle.setText(zone.getZoneName());
		
		
		// These resource strings are looked up again on every getView call.
		String lastZone = mContext.getResources().getString(R.string.last_zone);
		String zoneDefault = mContext.getResources().getString(R.string.zone_default);
	
		// Color is set in both branches, because a recycled row keeps the color of the last name
		// it showed.
		if (zone.getZoneName().equals(zoneDefault)||zone.getZoneName().equals(lastZone)){
			zoneTitle.setTextColor(view.getResources().getColor(
					R.color.blueText));
		}else{
			zoneTitle.setTextColor(view.getResources().getColor(
					android.R.color.black));
		}

		// The match is by name, so if several zones share the stored name, all of their rows get a
		// checkmark.
		if (zone.getZoneName().equals(zoneName)) {
			checkmark.setVisibility(View.VISIBLE);
	}
		return view;
	}
}
