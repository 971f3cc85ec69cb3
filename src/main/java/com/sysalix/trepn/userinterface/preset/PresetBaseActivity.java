package com.sysalix.trepn.userinterface.preset;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;

public class PresetBaseActivity extends android.support.v7.app.AppCompatActivity implements
        UiEventListener {

    public void onUiCallbackMessage(UiEvent message) {

    }

    @Override
    public void onNotify(Object message) {
        // The bus delivers UiEvent objects; anything else throws ClassCastException here.
        onUiCallbackMessage((UiEvent) message);
    }

    public String getPresetTitle() {
        return getString(R.string.trepn);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after the subclass's onCreate has set its layout. Layouts without a toolbar skip
        // the title and toolbar setup.
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // The title comes from getPresetTitle(), which subclasses may override. The default is
            // R.string.trepn.
            mToolbar.setTitle(getPresetTitle());
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    
    @Override
    public void onDestroy() {
        TrepnService service = TrepnService.getInstance();
        
        // Leaving any preset stops profiling and cancels pending export. A null service is
        // skipped.
        if (service != null) {
            service.stopProfiling();
            service.cancelExport();
        }

        super.onDestroy();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {

		case android.R.id.home: {
			// There is no return here. The item still goes to the superclass, and its result is
			// returned.
			finish();
			break;
		}
			
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onPause() {
        super.onPause();

        UiEventBus.getCallbacks().unregister(this);
        ProfileSession profile = ProfilingManager.getInstance().getProfileData();
        ProfilingManager.getInstance().stopRefreshThread();
    }
    

    @Override
    public void onResume() {
        super.onResume();

        UiEventBus.getCallbacks().register(this);

        ProfileSession profile = ProfilingManager.getInstance().getProfileData();
        // Unlike the list presets, a missing or stopped session does not close the screen. Only
        // the refresh is skipped.
        if (profile != null && profile.getState() != SessionState.NOT_RUNNING) {
            ProfilingManager.getInstance().startRefreshThread();
        }

       AppPreferences.getInstance().setOverlaysEnabled(this, false);
    }
}

/**
 * This class is the root class for all Presets.  It provides no 
 * UI of its own but hooks the activities up to the UI callbacks
 * and the profiling refresh.
 */
