/*
 * Adapter for the data point spinners. Each drop-down row is a new view from its item's
 * createView, and rows whose item is not selectable are disabled.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sysalix.trepn.utilities.userinterface.ListItem;

import java.util.ArrayList;

public class DataPointAdapter extends ArrayAdapter<ListItem> {

  final AbstractOverlayPreferences owner;
  private final ArrayList<ListItem> items;

  public DataPointAdapter(AbstractOverlayPreferences owner, Context context, int textViewResourceId,
      ArrayList<ListItem> items) {
    super(context, textViewResourceId, items);
    this.owner = owner;
    this.items = items;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // convertView is ignored, so a fresh view is inflated for every row.
    return items.get(position).createView();
  }

  @Override
  public boolean isEnabled(int position) {
    // An item whose isSelectable returns false cannot be picked from the list.
    return items.get(position).isSelectable();
  }
}
