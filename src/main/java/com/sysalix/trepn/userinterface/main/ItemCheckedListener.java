/*
 * Keeps a chooser item's selected flag and the dialog's selected list in step with its checkbox,
 * then refreshes the dialog buttons.
 */
package com.sysalix.trepn.userinterface.main;

import android.widget.CompoundButton;

class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final FileChooserItem item;
	
	ItemCheckedListener(FileChooserItem item) {
		this.item = item;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean selected) {
		item.selected = selected;
		
		if (selected) {
			// Guards against adding the same item to the list twice.
			if (!item.dialog.selectedItems.contains(item)) {
				item.dialog.selectedItems.add(item);
			}
		} else {
			item.dialog.selectedItems.remove(item);
		}
		
		// In SAVE mode the name field mirrors the selection: an empty list clears it, and
		// otherwise it shows this item's name.
		if (item.dialog.mode == ChooserMode.SAVE) {
			if (item.dialog.selectedItems.isEmpty()) {
				item.dialog.nameField.setText("");
			} else {
				item.dialog.nameField.setText(item.childName);
			}
		}
		
		item.dialog.updateButtons();
	}
}
