/*
 * Reacts to a choice in the settings dialog's app category spinner. It looks up the chosen label
 * by position in the same string array the spinner's adapter is built from, and stores it in the
 * dialog's appCategory field. It then shows the game category spinner and its label when that
 * label equals the game category string, and hides them otherwise.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysalix.trepn.R;

class AppCategoryListener implements AdapterView.OnItemSelectedListener {
    final TuneupKitSettingsDialog dialog;
    private final Context context;
    private final Spinner gameSpinner;
    private final TextView gameLabel;
    
    AppCategoryListener(TuneupKitSettingsDialog dialog,
                        Context context,
                        Spinner gameSpinner,
                        TextView gameLabel) {
        this.dialog = dialog;
        this.context = context;
        this.gameSpinner = gameSpinner;
        this.gameLabel = gameLabel;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes this array directly, so the array must list its items in the same
        // order as the adapter built from it in the settings dialog.
        String[] appCategoryArray = context.getResources().getStringArray(R.array.app_category_array);
        
        // set the app category
        if (appCategoryArray != null && appCategoryArray[position] != null) {
            dialog.appCategory = appCategoryArray[position];
            
            // The label text is compared, not the position, so reordering the array does not
            // change which entry counts as a game.
            if (appCategoryArray[position].equals(context.getResources().getString(R.string.tuneupkit_settings_dialog_app_category_game))) {
                // app category is game so show game category selection
                gameSpinner.setVisibility(View.VISIBLE);
                gameLabel.setVisibility(View.VISIBLE);
            } else {
                // app category is not game so hide game category selection
                gameSpinner.setVisibility(View.INVISIBLE);
                gameLabel.setVisibility(View.INVISIBLE);
            }
        }
    }
        
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // nothing selected
    }
}
