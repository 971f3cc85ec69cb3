/*
 * Flips the select-all box when the current-directory row is tapped. The box's own listener then
 * selects or clears every listed item.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

class SelectAllToggleListener implements View.OnClickListener {
    final FileChooserDialog owner;
    
    SelectAllToggleListener(FileChooserDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.selectAllBox.setChecked(!owner.selectAllBox.isChecked());         
    }
}
