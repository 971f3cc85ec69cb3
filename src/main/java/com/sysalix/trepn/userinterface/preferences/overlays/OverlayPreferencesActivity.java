/*
 * Shows the settings for one overlay in its own window and closes on an overlay RESET event or on
 * leaving the foreground. onCreate reads the overlay id from the launching intent and passes it to
 * the inflated SingleOverlayPreferences view. It then wires the OK and Cancel buttons to listeners
 * that receive that view.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.overlays.events.OverlayAction;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEvent;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEventHub;
import com.sysalix.trepn.userinterface.overlays.events.OverlayListener;

public class OverlayPreferencesActivity extends Activity implements OverlayListener {
    /**
     * Set from the intent extra in onCreate; the none id means no overlay was given.
     */
    int overlayId;

    public OverlayPreferencesActivity() {
    }

    public void handleOverlayEvent(OverlayEvent event) {
        if (event.getAction() == OverlayAction.RESET) {
            this.finish();
        }
    }

    @Override
    public void onNotify(Object event) {
        this.handleOverlayEvent((OverlayEvent)event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorDrawable backDrawable = new ColorDrawable(this.getResources().getColor(R.color.overlay_mode_preferences_background));
        this.getWindow().setBackgroundDrawable(backDrawable);

        // finish only schedules the close, so with the none id the rest of onCreate still runs and
        // passes that id to the view.
        this.overlayId = this.getIntent().getIntExtra(this.getString(R.string.intent_extra_overlay_id), this.getResources().getInteger(R.integer.overlay_id_none));
        if (this.overlayId == this.getResources().getInteger(R.integer.overlay_id_none)) {
            this.finish();
        }

        this.setContentView(R.layout.preferences_single_overlay);

        SingleOverlayPreferences prefs = (SingleOverlayPreferences)this.findViewById(R.id.preferences_single_overlay);
        prefs.setOverlayId(this.overlayId);
        // The title is the preferences_overlay string followed by the id; for example, id 3
        // appends "3".
        this.setTitle(new StringBuilder(String.valueOf(this.getResources().getString(R.string.preferences_overlay))).append(this.overlayId).toString());

        Button okButton = (Button)this.findViewById(R.id.preferences_overlay_button_ok);
        okButton.setOnClickListener(new SaveAndFinishClickListener(this, prefs));
        Button cancelButton = (Button)this.findViewById(R.id.preferences_overlay_button_cancel);
        cancelButton.setOnClickListener(new RefreshAndFinishClickListener(this, prefs));

        int color = this.getResources().getColor(R.color.trepn_red);

        TextView titleBar = (TextView)this.findViewById(android.R.id.title);
        if (titleBar != null) {
            titleBar.setTextColor(color);
        }

        // Looks up the platform's title divider by name at runtime. Where it doesn't exist, the
        // lookup finds no view and the tint is skipped.
        int dividerId = this.getResources().getIdentifier("titleDivider", "id", "android");
        View divider = this.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(color);
        }

        // Registered here and unregistered in onPause, which also finishes the activity, so it
        // lives for a single stay in the foreground.
        OverlayEventHub.getCallbacks().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        OverlayEventHub.getCallbacks().unregister(this);
        this.finish();
    }
}
