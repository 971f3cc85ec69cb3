/*
 * Adapter over FileChooserDialog.items, which it reads afresh on every call rather than copying.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lists the chooser's file items; each row is the item's own view.
 */
class FileListAdapter extends BaseAdapter {

	final FileChooserDialog dialog;

	FileListAdapter(FileChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public int getCount() {
		return dialog.items.size();
	}

	@Override
	public Object getItem(int position) {
		return dialog.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each entry must be a FileChooserItem that supplies its own view.
		return ((FileChooserItem) dialog.items.get(position)).getView();
	}
}
