/*
 * Declares an empty support fragment whose layout, item_demo_list, comes from its annotation.
 */
package com.belvizo.fragments;

import android.support.v4.app.Fragment;

import com.belvizo.avatar.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.item_demo_list)
public class TestFragment extends Fragment {
	

}
