/*
 * newInstance puts the photo in the arguments, onCreate reads it back into mPhoto, and
 * onCreateView loads its url into the image and sends taps to the host activity.
 */
package com.quasarix.ms.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quasarix.ms.model.Photo;
import com.tellalia.jinqu.R;

/**
 * One photo page of PageActivity. A tap on the photo goes to the activity's Callbacks.
 */
public class PhotoFragment extends Fragment {

	/**
	 * The host activity must implement this, since the click handler casts getActivity() to it.
	 */
	public interface Callbacks {
		void onPhotoClick(Photo photo);
	}

	private Photo mPhoto;

	public static PhotoFragment newInstance(Photo photo) {
		PhotoFragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		// Photo is Serializable, so it can travel in the bundle.
		args.putSerializable("photo", photo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here so mPhoto is set before onCreateView uses it.
		mPhoto = (Photo) getArguments().getSerializable("photo");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_photo, container, false);
		ImageView image = (ImageView) v.findViewById(R.id.photo_img);
		ImageLoader.getInstance().displayImage(mPhoto.getUrl(), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((Callbacks) getActivity()).onPhotoClick(mPhoto);
			}
		});
		return v;
	}
}
