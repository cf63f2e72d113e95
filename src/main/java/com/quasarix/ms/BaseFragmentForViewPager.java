/*
 * Abstract base for fragments shown as ViewPager pages, with the same HTTP and database setup in
 * onCreate as the other bases. setUserVisibleHint records visibility in isVisible and calls
 * onVisible or onInvisible, and onVisible calls lazyLoad, which subclasses implement to load
 * content when their page is shown. showPageAd fills customAdList from the application's page-ad
 * map on first use, clears the ad container, and puts an AdWebFragment in it when the stored bar
 * ad type is AD_TYPE_WEB.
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
import com.quasarix.ms.model.Constants;
import com.quasarix.ms.model.CustomAd;
import com.quasarix.ms.view.AdWebFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentForViewPager extends Fragment {
	protected BaseApplication mApp;
	protected HttpUtils http;
	protected List<CustomAd> customAdList;
	protected DbUtils db;

	protected boolean isVisible;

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

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The value is read back after super stores it; lazyLoad runs on every change to visible,
		// not just the first, so a subclass that should load once needs its own flag.
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	protected void onVisible() {
		lazyLoad();
	}

	protected void onInvisible() {
	}

	/**
	 * Called from onVisible each time the page becomes visible to the user.
	 */
	protected abstract void lazyLoad();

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
			// the web ad depends on the "setting_adTypeBar" preference, read with a default of 0.
			if (customAdList.size() > 0 && isSelfAd) {
				Log.e("fuck", "customAdList url=" + customAdList.get(0));
			} else {
				int adType = getActivity().getSharedPreferences("setting",
						Context.MODE_PRIVATE).getInt("setting_adTypeBar", 0);
				Log.e("fuck", "adType=" + adType);
				if (adType == Constants.AD_TYPE_WEB) {
					adFragment = AdWebFragment
							.newInstance("http://api.adhost.example/");
				}
			}
			if (adFragment != null) {
				ft.replace(fragmentResoureId, adFragment);
				// commitAllowingStateLoss lets the commit go through even after the activity has
				// saved its state, at the cost of the change being lost if that state is restored.
				ft.commitAllowingStateLoss();
			}
			// The container is made visible whether or not a fragment was put in it, and any
			// exception in this block is caught here.
			getActivity().findViewById(fragmentResoureId).setVisibility(
					View.VISIBLE);
		} catch (Exception e) {
		}
	}

}
