/*
 * The url travels in the arguments bundle set by newInstance, so onCreateView can read it again
 * whenever the fragment's view is rebuilt.
 */
package com.quasarix.ms.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A web ad banner: a WebView showing the given url.
 */
public class AdWebFragment extends Fragment {

	public static AdWebFragment newInstance(String url) {
		AdWebFragment fragment = new AdWebFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new WebView is made for each view creation, so the page loads anew every time.
		WebView webView = new WebView(getActivity());
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}
}
