/*
 * Registers one broadcast receiver for the profiling control intents while a controller is
 * attached, and unregisters it on detach. onAttach stores the controller, builds an IntentFilter
 * from action strings kept in resources and registers the receiver with the context. onDetach
 * clears the controller and unregisters the receiver. The registered flag keeps the two balanced,
 * so repeated onAttach calls register only once and onDetach only unregisters what was registered.
 */
package com.sysalix.trepn.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;

/**
 * Registers for the broadcast intents.
 */
public class BroadcastRegistrar implements ControllerListener {
    private final Context context;
    /**
     * Built once and given this registrar, so the same receiver instance is both registered and
     * later unregistered.
     */
    private final BroadcastReceiver receiver = new ProfilingIntentReceiver(this);
    public boolean registered = false;
    /**
     * Set by onAttach and cleared by onDetach, so it is null whenever no controller is attached.
     */
    TrepnController controller;

    public BroadcastRegistrar(Context context) {
        this.context = context;
    }

    public Resources getResources() {
    	return this.context.getResources();
    }

    @Override
    public void onAttach(TrepnController controller) {
        this.controller = controller;
        if (!registered) {
        	// Register a custom intent filter.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getResources().getString(R.string.action_start_profiling));
            intentFilter.addAction(getResources().getString(R.string.action_stop_profiling));
            intentFilter.addAction(getResources().getString(R.string.action_load_preferences));
            intentFilter.addAction(getResources().getString(R.string.action_save_preferences));
            // The optional mpdecision and overlay actions depend on the settings read at
            // registration time; a later change to those settings leaves the filter as it is until
            // the receiver is unregistered and registered again.
            if (AppPreferences.getInstance().getGeneralSettings().isMpdecisionControlEnabled()) {
            	intentFilter.addAction(getResources().getString(R.string.action_stop_mpdecision));
            	intentFilter.addAction(getResources().getString(R.string.action_start_mpdecision));
            }
            if (AppPreferences.getInstance().getGeneralSettings().isOverlayControlEnabled()) {
            	intentFilter.addAction(getResources().getString(R.string.action_hide_overlays));
            	intentFilter.addAction(getResources().getString(R.string.action_show_overlays));
            }
            intentFilter.addAction(getResources().getString(R.string.action_export_to_csv));
            intentFilter.addAction(getResources().getString(R.string.action_atuk_start_profiling));
            intentFilter.addAction(getResources().getString(R.string.action_atuk_stop_profiling));
            intentFilter.setPriority(999);
            this.context.registerReceiver(receiver, intentFilter);
            registered = true;
        }
    }

	@Override
    public void onDetach(TrepnController controller) {
        this.controller = null;
        if (registered) {
            // Android's unregisterReceiver throws for a receiver that is not registered, which the
            // flag check prevents.
            this.context.unregisterReceiver(receiver);
            registered = false;
        }
    }

}
