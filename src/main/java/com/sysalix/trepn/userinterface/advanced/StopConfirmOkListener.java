/*
 * Confirm handler for the stop dialog. It clears the active errors, records an exit error against
 * the analysis activity, then finishes that activity.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

class StopConfirmOkListener implements DialogInterface.OnClickListener {
	final StopConfirmRunnable owner;
	
	StopConfirmOkListener(StopConfirmRunnable owner) {
		this.owner = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		ErrorDialogManager.getInstance().clearActiveErrors();
		ErrorDialogManager.getInstance().addExitError(owner.activity);
		owner.activity.finish();
	}
}
