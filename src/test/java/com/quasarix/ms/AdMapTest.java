/*
 * Checks how BaseApplication.setCustomAdMap fills its ad maps from a list of CustomAd and the
 * "setting" preferences, and how BaseActivity.intCustomAdList rebuilds its ad lists from those
 * maps. setUp builds four ads, a to d, with packages p.a to p.d. Each test calls setCustomAdMap
 * with a type number, then checks the map for that type and what is left in the stored preference
 * strings.
 */
package com.quasarix.ms;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.quasarix.ms.model.CustomAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdMapTest {
	private BaseApplication app;
	private SharedPreferences sp;
	/**
	 * Filled once per test by setUp; the tests pass slices of it, so the order a, b, c, d matters.
	 */
	private final List<CustomAd> ads = new ArrayList<>();

	@Before
	public void setUp() {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
		for (String id : new String[] { "a", "b", "c", "d" }) {
			CustomAd ad = new CustomAd();
			ad.setAd_id(id);
			ad.setApp_package_name("p." + id);
			ads.add(ad);
		}
	}

	private static HashSet<String> set(String... keys) {
		return new HashSet<>(Arrays.asList(keys));
	}

	@Test
	public void storedRecordsFilterTheAds() {
		app.setCustomAdMap(sp, ads, 1);
		assertEquals(set("a", "b", "c", "d"), app.getCustomAdBarMap().keySet());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "p.b";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// In this record b names the installed package p.b, a names its own uninstalled package
		// and c names a package other than its own; the asserts below expect b left out of the
		// type-2 map and the record cut down to b and c.
		sp.edit().putString("setting_custom_ad", "{\"a\":\"p.a\",\"b\":\"p.b\",\"c\":\"p.other\"}").commit();
		app.setCustomAdMap(sp, ads, 2);
		assertEquals(set("a", "c", "d"), app.getCustomAdMap().keySet());
		Map<?, ?> left = new Gson().fromJson(sp.getString("setting_custom_ad", null), Map.class);
		assertEquals(set("b", "c"), left.keySet());

		// An empty stored string for the bottom bar filters nothing: all four ads land in the
		// type-3 map and the key is removed.
		sp.edit().putString("setting_bottom_bar_ad", "").commit();
		app.setCustomAdMap(sp, ads, 3);
		assertEquals(4, app.getCustomAdBottomBarMap().size());
		assertNull(sp.getString("setting_bottom_bar_ad", null));
	}

	@Test
	public void adListsAreRebuiltFromTheMapsForTypes2And3() {
		app.setCustomAdMap(sp, ads.subList(0, 2), 2);
		app.setCustomAdMap(sp, ads.subList(2, 3), 3);
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		activity.intCustomAdList(1);
		// Type 1 fills neither list, so both stay null.
		assertNull(activity.customAdList);
		assertNull(activity.customBottomAdList);
		activity.intCustomAdList(2);
		activity.intCustomAdList(3);
		// Compared as sets, so the order of customAdList is not checked; the bottom list is
		// compared in order.
		assertEquals(new HashSet<>(ads.subList(0, 2)), new HashSet<>(activity.customAdList));
		assertEquals(ads.subList(2, 3), activity.customBottomAdList);
	}
}
