/*
 * Supplies the four pages of the tablet settings pager: the settings, initial-zone-selection,
 * domain/port and edit-authentication fragments. The fragments are built in the constructor and
 * kept in public fields. DomainPortListAdapterTablet reads page 2 through getItem to check the
 * domain/port fragment's edit mode. instantiateItem keeps the fields in step with the fragments
 * the pager actually shows.
 */
package com.talroRio.Fragments.tablet.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.talroRio.tablet.fragments.DomainPortFragmentTablet;
import com.talroRio.tablet.fragments.EditAuthenticationFragmentTablet;
import com.talroRio.tablet.fragments.InitialZoneSelectionFragmentTablet;
import com.talroRio.tablet.fragments.SettingsFragmentTablet;

public class SettingsFragmentPagerAdapterTablet extends
        FragmentStatePagerAdapter {
    /**
     * This must match the cases below, because positions 4 and above get null from getItem.
     */
    final int PAGE_COUNT = 4;
    public SettingsFragmentTablet settingsFragmentTablet;
    public InitialZoneSelectionFragmentTablet initialZoneSelectionFragmentTablet;
    public DomainPortFragmentTablet domainPortFragment;
    public EditAuthenticationFragmentTablet authenticationFragmentTablet;

    /**
     * <code>SettingsFragmentPagerAdapterTablet</code> constructor
     */
    public SettingsFragmentPagerAdapterTablet(FragmentManager fm) {
        super(fm);
        settingsFragmentTablet = new SettingsFragmentTablet();
        initialZoneSelectionFragmentTablet = new InitialZoneSelectionFragmentTablet();
        domainPortFragment = new DomainPortFragmentTablet();
        authenticationFragmentTablet = new EditAuthenticationFragmentTablet();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the field, so once instantiateItem has replaced it, callers such as
        // DomainPortListAdapterTablet get the fragment in use rather than a new one.
        Fragment fragment = null;
        switch (position) {


            case 0:
                fragment = settingsFragmentTablet;
                break;
            case 1:
                fragment = initialZoneSelectionFragmentTablet;
                break;
            case 2:
                fragment = domainPortFragment;
                break;
            case 3:
                fragment = authenticationFragmentTablet;
                break;


        }

        return fragment;
    }

    /**
     * The pager shows what this returns: after the activity is recreated that is the restored
     * fragment, not the one built in the constructor, so the field is pointed at it.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass calls getItem only when it holds no fragment for this position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                settingsFragmentTablet = (SettingsFragmentTablet) fragment;
                break;
            case 1:
                initialZoneSelectionFragmentTablet = (InitialZoneSelectionFragmentTablet) fragment;
                break;
            case 2:
                domainPortFragment = (DomainPortFragmentTablet) fragment;
                break;
            case 3:
                authenticationFragmentTablet = (EditAuthenticationFragmentTablet) fragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
