package com.sysalix.trepn.utilities.userinterface;

import android.view.View;

/**
 * List row that builds its own view and reports whether it can be selected.
 */
public interface ListItem {
	boolean isSelectable();
	View createView();
}
