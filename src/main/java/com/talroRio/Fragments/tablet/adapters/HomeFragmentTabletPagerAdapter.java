/*
 * Supplies the three pages of the tablet home pager: details, controls and recorded video. The
 * fragments are built once in the constructor and kept in public fields so other code can reach
 * them directly. instantiateItem keeps those fields pointing at the fragments the pager actually
 * shows.
 */
package com.talroRio.Fragments.tablet.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.talroRio.tablet.fragments.ControlsFragmentTablet;
import com.talroRio.tablet.fragments.DetailsFragmentTablet;
import com.talroRio.tablet.fragments.RecordedVideoFragmentTablet;

public class HomeFragmentTabletPagerAdapter extends FragmentPagerAdapter {
    /**
     * This must match the cases in getItem and instantiateItem, because a position without a case
     * gets a null fragment from getItem.
     */
    final int PAGE_COUNT = 3;
    public DetailsFragmentTablet detailsFragmentTablet;
    public ControlsFragmentTablet controlsFragmentTablet;
    public RecordedVideoFragmentTablet recordedVideoFragmentTablet;

    /**
     * <code>HomeFragmentTabletPagerAdapter</code> constructor
     */
    public HomeFragmentTabletPagerAdapter(FragmentManager fm) {
        super(fm);
        detailsFragmentTablet = new DetailsFragmentTablet();
        controlsFragmentTablet = new ControlsFragmentTablet();
        recordedVideoFragmentTablet = new RecordedVideoFragmentTablet();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
        // position, so it returns the prebuilt instance rather than creating a new one.
        Fragment fragment = null;
        switch (position) {

            case 0:
                fragment = detailsFragmentTablet;
                break;
            case 1:
                fragment = controlsFragmentTablet;
                break;
            case 2:
                fragment = recordedVideoFragmentTablet;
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
        // The superclass either reattaches the fragment it finds for this position or adds the one
        // that getItem returns.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                detailsFragmentTablet = (DetailsFragmentTablet) fragment;
                break;
            case 1:
                controlsFragmentTablet = (ControlsFragmentTablet) fragment;
                break;
            case 2:
                recordedVideoFragmentTablet = (RecordedVideoFragmentTablet) fragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {

        return PAGE_COUNT;
    }
}
