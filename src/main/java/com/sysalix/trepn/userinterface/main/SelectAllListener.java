/*
 * Copies each change of the chooser's select-all box onto every listed FileChooserItem. The change
 * may come from a tap, from SelectAllToggleListener or from updateButtons.
 */
package com.sysalix.trepn.userinterface.main;

import android.widget.CompoundButton;

import java.util.ArrayList;

class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
    final FileChooserDialog owner;
    
    SelectAllListener(FileChooserDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        for (FileChooserItem item : (ArrayList<FileChooserItem>) owner.items) {
            item.setSelected(checked);                          
        }
    }
}
