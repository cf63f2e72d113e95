package com.quasarix.ms.model;

import java.io.Serializable;
import java.util.List;

/**
 * Filled by Gson from the "data" object of the album/view response.
 */
public class PhotoBean implements Serializable{

	private static final long serialVersionUID = 5283917046213385649L;
	private List<Photo> images;

	public List<Photo> getImages() {
		return images;
	}
}
