/*
 * Sets TrepnUtils.helpDialogShown back to false whenever the attached dialog is dismissed.
 */
package com.sysalix.trepn.utilities;

import android.content.DialogInterface;

class ResetDialogFlagListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			TrepnUtils.helpDialogShown = false;
		}
	}
