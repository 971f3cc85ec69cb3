/*
 * Copies the title field into the per-overlay editor after each edit and then refreshes the
 * preview.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sysalix.trepn.R;

/**
 * Listener that handles the changed events in the title EditText field.
 */
class TitleTextWatcher implements TextWatcher {

  final AbstractOverlayPreferences owner;
  private final EditText titleField;

  TitleTextWatcher(AbstractOverlayPreferences owner, EditText titleField) {
    this.owner = owner;
    this.titleField = titleField;
  }

  @Override
  public void afterTextChanged(Editable s) {
    // The text is read from the field rather than from the Editable and is trimmed, so a title of
    // only spaces is stored as an empty string.
    String text = titleField.getText().toString().trim();
    owner.getEditor().putString(
        owner.getResources().getString(R.string.preferences_saved_overlay_title), text);
    if (owner.getOverlayPreview() != null) {
      owner.getOverlayPreview().loadSavedAppearance();
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

}
