/*
 * Carries out a confirmed delete: each selected run's database file is removed from disk, then
 * those runs leave the dialog's list and the selection is emptied.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;

import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.IOException;
import java.util.Set;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

  final DeleteClickListener owner;

  ConfirmDeleteListener(DeleteClickListener deleteListener) {
    this.owner = deleteListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    for (AnalyzeRunItem item : (Set<AnalyzeRunItem>) owner.owner.selectedRuns) {
      try {
        // A run whose file fails to delete is still removed from the list.
        TrepnUtils.deleteRecursively(item.getRun().getDatabaseFile());
      } catch (IOException e) {
        // Ignore
      }
    }
    // Runs must leave the list before the selection is cleared, since removeAll reads the
    // selection.
    owner.owner.runItems.removeAll(owner.owner.selectedRuns);
    owner.owner.selectedRuns.clear();
    owner.owner.runAdapter.notifyDataSetChanged();
    owner.owner.updateButtons();
  }
}
