/*
 * A file entry in the chooser dialog that also builds its own row view. The constructor inflates
 * the row layout, wires the checkbox to ItemCheckedListener and the row to ItemClickListener, and
 * shows either the checkbox for selectable entries or the directory icon for the others. The
 * selected flag is shared with ItemCheckedListener, which keeps it and the dialog's selected list
 * in step.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;

import java.io.File;

class FileChooserItem extends File {
	
	/**
	 * Written here and also by ItemCheckedListener whenever the checkbox changes.
	 */
	boolean selected;
	
	private ImageView icon;
	
	private CheckBox checkBox;
	
	private View itemView;
	
	final String childName;
	
	private boolean selectionEnabled;
	
	final FileChooserDialog dialog;

	public FileChooserItem(final FileChooserDialog dialog, String directory, String name, boolean enableSelection) {
		super(directory, name);
		this.dialog = dialog;
		childName = name;
		selected = false;
		selectionEnabled = enableSelection;
		LayoutInflater inflater = (LayoutInflater)
				dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.file_chooser_item, null);
		
		checkBox = (CheckBox)layout.findViewById(R.id.selected);
		// Every view lookup is null-checked, so a layout lacking one of these ids still yields a
		// usable item.
		if (checkBox != null) {
			checkBox.setOnCheckedChangeListener(new ItemCheckedListener(this));
			checkBox.setChecked(selected);
    		if (selectionEnabled) {
    			checkBox.setVisibility(View.VISIBLE);
    		} else {
    			checkBox.setVisibility(View.GONE);
    		}
		}
		
		icon = (ImageView)layout.findViewById(R.id.file_chooser_directory);
		if (icon != null) {
		    if (!selectionEnabled) {
		        icon.setVisibility(View.VISIBLE);
		    } else {
		        icon.setVisibility(View.GONE);
		    }
		}
		
    	TextView textView = (TextView)layout.findViewById(R.id.filename);
		if (textView != null) {
			textView.setText(childName);
			// The row only becomes clickable when the filename view exists.
			layout.setOnClickListener(new ItemClickListener(this));
		}
		
		itemView = layout;
	}

	public View getView() {
		return itemView;
	}

	public void setSelected(boolean value) {
		selected = value;
		// The box is only set when it differs, so the check listener runs just on real changes,
		// and that listener updates the dialog's selected list and buttons.
		if (checkBox != null && checkBox.isChecked() != value) {
			checkBox.setChecked(value);
		}
	}
}
