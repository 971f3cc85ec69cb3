/*
 * Click handler on MainActivity that starts an ACTION_VIEW intent for the parsed address string,
 * leaving the choice of app to the system.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.sysalix.trepn.R;

/**
 * Opens the developer network web site, whose address is a string resource, in a browser.
 */
class VisitQdevnetClickListener implements View.OnClickListener {

	final MainActivity owner;

	VisitQdevnetClickListener(MainActivity activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(owner.getString(R.string.visit_qdevnet_address)));
		try {
			owner.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(owner, "There is no web browser available.", Toast.LENGTH_LONG).show();
		}
	}

}
