/*
 * Cancels the alert dialog whose button was pressed. It serves as the No button of the chooser's
 * overwrite prompt.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;

class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    final FileChooserDialog owner;
    
    CancelClickListener(FileChooserDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
