package com.dradebex.spring;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

/**
 * Fragment that builds its root view once and keeps it for later onCreateView calls.
 */
public class BaseFragment extends Fragment {

	private ViewGroup mRootView;

	public ViewGroup getRootView() {
		return mRootView;
	}

	public void setRootView(ViewGroup rootView) {
		mRootView = rootView;
	}
}
