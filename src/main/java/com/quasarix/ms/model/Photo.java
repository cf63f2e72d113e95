package com.quasarix.ms.model;

import java.io.Serializable;

/**
 * One picture of a photo album (an item of "images" in album/view). Gson fills it from JSON keys
 * equal to the field names, and DbUtils stores one column per field.
 */
public class Photo implements Serializable{

	private static final long serialVersionUID = -2148396710580442351L;
	private int id;
	private int albumId;
	private String url;
	/**
	 * Path of the downloaded file, empty or null while not downloaded.
	 */
	private String localUrl;
	private boolean isCollected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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
}
