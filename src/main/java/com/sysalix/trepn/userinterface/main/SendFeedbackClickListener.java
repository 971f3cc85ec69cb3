/*
 * Opens an email app so the user can send feedback. The subject is a resource string followed by
 * the version in the form " (v<version>)".
 */
package com.sysalix.trepn.userinterface.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;

class SendFeedbackClickListener implements View.OnClickListener {

	final MainActivity owner;

	SendFeedbackClickListener(MainActivity activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		String subject = owner.getString(R.string.about_send_feedback_subject)
				+ " (v"
				+ AppPreferences.getInstance().getGeneralSettings()
						.getVersionName(owner) + ")";

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// A bare mailto: URI with ACTION_SENDTO limits the chooser to apps that handle email, and
		// the address goes in EXTRA_EMAIL.
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { owner.getString(R.string.about_send_feedback_address) });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);

		String title = String.format(
				owner.getString(R.string.about_send_feedback_chooser_title_template),
				owner.getString(R.string.about_send_feedback_address));
		// If no app can handle the intent, a toast is shown instead of letting the exception
		// escape the click.
		try {
			owner.startActivity(Intent.createChooser(intent, title));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(owner, "There are no email clients available.", Toast.LENGTH_LONG).show();
		}
	}

}
