package com.quasarix.ms.model;

import java.io.Serializable;

/**
 * A video album as the list APIs send it. Gson fills it from JSON keys equal to the field names,
 * and DbUtils stores one column per field (id is the primary key, kept from the server).
 */
public class Album implements Serializable{

	private static final long serialVersionUID = 3906452826461327512L;
	private int id;
	private String title;
	/**
	 * Cover image URL.
	 */
	private String url;
	private String video_url;
	/**
	 * Path of the downloaded file, empty or null while not downloaded.
	 */
	private String localUrl;
	private boolean isCollected;
	/**
	 * Checked state in the download list's edit mode.
	 */
	private boolean isChecked;
	/**
	 * Time of the last collect or download, in ms.
	 */
	private long date;
	private int width;
	private int height;
	private int count;
	/**
	 * Which index page (list) the album was loaded for.
	 */
	private String pageType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public boolean isCollected() {
		return isCollected;
	}

	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}
}
