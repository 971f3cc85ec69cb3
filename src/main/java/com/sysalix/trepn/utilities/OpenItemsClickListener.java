/*
 * On click, disables the help dialog for every non-null key in items through
 * TrepnUtils.disableHelpDialog. A null list or null keys are skipped, and the button index is
 * ignored.
 */
package com.sysalix.trepn.utilities;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

class OpenItemsClickListener implements DialogInterface.OnClickListener {
    private final ArrayList items;
    private final Context context;

    OpenItemsClickListener(ArrayList items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (items != null) {
            for(String key : (ArrayList<String>)items) {
                if (key != null) {
                    TrepnUtils.disableHelpDialog(context, key);
                }
            }
        }
    }
}
