/*
 * List preference whose entry values are stored as ints. persistString parses the chosen value,
 * and getPersistedString turns the stored int back into text.
 */
package com.sysalix.trepn.utilities.userinterface;

import android.content.Context;
import android.util.AttributeSet;

public class TrepnIntegerListPreference extends TrepnListPreference {

	public TrepnIntegerListPreference(Context context) {
		super(context);
	}

	public TrepnIntegerListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		if (!getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		} else {
			return String.valueOf(getPersistedInt(0));
		}
	}

	@Override
	protected boolean persistString(String value) {
		// A null value stores nothing and returns false.
		return (value == null ? false : persistInt(Integer.valueOf(value)));
	}

}
