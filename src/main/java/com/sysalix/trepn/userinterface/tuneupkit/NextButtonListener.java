/*
 * Completes the settings dialog. If a settings listener is set, it reads the delayed start and the
 * resolved duration from the dialog's views and passes them on with the stored duration label and
 * categories. It then hides the soft keyboard and dismisses the dialog.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class NextButtonListener implements android.view.View.OnClickListener {
    final TuneupKitSettingsDialog dialog;
    private final Context context;
    
    NextButtonListener(TuneupKitSettingsDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // With no listener the chosen values are dropped, but the keyboard is still hidden and the
        // dialog still closed.
        if (dialog.settingsListener != null) {
            //Call settings listener to capture the settings and continue
            dialog.settingsListener.onSettingsChosen(
                                    dialog.readDelayedStartSeconds(context), 
                                    dialog.durationLabel,
                                    dialog.resolveDurationSeconds(context),
                                    dialog.appCategory,
                                    dialog.gameCategory);
        }
        
        //Ensure that the onscreen keyboard is hidden
        View dialogView = dialog.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager)context.getSystemService(
              Context.INPUT_METHOD_SERVICE);
        if (dialogView != null && imm != null) {
           imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
        }
 
        dialog.dismiss();
    }
}
