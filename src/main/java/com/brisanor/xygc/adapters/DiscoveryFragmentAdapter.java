/*
 * Pages over a caller-supplied list of fragments: position n returns the nth fragment, and the
 * page count is the size of the list.
 */
package com.brisanor.xygc.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class DiscoveryFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public DiscoveryFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
