/*
 * Builds one row of the run-analysis dialog for a recorded profiling session. The constructor
 * inflates the row, fills in the app icon, session name, date, duration and data point count, and
 * wires the row and its check box to listeners. Checking the box adds this item to the dialog's
 * shared selection set. setChecked lets the select-all box drive every row.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.utilities.TrepnUtils;

class AnalyzeRunItem {

	private final ProfileSession run;
	CheckBox checkBox;
	private View layout;
	final AnalyzeRunDialog owner;

	public AnalyzeRunItem(AnalyzeRunDialog dialog, ProfileSession item)
	{
	  owner = dialog;
		run = item;

		// Inflate layout
		ViewGroup parent = null;
		// The row is inflated with a null parent, so it is not attached anywhere and layout params
		// on its root are dropped; getView later hands it out.
		RelativeLayout layout = (RelativeLayout) ((LayoutInflater) owner.getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.analyze_run_item, parent);
		
		// Set up the checkbox
		checkBox = (CheckBox) layout.findViewById(R.id.selected);
		// A layout without the check box gives a row that cannot be selected, and setChecked then
		// does nothing.
		if (checkBox != null) {
		  checkBox.setOnCheckedChangeListener(new RunCheckListener(this));
		}
		layout.setOnClickListener(new RunClickListener(this));

		// Update the resource values
		ImageView icon = (ImageView) layout.findViewById(R.id.icon);
		icon.setImageDrawable(TrepnUtils.getAppIcon(owner.getContext(), run.getPackageName()));

		TextView name = (TextView) layout.findViewById(R.id.text1);
		name.setText(run.getSessionName());

		TextView info = (TextView) layout.findViewById(R.id.text2);
		// Without a date, the second text line keeps whatever the layout sets.
		if(run.getDate() != null)
			info.setText(DateFormat.format(
					"MMM d, yyyy @ hh:mm:ss a", run.getDate()));
		
		TextView info1 = (TextView) layout.findViewById(R.id.text3);
		info1.setText("Duration: " + run.formatShortDuration() +
		    ", ");
		
		TextView info2 = (TextView) layout.findViewById(R.id.text4);
		// The run's data point count is shown as the number of logged data points.
		info2.setText("Logged " + String.valueOf(run.getDataPointCount()) + " data points");

		this.layout = layout;
	}

	public ProfileSession getRun() {
		return run;
	}


	public void setChecked(boolean value) {
		if (checkBox == null)
			return;

		// Skipping an unchanged state avoids a redundant call into the check box; a real change
		// goes through its listener and updates the selection and buttons.
		if (checkBox.isChecked() != value) {
			checkBox.setChecked(value);
		}
	}

	public View getView()
	{
		return layout;
	}
}
