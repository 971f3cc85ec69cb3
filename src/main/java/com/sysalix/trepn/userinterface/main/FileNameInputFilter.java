/*
 * Rejects a whole insertion into the file-name field if any character fails
 * TrepnUtils.isValidFileNameChar, or if the insertion starts with whitespace.
 */
package com.sysalix.trepn.userinterface.main;

import android.text.InputFilter;
import android.text.Spanned;

import com.sysalix.trepn.utilities.TrepnUtils;

class FileNameInputFilter implements InputFilter {
	
	final FileChooserDialog dialog;
	
	FileNameInputFilter(FileChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		for (int i = start; i < end; i++) {
			if (!TrepnUtils.isValidFileNameChar(source.charAt(i))
					|| (i == start && Character.isWhitespace(source.charAt(i)))
					|| (i == end && Character.isWhitespace(source.charAt(i)))) {
				// Returning an empty string drops the entire inserted text. For example, typing "
				// x" is refused because it starts with a space.
				return "";
			}
		}
		// Null keeps the input unchanged.
		return null;
	}
}
