/*
 * Fragment base that sets up the shared HTTP client and a DbUtils database in onCreate and offers
 * showPageAd for an ad container. showPageAd fills customAdList from the application's page-ad map
 * on first use, queues removal of the fragment in the container, and makes the container visible.
 */
package com.quasarix.ms;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.quasarix.ms.model.CustomAd;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
	protected BaseApplication mApp;
	protected HttpUtils http;
	protected List<CustomAd> customAdList;
	protected DbUtils db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (BaseApplication) getActivity().getApplication();
		if (http == null) {
			http = mApp.getHttp();
			http.configCurrentHttpCacheExpiry(3000);// 设置缓存，3秒失效
		}
		if (db == null) {
			db = DbUtils.create(getActivity());
		}
	}

	/**
	 * Takes a snapshot of the map once; later changes to the application's map are not seen,
	 * because showPageAd rebuilds only while the list is null.
	 */
	private void intCustomAdList() {
		customAdList = new ArrayList<CustomAd>();
		if (mApp.getCustomAdMap().size() > 0) {
			for (CustomAd customAd : mApp.getCustomAdMap().values()) {
				customAdList.add(customAd);
			}
		}
	}

	protected void showPageAd(int fragmentResoureId, boolean isSelfAd) {
		if (customAdList == null) {
			intCustomAdList();
		}
		try {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment oldDetail = fm.findFragmentById(fragmentResoureId);
			if (oldDetail != null) {
				ft.remove(oldDetail);
			}

			Fragment adFragment = null;
			// Self ads are used only when the list is non-empty and isSelfAd is true; otherwise
			// the ad type is read from "setting_adTypeBar", defaulting to 0.
			if (customAdList.size() > 0 && isSelfAd) {
				Log.e("fuck", "customAdList url=" + customAdList.get(0));
			} else {
				int adType = getActivity().getSharedPreferences("setting",
						Context.MODE_PRIVATE).getInt("setting_adTypeBar", 0);
				Log.e("fuck", "adType=" + adType);
			}
			// The queued removal and any replacement are committed only when an ad fragment was
			// created.
			if (adFragment != null) {
				ft.replace(fragmentResoureId, adFragment);
				ft.commitAllowingStateLoss();
			}
			// Any exception in this block, such as a null activity after detach, ends the method
			// without reaching the caller.
			getActivity().findViewById(fragmentResoureId).setVisibility(
					View.VISIBLE);
		} catch (Exception e) {
		}
	}

}
