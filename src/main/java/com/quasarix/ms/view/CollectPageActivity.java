package com.quasarix.ms.view;

import android.os.Bundle;

import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.Photo;

import java.util.List;

/**
 * The video pager over a history or collect list ("albumObject"), starting at the album the
 * "photo" extra names by its albumId.
 */
public class CollectPageActivity extends PlayVideoPageActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		List<Album> list = (List<Album>) getIntent().getSerializableExtra("albumObject");
		Photo photo = (Photo) getIntent().getSerializableExtra("photo");
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == photo.getAlbumId()) {
				// PlayVideoPageActivity starts its pager at "index".
				getIntent().putExtra("index", i);
				break;
			}
		}
		super.onCreate(savedInstanceState);
	}
}
