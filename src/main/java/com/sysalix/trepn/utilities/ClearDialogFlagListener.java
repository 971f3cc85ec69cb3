/*
 * On dismissal, resets the shared TrepnUtils.helpDialogShown flag to false, however the dialog was
 * closed.
 */
package com.sysalix.trepn.utilities;

import android.content.DialogInterface;

class ClearDialogFlagListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			TrepnUtils.helpDialogShown = false;
		}
	}
