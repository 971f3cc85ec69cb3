/*
 * A help dialog activity that shows a layout with an OK button and a "don't show" button, and
 * closes itself when the overlay event hub sends a RESET action. onCreate turns help dialogs on in
 * the OverlayManager singleton and registers with the hub. onPause turns them off, unregisters and
 * finishes, so the dialog ends as soon as it leaves the foreground.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.overlays.events.OverlayAction;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEvent;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEventHub;
import com.sysalix.trepn.userinterface.overlays.events.OverlayListener;

public class OverlayHelpDialogActivity extends Activity implements OverlayListener {

    public void onHelpEvent(OverlayEvent helpEvent) {
        if (helpEvent.getAction() == OverlayAction.RESET) {
            finish();
        }
    }

    @Override
    public void onNotify(Object notice) {
        // The cast expects every notice the hub delivers to be an OverlayEvent.
        onHelpEvent((OverlayEvent) notice);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.help_dialog_advanced_overlays_title));
        setContentView(R.layout.overlay_help_dialog);

        Button ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new HelpDialogCloseListener(this));

        Button dontShow = (Button) findViewById(R.id.no_show);
        dontShow.setOnClickListener(new HelpDialogDismissListener(this));

        // This pairs with the disable and unregister in onPause. Each registration made here is
        // undone there before the activity finishes.
        OverlayManager.getInstance().setHelpDialogsEnabled(true);
        OverlayEventHub.getCallbacks().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        OverlayManager.getInstance().setHelpDialogsEnabled(false);
        OverlayEventHub.getCallbacks().unregister(this);
        finish();
    }
}
