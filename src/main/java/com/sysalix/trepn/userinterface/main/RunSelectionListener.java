/*
 * Callback that receives the run the user picks in the run-analysis dialog.
 */
package com.sysalix.trepn.userinterface.main;

import com.sysalix.trepn.data.model.ProfileSession;

public interface RunSelectionListener {
	public void onRunSelected(ProfileSession file);
}
