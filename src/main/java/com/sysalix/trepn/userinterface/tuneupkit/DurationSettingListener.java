/*
 * Copies the settings chosen in the dialog onto the activity, then either warns about a short
 * duration or starts profiling, based on the resource minimum and whether this is the first
 * choice.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.res.Resources;

import com.sysalix.trepn.R;

class DurationSettingListener implements TuneupKitSettingsListener {
	final TuneupKitActivity activity;

	DurationSettingListener(TuneupKitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSettingsChosen(long customDurationSeconds, String label, long durationSeconds,
			String appCategory, String appTag) {
		this.activity.customDurationSeconds = customDurationSeconds;
		this.activity.label = label;
		this.activity.durationSeconds = durationSeconds;
		this.activity.appCategory = appCategory;
		this.activity.appTag = appTag;

		Resources resources = this.activity.getResources();
		int warningTime = resources.getInteger(R.integer.tuneupkit_settings_dialog_duration_minimum_duration_without_warning);
		// Below the resource minimum, a warning is shown instead of starting; -1 (until stopped) has
		// no limit. The warning receives initialState.
		if (this.activity.durationSeconds != -1 && this.activity.durationSeconds < warningTime) {
			this.activity.showLowDurationWarning(this.activity.initialState);
		} else if (this.activity.initialState) {
			this.activity.beginProfiling();
		}
		// Cleared after every choice, so only the first call can begin profiling or pass true to
		// the warning.
		this.activity.initialState = false;
	}
}
