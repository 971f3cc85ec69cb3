/*
 * Text preference that accepts signed whole numbers and stores them as an int rather than a
 * string. setText parses the input, persists the int and shows its decimal form.
 * getPersistedString reads the int back as text, so the base class keeps working with strings. The
 * dialog overrides recolor the input text, tint the title and clear the message margins.
 */
package com.sysalix.trepn.utilities.userinterface;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

public class TrepnIntegerEditTextPreference extends EditTextPreference {

	private int value;

	public TrepnIntegerEditTextPreference(Context context) {
		super(context);
		getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
	}

	public TrepnIntegerEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
	}

	public TrepnIntegerEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// Without a stored key the caller's default is returned. Otherwise the stored int is
		// formatted, so 250 becomes "250".
		if (!getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		} else {
			return String.valueOf(getPersistedInt(0));
		}
	}

	@Override 
	protected void showDialog(Bundle unusedStateObject) {
		super.showDialog(unusedStateObject);
		getEditText().setTextColor(getContext().getResources().getColor(R.color.text_color));
		TrepnUtils.tintDialogTitle(getDialog());
	}

	@Override
	protected void onClick() {
		super.onClick();
		TextView messageText = (TextView)getDialog().findViewById(android.R.id.message);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams();
		params.setMargins(0, 0, 0, 0);
		messageText.setLayoutParams(params);
	}

	@Override
	public void setText(String text) {
		try {
			// Text that does not parse, such as an empty field or "12a", keeps the previous value,
			// which starts at 0, so the old number is persisted again.
			value = Integer.parseInt(text);
		} catch (NumberFormatException e) {
		}
		persistInt(value);
		super.setText(String.valueOf(value));
	}

}
