/*
 * Section header in the application list: it shows a title in a text view and reports itself
 * unselectable, so the adapter disables it and getApplicationInfo returns null for it.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.userinterface.ListItem;

class CategoryItem implements ListItem {

	private final Context context;
	private final String title;
  final ApplicationListAdapter owner;

	public CategoryItem(ApplicationListAdapter adapter, Context context, String title) {
	  this.owner = adapter;
		this.context = context;
		this.title = title;
	}

	private String getTitle() {
		return this.title;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public View createView() {
		// The layout's root must be a TextView or this cast fails; it is inflated unattached on
		// every call.
		TextView text = (TextView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.sensor_category_item, null);
		text.setText(getTitle());
		return text;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public String toString() {
		return getTitle();
	}
}
