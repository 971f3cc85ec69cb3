/*
 * Represents one installed application in the app-picker list. It holds the ApplicationInfo chosen
 * by the adapter. When the list asks for a row, it inflates a fresh layout showing the app's label
 * and icon, loaded through the package manager. Rows of this kind are always selectable, unlike
 * category headers.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.userinterface.ListItem;

class ApplicationItem implements ListItem {

	private final ApplicationInfo applicationInfo;
  final ApplicationListAdapter owner;

	public ApplicationItem(ApplicationListAdapter adapter, ApplicationInfo info) {
    this.owner = adapter;
		this.applicationInfo = info;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public View createView() {
		// A null parent means the inflated row is not attached, and a new view is built on every
		// call.
		ViewGroup parent = null;
		RelativeLayout layout = (RelativeLayout) ((LayoutInflater) owner.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.application_category_item, parent);

		TextView name = (TextView) layout.findViewById(R.id.applicationName);
		// loadLabel and loadIcon query the package manager each time the row is built.
		name.setText(this.getApplicationInfo().loadLabel(owner.getContext().getPackageManager()));

		ImageView icon = (ImageView) layout.findViewById(R.id.applicationIcon);
		icon.setImageDrawable(this.getApplicationInfo().loadIcon(owner.getContext().getPackageManager()));
		return layout;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}
}
