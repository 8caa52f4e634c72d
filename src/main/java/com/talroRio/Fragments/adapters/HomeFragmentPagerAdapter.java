/*
 * Serves five fixed pages to a ViewPager: home, details, controls, recorded video list and
 * recorded video playback, at positions 0 to 4. The fragments are built once in the constructor
 * and kept in public fields so other code can reach them. getItem hands out those instances.
 * instantiateItem points each field at the fragment the pager really shows, so the fields stay
 * usable after the activity is recreated.
 */
package com.talroRio.Fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.talroRio.fragment.ControlsFragment;
import com.talroRio.fragment.DetailsFragment;
import com.talroRio.fragment.HomeFragment;
import com.talroRio.fragment.RecordedVideoFragment;
import com.talroRio.fragment.RecordedVideoPlayFragment;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Must equal the number of positions getItem handles, because the pager asks only for
	 * positions below this count.
	 */
	final int PAGE_COUNT = 5;
	public HomeFragment homeFragment;
	public DetailsFragment detailsFragment;
	public ControlsFragment controlsFragment;
	public RecordedVideoFragment recordedVideoFragment;
	public RecordedVideoPlayFragment recordedVideoPlayFragment;

	
	public HomeFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		// Built eagerly. FragmentPagerAdapter calls getItem only when the FragmentManager holds no
		// fragment for a position, so after recreation these new instances may never be shown.
		homeFragment = new HomeFragment();
		detailsFragment = new DetailsFragment();
		controlsFragment = new ControlsFragment();
		recordedVideoFragment = new RecordedVideoFragment();
		recordedVideoPlayFragment = new RecordedVideoPlayFragment();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Any position outside 0 to 4 falls through and returns null.
		switch (position) {
		case 0: {
			fragment = homeFragment;
			break;

		}
		case 1: {
			fragment = detailsFragment;
			break;
		}
		case 2:{
			fragment = controlsFragment;
			break;
		}
		case 3 : {
			fragment = recordedVideoFragment;
			break;
		}
		case 4:{
			fragment = recordedVideoPlayFragment;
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
		// The superclass either finds the fragment already attached for this position or calls
		// getItem to build it.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		switch (position) {
		case 0:
			homeFragment = (HomeFragment) fragment;
			break;
		case 1:
			detailsFragment = (DetailsFragment) fragment;
			break;
		case 2:
			controlsFragment = (ControlsFragment) fragment;
			break;
		case 3:
			recordedVideoFragment = (RecordedVideoFragment) fragment;
			break;
		case 4:
			recordedVideoPlayFragment = (RecordedVideoPlayFragment) fragment;
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {

		return PAGE_COUNT;
	}

}
