/*
 * Renders each row of the app usage list. The superclass builds or reuses the row view, and the
 * app's icon, label and formatted value are then filled in from the activity's shared apps list.
 * Because the activity supplies both the data and the value text, one adapter serves every usage
 * page.
 */
package com.sysalix.trepn.userinterface.appusage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.AppStats;

import java.util.List;

class AppListAdapter extends ArrayAdapter {
    /**
     * Owner of the shared apps list and of formatValue; rows are read from its list rather than
     * through getItem.
     */
    final AppUsageActivity activity;

    AppListAdapter(AppUsageActivity activity, Context context, int resource, int textViewResourceId, List items) {
        super(context, resource, textViewResourceId, items);
        this.activity = activity;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        TextView applicationView = (TextView)itemView.findViewById(R.id.list_item_application);
        TextView valueView = (TextView)itemView.findViewById(R.id.list_item_value);
        AppStats stats;
        // Locked on the list, matching the monitor onCreate holds while filling it.
        synchronized(this.activity.apps) {
            stats = (AppStats)this.activity.apps.get(position);
        }

        if(stats != null) {
            PackageManager packageManager = this.activity.getPackageManager();

            try {
                float iconWidth = this.activity.getResources().getDimension(R.dimen.list_item_icon_width);
                float iconHeight = this.activity.getResources().getDimension(R.dimen.list_item_icon_height);
                Drawable icon = packageManager.getApplicationIcon(stats.getPackageName());
                // Scales the icon to the dimensions from resources, so every row shows the same
                // icon size whatever the app's own icon is.
                icon.setBounds(0, 0, (int)iconWidth, (int)iconHeight);
                applicationView.setCompoundDrawables(icon, null, null, null);
            } catch (PackageManager.NameNotFoundException e) {
                // Clears any icon left on a recycled row view, so an app whose package is not
                // found does not show the previous row's icon.
                applicationView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                e.printStackTrace();
            }

            applicationView.setText(stats.getLabel());
            valueView.setText(this.activity.formatValue(stats));
        }

        return itemView;
    }
}
