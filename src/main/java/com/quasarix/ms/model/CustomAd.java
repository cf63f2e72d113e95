package com.quasarix.ms.model;

import java.io.Serializable;

/**
 * An ad entry of the settings response. Field names must match the JSON keys exactly.
 */
public class CustomAd implements Serializable{

	private static final long serialVersionUID = 8830265671947306218L;
	private String ad_id;
	private String app_package_name;

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getApp_package_name() {
		return app_package_name;
	}

	public void setApp_package_name(String app_package_name) {
		this.app_package_name = app_package_name;
	}
}
