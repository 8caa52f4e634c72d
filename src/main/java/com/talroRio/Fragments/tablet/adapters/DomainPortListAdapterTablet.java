/*
 * Lists domain/port entries in the tablet settings and marks the selected one with a checkmark. On
 * construction it moves the settings pager to page 2 and takes the DomainPortFragmentTablet from
 * that pager's adapter. getView reads that fragment's edit-mode flag to swap the checkmark for an
 * arrow icon on every row. The selection is held as a list position and can be replaced with
 * setInitialDomainPort.
 */
package com.talroRio.Fragments.tablet.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroRio.R;
import com.talroRio.structures.DomainPortAuth;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.tablet.fragments.DomainPortFragmentTablet;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;

public class DomainPortListAdapterTablet extends BaseAdapter {
    /**
     * Position of the row to check, compared with list positions rather than ids.
     */
    int selectedDomainIndex;
    private Activity mContext;
    ArrayList<DomainPortAuth> domainPortList;
    TextView domainPortName;
    ImageView checkmark, arrowHeaderIcon;
    DomainPortFragmentTablet domainPortFragmentTablet;

    public DomainPortListAdapterTablet(Activity c,
                                       ArrayList<DomainPortAuth> domainPortList, int initialDomainPort) {
        mContext = c;
        this.domainPortList = domainPortList;
        selectedDomainIndex = initialDomainPort;
        CustomViewPager pager = null;
        // Assumes the activity is a MainActivityTablet whose settings pager uses
        // SettingsFragmentPagerAdapterTablet, where position 2 is the domain/port fragment. If any
        // step throws, the stack trace is printed and domainPortFragmentTablet stays unset.
        try {
            pager = ((MainActivityTablet) c).getSettingsFragmentPager();
            pager.setCurrentItem(2);
            if (pager.getAdapter() instanceof SettingsFragmentPagerAdapterTablet) {
                SettingsFragmentPagerAdapterTablet settingsFragmentPagerAdapterTablet = (SettingsFragmentPagerAdapterTablet) pager
                        .getAdapter();

                domainPortFragmentTablet = (DomainPortFragmentTablet) settingsFragmentPagerAdapterTablet
                        .getItem(2);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getCount() {
        return domainPortList.size();
    }

    public Object getItem(int position) {
        return domainPortList.get(position);

    }

    public long getItemId(int position) {
        return domainPortList.indexOf(getItem(position));
    }

    public void setInitialDomainPort(int initialDomainPortVal) {
        // The index is only stored here, so rows show the new selection when the list next binds
        // them.
        selectedDomainIndex = initialDomainPortVal;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DomainPortAuth domainPort = (DomainPortAuth) getItem(position);
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = mInflater.inflate(R.layout.domain_port_list_item,
                    null);
        // A recycled row may still show the checkmark of the row it held before, so the checkmark
        // is hidden first and shown again only for the selected position.
        convertView.findViewById(R.id.checkmark).setVisibility(View.INVISIBLE);

        if (convertView != null && domainPort != null) {
            domainPortName = (TextView) convertView.findViewById(R.id.domainPortName);
            checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
            arrowHeaderIcon = (ImageView) convertView
                    .findViewById(R.id.arrowHeaderIcon);

        }

        domainPortName.setText(domainPort.getDomainPortName());

        if (position == selectedDomainIndex) {
            checkmark.setVisibility(View.VISIBLE);
        }

        // Edit mode overrides the selection, so every row shows the arrow and none shows the
        // checkmark. With selectedDomainIndex 1 and edit mode off, only row 1 is checked and no
        // arrow shows.
        if (domainPortFragmentTablet.isEditModeOn) {
            arrowHeaderIcon.setVisibility(View.VISIBLE);
            checkmark.setVisibility(View.INVISIBLE);
        } else {
            arrowHeaderIcon.setVisibility(View.INVISIBLE);
        }



        return convertView;


    }


}
