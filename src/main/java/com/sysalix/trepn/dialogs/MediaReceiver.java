/*
 * Turns storage media broadcasts into MEDIA_UNMOUNTED error changes on the shared
 * ErrorDialogManager. A removal action reports the error once and then adjusts storage and active
 * errors. A mount action removes both the unmounted and full errors. Any other registered action,
 * such as media checking, is ignored.
 */
package com.sysalix.trepn.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.export.StorageType;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventType;

class MediaReceiver extends BroadcastReceiver {
  final ErrorDialogManager manager;

  MediaReceiver(ErrorDialogManager manager) {
    this.manager = manager;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
        intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL) ||
        intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) ||
        intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
      // Later removal broadcasts are ignored until a mount removes the pending error.
      if (this.manager.addError(context, PowerEvent.MEDIA_UNMOUNTED)) {
        // With database storage, storage is switched off and the error stays as applyError left
        // it. If a full card is shown, the unmounted error replaces it. Otherwise the unmounted
        // error is hidden but stays pending.
        if (StorageManager.getCallbacks().getStorageType() == StorageType.DATABASE) {
          StorageManager.getCallbacks().setStorageType(StorageType.NONE);
        } else if (this.manager.getActiveErrors().contains(PowerEvent.MEDIA_FULL)) {
          this.manager.getActiveErrors().add(PowerEvent.MEDIA_UNMOUNTED);
          this.manager.clearError(PowerEvent.MEDIA_FULL);
        } else {
          this.manager.clearError(PowerEvent.MEDIA_UNMOUNTED);
        }

        // The UI is notified on every first report, whichever branch ran.
        UiEventBus.getCallbacks().notifyCallbacks(new UiEvent(UiEventType.ERROR, PowerEvent.MEDIA_UNMOUNTED));
      }
    } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
      this.manager.removeError(PowerEvent.MEDIA_UNMOUNTED);
      this.manager.removeMediaFullError();
    }
  }
}
