/*
 * Adapter over AnalyzeRunDialog.runItems, which it reads afresh on every call rather than copying.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lists the dialog's run items; each row is the item's own view.
 */
class RunAdapter extends BaseAdapter {

	final AnalyzeRunDialog dialog;

	RunAdapter(AnalyzeRunDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public int getCount() {
		return dialog.runItems.size();
	}

	@Override
	public Object getItem(int position) {
		return dialog.runItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each entry must be an AnalyzeRunItem that supplies its own view.
		return ((AnalyzeRunItem) dialog.runItems.get(position)).getView();
	}
}
