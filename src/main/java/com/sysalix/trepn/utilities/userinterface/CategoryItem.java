/*
 * Non-selectable list entry that shows a metric category heading. createView inflates the category
 * row layout and sets its text to the localized name that getCategoryName looks up for the
 * category. toString returns the same name, so any text built from the item matches the row.
 */
package com.sysalix.trepn.utilities.userinterface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.MetricCategory;

public class CategoryItem implements ListItem {
	private final Context context;
	private final MetricCategory category;

	public CategoryItem(Context context, MetricCategory category) {
		this.context = context;
		this.category = category;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Maps each MetricCategory constant to its string resource. A constant not listed in the
	 * switch leaves the empty string.
	 */
	private String getCategoryName() {
		String categoryName = "";

		switch (category) {
		case EPM:
			categoryName = getContext().getResources().getString(R.string.data_type_category_power);
			break;
		case CPU:
			categoryName = getContext().getResources().getString(R.string.data_type_category_cpu);
			break;
		case NETWORK:
			categoryName = getContext().getResources().getString(R.string.data_type_category_network);
			break;
		case THERMAL:
			categoryName = getContext().getResources().getString(R.string.data_type_category_thermal);
			break;
		case OTHER:
			categoryName = getContext().getResources().getString(R.string.data_type_category_other);
			break;
		case NONE:
			categoryName = getContext().getResources().getString(R.string.data_type_category_none);
			break;
		}

		return categoryName;
	}

	@Override
	public boolean isSelectable() {
		// Returns false, so the item reports that it cannot be picked.
		return false;
	}

	@Override
	public View createView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root of the layout must be a TextView for the cast to
		// hold.
		TextView view = (TextView) inflater.inflate(R.layout.sensor_category_item, null);

		view.setText(getCategoryName());

		return view;
	}

	@Override
	public String toString() {
		return getCategoryName();
	}
}
