/*
 * Moves the file chooser up one level by passing the parent-directory string resource to
 * changeDirectory as the target.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.R;

class ParentDirectoryClickListener implements View.OnClickListener {

	final FileChooserDialog dialog;

	ParentDirectoryClickListener(FileChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.changeDirectory(dialog.getContext().getResources()
				.getString(R.string.file_chooser_parent_directory));
	}

}
