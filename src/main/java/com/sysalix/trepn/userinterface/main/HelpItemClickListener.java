/*
 * Opens the help detail screen for a tapped row of the help list. The row position goes into the
 * extras under the key string resource, so the detail activity must read that same key; the row id
 * is not used.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sysalix.trepn.R;

class HelpItemClickListener implements AdapterView.OnItemClickListener {

    final HelpMainActivity activity;

    HelpItemClickListener(final HelpMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent i = new Intent(activity, HelpItemActivity.class);
        Bundle extras = new Bundle();

        extras.putInt(activity.getResources().getString(R.string.help_item_index_key), position);
        i.putExtras(extras);

        activity.startActivity(i);

    }

}
