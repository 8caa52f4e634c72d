package com.talroRio.Fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.talroRio.fragment.DomainPortFragment;
import com.talroRio.fragment.EditAuthenticationFragment;
import com.talroRio.fragment.InitialZoneSelectionFragment;
import com.talroRio.fragment.SettingsFragment;

/**
 * Four fixed settings pages, each created once here. The domain port adapters fetch position 2 as
 * a DomainPortFragment, so page order matters.
 */
public class SettingsFragmentPagerAdapter extends FragmentStatePagerAdapter {
	final int PAGE_COUNT = 4;
	public SettingsFragment settingsFragment;
	public InitialZoneSelectionFragment initialZoneSelectionFragment;
	public DomainPortFragment domainPortFragment;
	public EditAuthenticationFragment editAuthenticationFragment;
	

	public SettingsFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		settingsFragment = new SettingsFragment();
		initialZoneSelectionFragment = new InitialZoneSelectionFragment();
		domainPortFragment = new DomainPortFragment();
		editAuthenticationFragment = new EditAuthenticationFragment();
		
		
	}

	/**
	 * Positions 0 to 3 are settings, initial zone, domain port and authentication editing. Any
	 * other position returns null.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fm = null;
		switch (position) {
		case 0: {
			fm = settingsFragment;
			break;

		}
		case 1: {
			fm = initialZoneSelectionFragment;
			break;
		}
		case 2 : {
			fm = domainPortFragment;
			break;
		}
		case 3:{
			fm = editAuthenticationFragment;
			break;
		}

		}
		return fm;
	}

	/**
	 * The pager shows what this returns: after the activity is recreated that is the restored
	 * fragment, not the one built in the constructor, so the field is pointed at it.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fm = (Fragment) super.instantiateItem(container, position);
		switch (position) {
		case 0:
			settingsFragment = (SettingsFragment) fm;
			break;
		case 1:
			initialZoneSelectionFragment = (InitialZoneSelectionFragment) fm;
			break;
		case 2:
			domainPortFragment = (DomainPortFragment) fm;
			break;
		case 3:
			editAuthenticationFragment = (EditAuthenticationFragment) fm;
			break;
		}
		return fm;
	}

	@Override
	public int getCount() {

		return PAGE_COUNT;
	}

}
