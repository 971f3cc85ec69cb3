package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

class ConfirmedStartListener implements DialogInterface.OnClickListener {
	final ConfirmedStartRunnable owner;
	
	ConfirmedStartListener(ConfirmedStartRunnable owner) {
		this.owner = owner;
	}
	
	/**
	 * Confirming clears the active errors, then pauses and resumes refreshing.
	 */
	public void onClick(DialogInterface dialog, int which) {
		ErrorDialogManager.getInstance().clearActiveErrors();
		owner.activity.pauseRefresh();
		owner.activity.resumeRefresh();
	}
}
