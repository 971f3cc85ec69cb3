/*
 * Handles a row tap in the chooser: names ending with the dialog's default name toggle selection,
 * and any other entry is opened as a directory; the buttons are refreshed either way.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
	
	final FileChooserItem item;
	
	ItemClickListener(FileChooserItem item) {
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		if (item.childName.endsWith(item.dialog.getDefaultName())) {
			item.setSelected(!item.selected);
		} else {
			item.dialog.changeDirectory(item.getAbsolutePath());
		}
		item.dialog.updateButtons();
	}
}
