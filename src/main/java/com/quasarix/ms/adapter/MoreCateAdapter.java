/*
 * Shows either category names or tag strings in a draggable grid, depending on the isTag flag set
 * by the constructor used. That flag picks the item layout, the view ids the holder looks up, and
 * how each item becomes text. Only tag cells respond to clicks, opening TagActivity with the tag
 * text passed under Constants.TAG.
 */
package com.quasarix.ms.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasarix.ms.model.Cate;
import com.quasarix.ms.model.Constants;
import com.quasarix.ms.view.TagActivity;
import com.tellalia.jinqu.R;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class MoreCateAdapter extends BaseDynamicGridAdapter {

	/**
	 * Fixed at construction: false for a Cate list, true for a String tag list; every branch in
	 * getView and the holder reads it.
	 */
	private boolean isTag;

	public MoreCateAdapter(Context context, List<Cate> cates, int columnCount) {
		super(context, cates, columnCount);
		isTag = false;
	}

	public MoreCateAdapter(Context context,List<String> tags,int columnCount,boolean isTag){
		super(context,tags,columnCount);
		this.isTag = isTag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CateViewHolder holder = null;
		// Reuses a recycled cell and its holder when one is passed in, so inflation and view
		// lookups run only for new cells.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(isTag ? R.layout.item_more_tag_setting : R.layout.item_more_cate, null);
			holder = new CateViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CateViewHolder) convertView.getTag();
		}
		// Items must be String when isTag is true and Cate when it is false, or this cast fails at
		// runtime.
		final String text = isTag ? (String) getItem(position)  : ((Cate) getItem(position)).getName();
		holder.build(text);
		if (isTag) {
			// The listener is set again on every bind so a recycled cell opens the tag it now
			// shows, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(v.getContext(), TagActivity.class);
					i.putExtra(Constants.TAG, text);
					v.getContext().startActivity(i);
				}
			});
		}
		return convertView;
	}

	private class CateViewHolder {
		public TextView txt;
		private LinearLayout wrap;

		private CateViewHolder(View v) {
			// Both ids depend on isTag, so a holder only fits a cell inflated from the matching
			// layout.
			wrap = (LinearLayout) v.findViewById(isTag ? R.id.more_tag_wrap : R.id.more_cate_wrap);
			txt = (TextView) v.findViewById(isTag ? R.id.more_tag_txt : R.id.more_cate_txt);
		}

		void build(String txt) {
			this.txt.setText(txt);
		}
	}

}
