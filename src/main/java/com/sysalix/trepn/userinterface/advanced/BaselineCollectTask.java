/*
 * Counts down while baseline data is collected for the current profile session, shows the seconds
 * left in a dialog, and can then launch the chosen app. onPreExecute builds the dialog, and the
 * dialog's view becomes the activity's counterView. The background loop polls the session's
 * remaining time every 200 ms and publishes it as whole seconds, which updateCounter writes into
 * counterView. The collecting flag is shared with BaselineCancelListener, which clears it to stop
 * the loop early and to suppress the launch.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.utilities.TrepnUtils;

class BaselineCollectTask extends AsyncTask<ApplicationInfo, Integer, ApplicationInfo> {

	final ProfilingActivity activity;
	/**
	 * Starts true and is cleared by cancellation or by onCollectFinished. The background loop
	 * checks it after each sleep to decide whether to keep polling.
	 */
	boolean collecting = true;
	private AlertDialog baselineDialog;
	
	BaselineCollectTask(ProfilingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
        LayoutInflater inflater = (LayoutInflater)activity
        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The counter view is stored on the activity, and progress updates reach it only through
        // activity.counterView.
        activity.counterView = 
        		(TextView) inflater.inflate(R.layout.baseline_counter, null);
        
        baselineDialog = TrepnUtils.createAlertDialogBuilder((Context) activity)
        		.setTitle(activity.getString(R.string.baseline_collecting_data))
				.setView(activity.counterView)
				.create();
		
        // Cancelling the dialog runs BaselineCancelListener, which ends collection and discards
        // the collected data. Touches outside the dialog cannot cancel it.
        baselineDialog
        		.setOnCancelListener(new BaselineCancelListener(this));
		baselineDialog.setCanceledOnTouchOutside(false);
		
		TrepnUtils.showDialog(baselineDialog);
	}
	
    protected ApplicationInfo collectInBackground(ApplicationInfo... appToRun) {
        ProfileSession profileSession = ProfilingManager
        		.getInstance().getProfileData();
        long timeRemaining = profileSession.getRemainingMillis();
        // Each pass publishes first, then sleeps, then re-reads the time. The last value shown is
        // therefore the one read before time ran out or collection was cancelled.
        while (true) {
            // The count is rounded up so a partial second shows as a whole one: 4200 ms shows 5, 1
            // ms shows 1, and 0 shows 0.
            publishProgress((int) Math
            		.ceil((double) timeRemaining / 1000.0));
           
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // Don't actually care.
            }
    
            // Once collecting is false, the time is not re-read and the loop breaks on this pass.
            if (collecting) {
            	timeRemaining = profileSession.getRemainingMillis();
            	if (timeRemaining > 0) {
            		// Keep collecting.
            		continue;
            	}
            }
            
            break;
        }
	    
	    // An app is returned only if collection was not cancelled and one was passed in. With no
	    // arguments or a null first argument, the result is null.
	    if (collecting && appToRun.length >= 1 && appToRun[0] != null) {
	    	// Start the app!
	    	return appToRun[0];
	    }
	    
	    return null;
    }
    
    /**
     * Runs on the UI thread through onPostExecute. For a non-null app it records the package on
     * the session and as recently profiled, then starts the app's launch intent if the package
     * manager returns one. The dialog is dismissed and collecting is cleared whether or not an app
     * was given.
     */
    protected void onCollectFinished(ApplicationInfo appToRun) {
    	if (appToRun != null) {
			ProfileSession profileSession = ProfilingManager.getInstance()
					.getProfileData();
	    	profileSession.setPackageName(appToRun.packageName);
	    	AppPreferences.getInstance().recordRecentlyProfiled(activity,
	    			appToRun);
	    	
	    	Intent launchIntent = activity.getPackageManager()
	    			.getLaunchIntentForPackage(appToRun.packageName);
	    	
	        if (launchIntent != null) {
	        	activity.startActivity(launchIntent);
	        }
    	}
    	
    	baselineDialog.dismiss();
    	collecting = false;
    }
    
    /**
     * Only the first published value is shown. Updates are skipped while counterView is null.
     */
    protected void updateCounter(Integer... timeRemaining) {
    	if (activity.counterView != null) {
    		activity.counterView.setText(timeRemaining[0].toString());
    	}
    }
    
    /**
     * Returns false once collection has been cancelled or has finished.
     */
    public boolean isCollecting() {
    	return collecting;
    }
    
	@Override
	@SuppressWarnings("unchecked")
	protected ApplicationInfo doInBackground(ApplicationInfo... params) {
		return collectInBackground(params);
	}

	@Override
	protected void onPostExecute(ApplicationInfo result) {
		onCollectFinished(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateCounter(values);
	}
    
}
