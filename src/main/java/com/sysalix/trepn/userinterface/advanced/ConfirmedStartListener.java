package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

class ConfirmedStartListener implements DialogInterface.OnClickListener {
	final ConfirmedStartRunnable owner;
	
	ConfirmedStartListener(ConfirmedStartRunnable owner) {
		this.owner = owner;
	}
	
	/**
	 * Confirming clears the active errors, then stops profiling and closes the screen.
	 */
	public void onClick(DialogInterface dialog, int which) {
		ErrorDialogManager.getInstance().clearActiveErrors();
		owner.activity.stopProfiling();
		owner.activity.finishProfiling();
	}
}
