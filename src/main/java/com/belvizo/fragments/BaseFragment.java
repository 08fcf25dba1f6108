package com.belvizo.fragments;

import android.support.v4.app.Fragment;

/** A page of the chat home's ViewPager. */
public class BaseFragment extends Fragment {

	/** Called once the views of the page are bound. */
	public void afterViews() {
	}

	/** Called by the hosting activity when the pager shows the page at that position. */
	public void onPageSelected(int position) {
	}
}
