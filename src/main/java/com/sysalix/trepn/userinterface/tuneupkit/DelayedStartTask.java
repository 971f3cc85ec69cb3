/*
 * Runs a countdown before profiling begins. onPreExecute, on the UI thread, inflates a counter
 * view into the activity's statusText and shows it in a dialog. doInBackground polls the clock
 * every 200 ms and publishes the whole seconds remaining, and onProgressUpdate writes each value
 * into statusText. onPostExecute begins profiling on the service unless the task was cancelled,
 * then updates the layout and dismisses the dialog. The running and cancelled flags are written by
 * the cancel listener on the UI thread and read by the background loop and the finishing step.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

//AsyncTask which handles the countdown to start
class DelayedStartTask extends AsyncTask<Long, Long, Void> {    
    final TuneupKitActivity activity;
    
    /**
     * Cleared by the cancel listener to end the countdown loop early, and cleared again once the
     * countdown finishes; isRunning reports it.
     */
    boolean running = true;
    
    /**
     * Set only by the cancel listener. When true, the finishing step still updates the layout and
     * dismisses the dialog but skips beginProfiling.
     */
    boolean cancelled = false;
    
    private AlertDialog progressDialog;
    
    DelayedStartTask(TuneupKitActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // update UI
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity.statusText = (TextView) inflater.inflate(R.layout.baseline_counter, null);
        progressDialog = TrepnUtils.createAlertDialogBuilder((Context) activity)
                                   .setTitle(activity.getString(R.string.tuneupkit_delayed_start_profiling_dialog_title))
                                   .setView(activity.statusText)
                                   .create();
        // A back-press cancel reaches this listener; the next line stops touches outside the
        // dialog from cancelling it.
        progressDialog.setOnCancelListener(new DelayedStartCancelListener(this));
        progressDialog.setCanceledOnTouchOutside(false);
        TrepnUtils.showDialog(progressDialog);
    }
    
    /**
     * 
     * AsyncTask threading overview
     * 
     * doInBackground - setup & count down progress
     * onProgressUpdate - update progress UI (called several times)
     * onPostExecute - order the service to begin profiling after countdown
     * 
     */
    protected Void runCountdown(Long ... params) {
        // params[0] is the delay in milliseconds, because it is added to and compared with
        // System.currentTimeMillis values.
        long duration = params[0];
        
        long startTime = System.currentTimeMillis();
        long remainingTime = startTime + duration - System.currentTimeMillis(); 
        while (running && remainingTime > 0) {
            // Rounds up to whole seconds: 2300 ms left shows 3, and 1 ms left still shows 1 rather
            // than 0.
            publishProgress((long)Math.ceil(remainingTime / 1000.0));
            try {
                // Sleeping 200 ms between checks keeps the shown value close to the real time
                // left, and lets a cancel end the loop within one sleep. An interrupt is ignored
                // and the loop simply checks the time again.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // NOOP
            }
            // The remaining time is recomputed from the fixed start time rather than decremented,
            // so time lost to oversleeping does not add up.
            remainingTime = startTime + duration - System.currentTimeMillis();
        }

        return null;
    }
    
    protected void showCountdown(Long ... params) {
        long timeRemaining = params[0];
        
        // update the UI with the time remaining
        if (activity.statusText != null) {
            activity.statusText.setText(((Long)timeRemaining).toString());
        }
    }
    
    @Override
    protected Void doInBackground(Long ... params) {
        return runCountdown(params);
    }
    
    protected void onCountdownFinished(Void none) {
        
        // begin profiling
        if (!cancelled && activity.getTrepnService() != null) {
            activity.getTrepnService().beginProfiling();
        }
        
        // update UI
        activity.updateLayoutForState(true);
        
        // dismiss the dialog
        progressDialog.dismiss();
        running = false;
    }
 
    @Override
    protected void onPostExecute(Void none) {
        onCountdownFinished(none);
    }
    
    @Override
    protected void onProgressUpdate(Long ... values) {
        showCountdown(values);
    }
    
    public boolean isRunning() {
        return running;
    }
}
