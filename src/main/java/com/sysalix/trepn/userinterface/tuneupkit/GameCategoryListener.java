/*
 * Stores the game category chosen in the settings dialog's game spinner. It looks up the label at
 * the selected position in the same string array the spinner's adapter is built from.
 * NextButtonListener later passes the stored value on; an empty selection leaves it unchanged.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.sysalix.trepn.R;

class GameCategoryListener implements AdapterView.OnItemSelectedListener {
    final TuneupKitSettingsDialog dialog;
    private final Context context;
    
    GameCategoryListener(TuneupKitSettingsDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String[] gameCategoryArray = context.getResources().getStringArray(R.array.game_category_array);
        if (gameCategoryArray != null && gameCategoryArray[position] != null) {
            dialog.gameCategory = gameCategoryArray[position];
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // nothing selected
    }
}
