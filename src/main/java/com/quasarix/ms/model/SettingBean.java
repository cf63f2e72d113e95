/*
 * Holds the server settings that LoaderModel builds with Gson from the reply's data object, so
 * each field name must match its JSON key. The lists start empty, so a bean made through the
 * no-arg constructor without those keys still returns empty lists rather than null. It is
 * Serializable, so it can be passed in intents or saved.
 */
package com.quasarix.ms.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingBean implements Serializable{

	/**
	 * Fixed so that serialized copies stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = -7818339292094909184L;
	private long server_time;
	private String ad_name;
	private List<CustomAd> ads = new ArrayList<>();
	/**
	 * Category entries, the same Cate type MoreCateAdapter shows.
	 */
	private List<Cate> site= new ArrayList<>();
	private List<CustomAd> bar_ads= new ArrayList<>();
	private List<CustomAd> new_ads= new ArrayList<>();
	private List<CustomAd> new_bar_ads= new ArrayList<>();
	/**
	 * Tag names of the kind MoreCateAdapter shows in tag mode.
	 */
	private List<String> tags= new ArrayList<>();
	private int start_ad;

	public long getServer_time() {
		return server_time;
	}

	public void setServer_time(long server_time) {
		this.server_time = server_time;
	}

	public String getAd_name() {
		return ad_name;
	}

	public void setAd_name(String ad_name) {
		this.ad_name = ad_name;
	}

	public List<CustomAd> getAds() {
		return ads;
	}

	public void setAds(List<CustomAd> ads) {
		this.ads = ads;
	}

	public List<Cate> getSite() {
		return site;
	}

	public void setSite(List<Cate> site) {
		this.site = site;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public List<CustomAd> getBar_ads() {
		return bar_ads;
	}

	public void setBar_ads(List<CustomAd> bar_ads) {
		this.bar_ads = bar_ads;
	}

	public int getStart_ad() {
		return start_ad;
	}

	public void setStart_ad(int start_ad) {
		this.start_ad = start_ad;
	}

	public List<CustomAd> getNew_ads() {
		return new_ads;
	}

	public void setNew_ads(List<CustomAd> new_ads) {
		this.new_ads = new_ads;
	}

	public List<CustomAd> getNew_bar_ads() {
		return new_bar_ads;
	}

	public void setNew_bar_ads(List<CustomAd> new_bar_ads) {
		this.new_bar_ads = new_bar_ads;
	}
}
