package com.quasarix.ms.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a list of fragments. The list is kept by reference; after it is rebuilt in
 * place, notifyDataSetChanged() drops pages whose fragment is no longer in it.
 */
public class FragmentAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> mList;

	public FragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		int index = mList.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}
}
