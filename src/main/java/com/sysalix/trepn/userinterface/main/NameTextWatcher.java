/*
 * TextWatcher that acts only once an edit is complete; the two earlier callbacks are left empty,
 * and updateButtons runs after every change, one keystroke at a time.
 */
package com.sysalix.trepn.userinterface.main;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the chooser's buttons whenever the typed file name changes.
 */
class NameTextWatcher implements TextWatcher {

	final FileChooserDialog dialog;

	NameTextWatcher(FileChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		dialog.updateButtons();
	}
}
