/*
 * A click handler that ignores the event; the dialog's own button handling still applies.
 */
package com.sysalix.trepn.utilities;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// No-op
		}
	}
