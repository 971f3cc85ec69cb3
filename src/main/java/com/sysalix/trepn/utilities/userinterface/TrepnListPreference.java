/*
 * List preference whose dialog uses a custom layout with its own title and a single-choice radio
 * list. Tapping a row records its position, reports a positive click and dismisses the dialog.
 * onDialogClosed then stores the entry value at that position if the change listener accepts it.
 * When entries exist, onPrepareDialogBuilder drops the builder's title and positive button.
 */
package com.sysalix.trepn.utilities.userinterface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysalix.trepn.R;

public class TrepnListPreference extends ListPreference implements AdapterView.OnItemClickListener {

	private int selectedIndex;
	private CharSequence title;

	public TrepnListPreference(Context context) {
		super(context);
	}

	public TrepnListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		View view = View.inflate(getContext(), R.layout.list_preference_dialog, null);

		// Falls back to the preference title when no dialog title is set.
		title = getDialogTitle();
		if (title == null) {
			title = getTitle();
		}
		((TextView) view.findViewById(R.id.dialog_title)).setText(title);

		ListView list = (ListView) view.findViewById(android.R.id.list);
		list.setAdapter(new ArrayAdapter<CharSequence>(getContext(), R.layout.trepn_radio_button, getEntries()));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Checks the row of the current value. findIndexOfValue gives -1 when the value is not
		// among the entry values.
		list.setItemChecked(findIndexOfValue(getValue()), true);
		list.setOnItemClickListener(this);

		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// selectedIndex comes from the current value when the dialog is prepared, or from a row
		// tap, so -1 means no matching value is known.
		if (positiveResult && selectedIndex >= 0 && getEntryValues() != null) {
			String value = getEntryValues()[selectedIndex].toString();
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		selectedIndex = position;
		onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
		getDialog().dismiss();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		if (getEntries() == null || getEntryValues() == null) {
			super.onPrepareDialogBuilder(builder);
		} else {
			selectedIndex = findIndexOfValue(getValue());
			builder.setTitle(null);
			builder.setPositiveButton(null, null);
		}
	}

}
