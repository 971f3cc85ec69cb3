/*
 * Reacts to a choice in the duration spinner. It looks up the chosen label by position in the same
 * string array the spinner's adapter is built from, and stores it in the dialog's durationLabel.
 * It shows the custom duration label and edit field only when the custom label is chosen.
 * resolveDurationSeconds later compares durationLabel with the same custom string to decide
 * whether to parse that edit field.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sysalix.trepn.R;

class DurationSpinnerListener implements AdapterView.OnItemSelectedListener {
    final TuneupKitSettingsDialog dialog;
    private final Context context;
    private final TextView durationLabel;
    private final EditText customDurationEdit;
    
    DurationSpinnerListener(TuneupKitSettingsDialog dialog, 
                            Context context, 
                            TextView durationLabelView, 
                            EditText durationEdit) {
        this.dialog = dialog;
        this.context = context;
        this.durationLabel = durationLabelView;
        this.customDurationEdit = durationEdit;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes this array directly, so it must stay in the same order as the
        // adapter's array.
        String[] durationArray = context.getResources().getStringArray(R.array.tuneupkit_settings_duration_label_array);
        if (durationArray != null && durationArray[position] != null) {
            
            dialog.durationLabel = durationArray[position];
            
            // Comparing label text, not position, keeps this test correct even if the custom entry
            // moves in the array.
            if (durationArray[position].equals(context.getResources().getString(R.string.tuneupkit_settings_dialog_duration_label_custom))) {
                // show custom duration edittext and label
                durationLabel.setVisibility(View.VISIBLE);
                customDurationEdit.setVisibility(View.VISIBLE);
            } else {
                // hide custom duration edittext and label
                durationLabel.setVisibility(View.GONE);
                customDurationEdit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // nothing selected
    }
}
