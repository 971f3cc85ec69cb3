/*
 * Stores true under the preference key that disables all help dialogs, whichever button was
 * pressed. apply changes the in-memory preferences at once and writes them to disk asynchronously.
 */
package com.sysalix.trepn.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.sysalix.trepn.R;

class DisableHelpClickListener implements DialogInterface.OnClickListener {
    private final SharedPreferences pref;
    private final Context context;

    DisableHelpClickListener(SharedPreferences pref, Context context) {
        this.pref = pref;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(this.context.getResources().getString(R.string.preferences_saved_help_all_dialogs_disabled), true);
        editor.apply();
    }
}
