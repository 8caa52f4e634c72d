/*
 * Serves four fixed settings pages to a ViewPager: settings, initial zone selection, domain port
 * and edit authentication, at positions 0 to 3. The fragments are built in the constructor and
 * kept in public fields. FragmentStatePagerAdapter may destroy and later restore page fragments,
 * so instantiateItem points each field at the fragment actually shown. The domain port list
 * adapters call getItem(2) on this adapter to reach the DomainPortFragment and read its edit mode.
 */
package com.talroRio.Fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.talroRio.fragment.DomainPortFragment;
import com.talroRio.fragment.EditAuthenticationFragment;
import com.talroRio.fragment.InitialZoneSelectionFragment;
import com.talroRio.fragment.SettingsFragment;

public class SettingsFragmentPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Must match the positions getItem handles; the pager never asks for a position at or above
	 * this count.
	 */
	final int PAGE_COUNT = 4;
	public SettingsFragment settingsFragment;
	public InitialZoneSelectionFragment initialZoneSelectionFragment;
	public DomainPortFragment domainPortFragment;
	public EditAuthenticationFragment editAuthenticationFragment;
	

	public SettingsFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		settingsFragment = new SettingsFragment();
		initialZoneSelectionFragment = new InitialZoneSelectionFragment();
		// getItem(2) returns this field, so after instantiateItem repoints it, callers of
		// getItem(2) get the displayed fragment and not this original one.
		domainPortFragment = new DomainPortFragment();
		editAuthenticationFragment = new EditAuthenticationFragment();
		
		
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Any position outside 0 to 3 falls through and returns null.
		switch (position) {
		case 0: {
			fragment = settingsFragment;
			break;

		}
		case 1: {
			fragment = initialZoneSelectionFragment;
			break;
		}
		case 2 : {
			fragment = domainPortFragment;
			break;
		}
		case 3:{
			fragment = editAuthenticationFragment;
			break;
		}

		}
		return fragment;
	}

	/**
	 * The pager shows what this returns: after the activity is recreated that is the restored
	 * fragment, not the one built in the constructor, so the field is pointed at it.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass builds the page through getItem or hands back one restored from saved
		// state.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		switch (position) {
		case 0:
			settingsFragment = (SettingsFragment) fragment;
			break;
		case 1:
			initialZoneSelectionFragment = (InitialZoneSelectionFragment) fragment;
			break;
		case 2:
			domainPortFragment = (DomainPortFragment) fragment;
			break;
		case 3:
			editAuthenticationFragment = (EditAuthenticationFragment) fragment;
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {

		return PAGE_COUNT;
	}

}
