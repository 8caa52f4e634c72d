/*
 * Lists zones for the initial-zone choice and puts a checkmark on the row whose name equals the
 * current zone name. The special default and last-zone entries are coloured blue. Matching is by
 * name rather than by id, and the current name can be replaced with setInitialZone.
 */
package com.talroRio.Fragments.tablet.adapters;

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

public class InitialZoneListFragmentAdapterTablet extends BaseAdapter {
    private Activity mContext;
    ArrayList<Zone> zonesList;
    TextView zoneTitle;
    ImageView checkmark;
    /**
     * Name of the zone to check; a null name matches no row.
     */
    String zoneName;

    public InitialZoneListFragmentAdapterTablet(Activity c,
                                                ArrayList<Zone> zonesList, String currentZoneName) {
        mContext = c;
        this.zonesList = zonesList;
        zoneName = currentZoneName;

    }

    public int getCount() {
        return zonesList.size();
    }

    public Object getItem(int position) {
        return zonesList.get(position);

    }

    public long getItemId(int position) {
        return zonesList.indexOf(getItem(position));
    }

    public void setInitialZone(String currentZoneName) {
        // Rows pick up the new name only when they are next bound.
        zoneName = currentZoneName;

    }

    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        Zone zone = (Zone) getItem(position);
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = mInflater.inflate(R.layout.initial_zone_list_item, null);

        // Cleared first because a recycled row may still carry the previous row's checkmark.
        convertView.findViewById(R.id.checkmark).setVisibility(View.INVISIBLE);

        if (convertView != null && zone != null) {
            zoneTitle = (TextView) convertView.findViewById(R.id.zoneName);

            checkmark = (ImageView) convertView.findViewById(R.id.checkmark);

        }

        zoneTitle.setText(zone.getZoneName());
        // Both labels come from string resources, so the comparison follows the device language.
        String last = mContext.getResources().getString(
                R.string.last_zone);
        String defaultZone = mContext.getResources().getString(R.string.zone_default);

        // The special "default" and "last zone" entries are shown in blue
        if (zone.getZoneName().equals(defaultZone)
                || zone.getZoneName().equals(last)) {
            zoneTitle.setTextColor(convertView.getResources().getColor(
                    R.color.blueText));


        } else {
            // The colour is set on both branches because a recycled row may still be blue.
            zoneTitle.setTextColor(convertView.getResources().getColor(
                    android.R.color.black));
        }

        // With zoneName "Kitchen", only rows named exactly "Kitchen" are checked, since
        // String.equals is case-sensitive.
        if (zone.getZoneName().equals(zoneName)) {
            checkmark.setVisibility(View.VISIBLE);
        }



        return convertView;


    }
}
