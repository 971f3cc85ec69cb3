/*
 * Manages the floating overlay windows of a profiling session: a map of overlay views keyed by id,
 * a back overlay, an optional help dialog and an invisible full-screen view used to measure the
 * screen. start builds the configured overlays, registers for overlay events and launches a
 * ProcessWatcher thread whose posted tasks hide the overlays while the watched process is in front
 * and refresh them otherwise. View events come back through onNotify to dispatchEvent and mostly
 * end in updateOverlay, which adds or re-lays out windows. stop ends the watcher, whose exit then
 * clears the overlays.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.collection.SensorCollectionManager;
import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.userinterface.overlays.events.OverlayAction;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEvent;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEventHub;
import com.sysalix.trepn.userinterface.overlays.events.OverlayListener;
import com.sysalix.trepn.userinterface.preferences.overlays.OverlayPreferencesActivity;
import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.utilities.common.ShapeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton reached through getInstance; the constructor is package-private, and
 * OverlayManagerHolder builds the one instance.
 */
public class OverlayManager implements OverlayListener {
    /**
     * Set by ProcessStateTask on the handler thread: true while the watched process is in front.
     */
    boolean foreground = true;
    /**
     * Overlays currently tracked, keyed by overlay id; only entries here are redrawn, fed sensor
     * data or counted as enabled. The back overlay is kept apart in backOverlay.
     */
    private final ConcurrentHashMap<Integer, OverlayBaseView> overlays;
    // Posts work to the thread that started the manager.
    Handler handler;
    /**
     * Non-null from start until stop finds it running; start does nothing while it is set, and
     * ClearOverlaysTask clears the overlays only when it is null.
     */
    ProcessWatcher pollerTask;
    /**
     * True from the first layout in refreshOverlays until hideAllOverlays; it decides whether a
     * refresh only redraws or adds windows.
     */
    private boolean overlaysShown;
    /**
     * Guards so the help and back windows are each added and removed once.
     */
    private boolean helpShown;
    private boolean backShown;

    private BackOverlay backOverlay;
    private boolean helpDialogsEnabled;
    private HelpDialogOverlay helpOverlay;
    /**
     * When set, refreshOverlays lays out only this overlay, and the others stay hidden.
     */
    private OverlayBaseView fullScreenOverlay;
    /**
     * Invisible MATCH_PARENT system window whose measured size, once non-zero, is used as the
     * screen size.
     */
    private View fullScreenView;

    OverlayManager() {
        overlays = new ConcurrentHashMap<Integer, OverlayBaseView>();
        overlaysShown = false;
        helpShown = false;
        backShown = false;
    }

    public static OverlayManager getInstance() {
        return OverlayManagerHolder.overlayManager;
    }

    /**
     * Removes the window only if the view is marked displayed, then clears the mark so
     * updateOverlay will add it again; a null overlay or a missing context does nothing.
     */
    private void hideOverlay(OverlayBaseView overlay) {
        if (overlay != null) {
            Context context = TrepnService.getContext();
            if (context != null && overlay.isDisplayed()) {
                WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                wm.removeViewImmediate(overlay);
                overlay.setDisplayed(false);
            }
        }
    }

    /**
     * True as soon as one of the overlay's data points is enabled in SensorMonitor or known to
     * SensorCollectionManager; an overlay with no data points gives false.
     */
    private boolean hasActiveDataPoints(OverlayBaseView overlay) {
        boolean hasActiveDataPoints = false;
        int[] dataPoints = overlay.getDataPoints();
        for (int dp : dataPoints) {
            if (SensorMonitor.getInstance().isSensorEnabled(dp)
                    || SensorCollectionManager.getInstance().hasSensor(dp)) {
                hasActiveDataPoints = true;
                break;
            }
        }
        return hasActiveDataPoints;
    }

    /**
     * Adds the measuring view as a transparent, unfocusable system overlay filling the screen; the
     * lock pairs with the one in removeFullScreenView.
     */
    private void addFullScreenView(Context context) {

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        LayoutParams parameters = new LayoutParams();
        parameters.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
        parameters.gravity = Gravity.TOP | Gravity.RIGHT;
        parameters.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        parameters.width = LayoutParams.MATCH_PARENT;
        parameters.height = LayoutParams.MATCH_PARENT;
        parameters.format = PixelFormat.TRANSPARENT;

        synchronized (OverlayManager.this) {
            fullScreenView = new FullScreenView(this, context);
            wm.addView(fullScreenView, parameters);
        }

    }

    /**
     * Uses the full-screen view's width once it has been laid out (width above 0), and the display
     * metrics before that, such as before its first layout pass.
     */
    private int getScreenWidth(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        if (this.fullScreenView != null) {
            int fsw = this.fullScreenView.getWidth();
            if (fsw > 0)
                screenWidth = fsw;
        }
        return screenWidth;
    }

    /**
     * Same rule as getScreenWidth, applied to the height.
     */
    private int getScreenHeight(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;

        if (this.fullScreenView != null) {
            int fsh = this.fullScreenView.getHeight();
            if (fsh > 0)
                screenHeight = fsh;
        }
        return screenHeight;
    }

    /**
     * Takes the full-screen view out of the window manager; without a context nothing is removed.
     */
    private void removeFullScreenView() {

        Context context = TrepnService.getContext();
        if (context != null) {
            synchronized (OverlayManager.this) {
                if (fullScreenView != null) {
                    WindowManager wm = (WindowManager) context
                            .getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(fullScreenView);
                }
            }
        }
    }

    /**
     * Works on a copy of the map values, so adding the back overlay to the list never touches the
     * map. findFreeLocation gets every tracked overlay and the back overlay as obstacles and
     * returns the position to use for the shape.
     */
    public Point computeLocation(ShapeInfo shapeInfo, int posX, int posY,
            int screenWidth, int screenHeight, int tileDimension) {
        // Get a list containing all of the overlays.
        Collection<OverlayBaseView> existingOverlays = new ArrayList<OverlayBaseView>(
                overlays.values());

        // Include the back overlay if it exists.
        if (backOverlay != null) {
            existingOverlays.add(backOverlay);
        }

        Point newPos = TrepnUtils.findFreeLocation(shapeInfo, existingOverlays,
                posX, posY, screenWidth, screenHeight, tileDimension);
        return newPos;
    }

    /**
     * Returns SUCCESS as soon as the move is queued; the LocationChangeTask runs later on the
     * handler thread, and its LOCATION_CHANGED event makes dispatchEvent re-lay out the view. An
     * unknown id returns FAIL_INVALID_OVERLAY_ID and queues nothing. The handler is only set by
     * start.
     */
    public ErrorCode moveOverlay(int overlayId, int posX, int posY) {
        OverlayBaseView view = null;
        ErrorCode output = ErrorCode.SUCCESS;
        view = overlays.get(overlayId);
        if (view == null) {
            output = ErrorCode.FAIL_INVALID_OVERLAY_ID;
        } else {
            // Apply the move on the handler's thread.
            handler.post(new LocationChangeTask(this, view, posX, posY, overlayId));
        }

        return output;
    }

    /**
     * Returns the stored view for the id or builds one from its saved preferences. A new view is
     * kept in the map only when preview is true, or when it has an active data point and both
     * enabled checks pass; otherwise it is returned but not tracked. The view is always built with
     * preview false, so the argument only bypasses those checks.
     */
    public OverlayBaseView getOrCreateOverlay(Context context, int overlayId,
            boolean preview) {
        OverlayBaseView view = null;

        // First check if we already have this view.
        synchronized (overlays) {
            view = overlays.get(overlayId);
        }
        if (view == null) {
            view = createOverlay(context, overlayId, false,
                    getScreenWidth(context), getScreenHeight(context));

            if (view != null && (preview || (hasActiveDataPoints(view) && view.isEnabled() && view
                    .isOverlayEnabled()))) {
                overlays.put(overlayId, view);

            }
        }

        return view;
    }

    /**
     * Picks the overlay class from the type string saved in the SharedPreferences file named after
     * the id, defaulting to the none type; an unmatched type gives a NoOverlay. Returns null only
     * when context is null.
     */
    public OverlayBaseView createOverlay(Context context, int overlayId,
            boolean preview, int targetWidth, int targetHeight) {

        OverlayBaseView view = null;

        if (context == null)
            return view;

        String overlayType = context.getSharedPreferences(
                Integer.valueOf(overlayId).toString(), Context.MODE_PRIVATE)
                .getString(
                        context.getResources().getString(
                                R.string.preferences_saved_overlay_type),
                        context.getResources().getString(
                                R.string.preferences_overlay_type_none));

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_graph))) {
            view = new GraphOverlay(overlayId, context);
        } else if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_cpu_control_graph))) {
            view = new CpuControlGraphOverlay(overlayId, context);
        } else if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_bar_chart))) {
            view = new BarChartOverlay(overlayId, context);
        } else if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_voltmeter))) {
            view = new VoltmeterOverlay(overlayId, context);
        } else if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_text))) {
            view = new FpsOverlay(overlayId, context);
        } else if (overlayId == context.getResources().getInteger(
                R.integer.overlay_fifth_id)) {
            // Reached only when the saved type matched none of the five types above: the id in
            // overlay_fifth_id then always gets a text overlay, whatever later type, or none, is
            // saved for it.
            view = new FpsOverlay(overlayId, context);
        } else if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_power_savings_bar_chart))) {
            view = new PowerSavingsBarChartOverlay(overlayId, context);
        } else if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_power_savings_graph))) {
            view = new PowerSavingsGraphOverlay(overlayId, context);
        } else if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_cpu_usage))) {
            // Inflated overlays get their id from setOverlayId below rather than from a
            // constructor argument.
            view = (CpuUsageOverlay) inflater.inflate(R.layout.overlay_cpu_usage,
                    null);
        } else if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_mobile_data_usage))) {
            view = (MobileDataUsageOverlay) inflater.inflate(
                    R.layout.overlay_mobile_data_usage, null);
       } else if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_thermal))) {
            view = new ThermalOverlay(overlayId, context);
        } else if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_heterogeneous))) {
            view = (HeterogeneousOverlay) inflater.inflate(
                    R.layout.overlay_heterogeneous, null);
        } else if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_network_traffic))) {
            view = (NetworkTrafficGraphOverlay) inflater.inflate(
                    R.layout.overlay_network_traffic_graph, null);
        } else if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_multicore_bar_chart))) {
            view = (MulticoreBarChartOverlay) inflater.inflate(
                    R.layout.overlay_multicore_bar_chart, null);
        } else if (overlayType.equals(context.getResources().getString(
                R.string.preferences_overlay_type_counter))) {
            view = new CounterOverlay(overlayId, context);
        } else {
            view = new NoOverlay(overlayId, context);
        }

        // Parent size, id and preview flag are set on every created view, so inflated and
        // constructed overlays end up configured alike.
        if (view != null) {
            view.setParentSize(targetWidth, targetHeight);
            view.setOverlayId(overlayId);
            view.setPreview(preview);

        }

        return view;
    }

    /**
     * Hides the window before dropping the map entry; an unknown id does nothing.
     */
    public void removeOverlay(int overlayId) {
        OverlayBaseView view = null;
        synchronized (overlays) {
            view = overlays.get(overlayId);
        }
        if (view != null) {
            hideOverlay(view);
            overlays.remove(overlayId);
        }
    }

    /**
     * Routes an overlay event; null events, a missing context and ids not in the map (other than
     * the back overlay's) are ignored.
     */
    public void dispatchEvent(OverlayEvent event) {
        if (event != null) {
            Context context = TrepnService.getContext();
            if (context != null) {
                // Events for the back overlay only update the back overlay.
                int id = event.getId();
                // Any event for the back overlay, whatever its action, goes to showBackOverlay,
                // which re-places the overlay only if its location changed.
                if (backOverlay != null && id == backOverlay.getOverlayId()) {
                    showBackOverlay(context);
                } else {
                    OverlayBaseView view = overlays.get(id);
                    if (view != null) {

                        switch (event.getAction()) {
                        case FULL_SCREEN:
                            // hideAllOverlays runs first because it clears overlaysShown, so the
                            // refresh below takes its layout branch and, with fullScreenOverlay
                            // now set, adds only this view. A second FULL_SCREEN while one is
                            // active is ignored.
                            if (this.fullScreenOverlay == null) {
                                this.hideAllOverlays();
                                this.fullScreenOverlay = view;
                                this.fullScreenOverlay.setFullscreen(true);
                                this.refreshOverlays(false);
                            }

                            break;
                        case WINDOWED:
                            // Leaving full screen reverses this: everything is hidden, the slot is
                            // cleared, and the refresh re-adds every overlay plus the back and
                            // help windows when their conditions hold.
                            if (this.fullScreenOverlay != null) {
                                this.hideAllOverlays();
                                this.fullScreenOverlay.setFullscreen(false);
                                this.fullScreenOverlay = null;
                                this.refreshOverlays(false);
                            }

                            break;
                        case LOCATION_CHANGED:
                            // Reached from LocationChangeTask; updateOverlay resolves a free
                            // position from the target and saves it.
                            showOverlay(view);
                            break;
                        case ORIENTATION_CHANGED:
                            // Passing true makes updateOverlay resize the view to the current
                            // screen instead of moving it.
                            updateOverlay(view, true);
                            break;
                        case PREFERENCES_CHANGED:
                            // Recreate the overlay from its new preferences.
                            removeOverlay(id);
                            // Preview true keeps the new view in the map even if it is now
                            // disabled; the call only creates and stores it, and adds no window
                            // here.
                            OverlayBaseView overlay = getOrCreateOverlay(
                                    context, id, true);

                            // If this overlay was full screen, the recreated view takes the
                            // full-screen slot.
                            if (this.fullScreenOverlay == view)
                                this.fullScreenOverlay = overlay;

                            break;

                        case OPEN_PREFERENCES:
                            // Clears the view's pressed state before opening its preferences
                            // screen for this id.
                            view.setPressedOnce(false);
                            Intent intent = new Intent(context,
                                    OverlayPreferencesActivity.class);
                            intent.putExtra(context.getResources().getString(
                                    R.string.intent_extra_overlay_id), id);
                            // NEW_TASK lets the activity start from a context that is not an
                            // Activity; combined with it, MULTIPLE_TASK makes each launch open a
                            // new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            context.startActivity(intent);
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Lays out with isAppInForeground false, so a moved view is re-placed rather than resized.
     */
    public void showOverlay(OverlayBaseView overlay) {

        updateOverlay(overlay, false);

    }

    /**
     * Does nothing unless a context exists and the overlay is enabled. A displayed view whose
     * location changed, or any displayed view when isAppInForeground is true, is re-laid out. A
     * view not yet displayed is added and tracked. A displayed view with neither condition is left
     * alone. True for isAppInForeground is the resize path that ORIENTATION_CHANGED uses.
     */
    public void updateOverlay(OverlayBaseView overlay, boolean isAppInForeground) {

        if (overlay != null) {
            Context context = TrepnService.getContext();
            if (context != null && overlay.isOverlayEnabled()) {
                boolean bFull = overlay.isFullscreen();
                WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);

                if (overlay.isDisplayed()
                        && (overlay.hasLocationChanged() || isAppInForeground)) {
                    int screenW = getScreenWidth(context);
                    int screenH = getScreenHeight(context);

                    // The resize path gives the view the current screen size. The move path
                    // instead resolves overlaps from the target location and stores the result.
                    if (isAppInForeground == true)
                        overlay.setParentSize(screenW, screenH);
                    else {

                        // Find a better location if there is overlap.
                        Point newLoc = computeLocation(overlay,
                                overlay.getTargetLocation().x,
                                overlay.getTargetLocation().y, screenW,
                                screenH, 0);

                        // Save the new location.
                        overlay.saveLocation(newLoc.x, newLoc.y);

                    }
                    // Cleared here so the next refresh does not re-place the view again.
                    overlay.setLocationChanged(false);

                    int w = overlay.getOverlayWidth();
                    int h = overlay.getOverlayHeight();

                    // Full screen in landscape fills the screen. In portrait the height is the
                    // width squared over the height, e.g. a 720x1280 screen gives 720*720/1280 =
                    // 405 pixels high and 720 wide.
                    if (bFull) {

                        if (screenW > screenH) {
                            overlay.setLandscape(true);
                            h = screenH;
                            w = screenW;
                        } else {
                            h = (int) (screenW * ((double) screenW / (double) screenH));
                            overlay.setLandscape(false);
                            w = screenW;
                        }
                    }

                    LayoutParams params = new LayoutParams(w, h,
                            LayoutParams.TYPE_SYSTEM_ALERT,
                            LayoutParams.FLAG_NOT_FOCUSABLE
                                    | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                            PixelFormat.TRANSPARENT);

                    params.gravity = overlay.getOverlayGravity();

                    params.x = overlay.getLocation().x;
                    params.y = overlay.getLocation().y;

                    // If the new size equals the view's current size, the layout is updated in
                    // place; otherwise the window is removed and added again with the new
                    // parameters.
                    boolean isSame = (w == overlay.getWidth())
                            && (h == overlay.getHeight());
                    if (!isSame) {
                        wm.removeViewImmediate(overlay);
                        wm.addView(overlay, params);
                    } else {
                        wm.updateViewLayout(overlay, params);
                    }
                } else {
                    // Add the overlay if not already added.

                    int overlayId = overlay.getOverlayId();
                    boolean isPresent;
                    synchronized (overlays) {
                        isPresent = overlays.containsKey(overlayId);
                    }

                    // Try to add it if it is hidden
                    if (!overlay.isDisplayed()) {
                        // Same sizing rules as the branch above, but the position comes from the
                        // saved location without an overlap check.
                        int screenW = getScreenWidth(context);
                        int screenH = getScreenHeight(context);
                        if (isAppInForeground == true) {
                            overlay.setParentSize(screenW, screenH);
                        }

                        int w = overlay.getOverlayWidth();
                        int h = overlay.getOverlayHeight();

                        if (bFull) {

                            if (screenW > screenH) {
                                overlay.setLandscape(true);
                                w = screenW;
                                h = screenH;
                            } else {
                                h = (int) (screenW * ((double) screenW / (double) screenH));
                                overlay.setLandscape(false);
                                w = screenW;
                            }
                        }

                        LayoutParams params = new LayoutParams(w, h,
                                LayoutParams.TYPE_SYSTEM_ALERT,
                                LayoutParams.FLAG_NOT_FOCUSABLE
                                        | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                PixelFormat.TRANSPARENT);

                        params.gravity = overlay.getOverlayGravity();
                        params.x = overlay.getLocation().x;
                        params.y = overlay.getLocation().y;

                        // Only add to the map if previously not present.
                        if (!isPresent) {
                            synchronized (overlays) {
                                overlays.put(overlayId, overlay);
                            }
                        }

                        // Mark that it was displayed.
                        overlay.setDisplayed(true);

                        // Finally add it to the window.
                        wm.addView(overlay, params);
                    }
                }
            }
        }
    }

    /**
     * Entry point for OverlayEventHub once start has registered this manager; each notified object
     * is cast to OverlayEvent, and a null reaches dispatchEvent and is ignored.
     */
    @Override
    public void onNotify(Object object) {

        OverlayEvent event = (OverlayEvent) object;
        dispatchEvent(event);
    }

    /**
     * With overlays already shown and isAppInForeground false, only displayed views are redrawn
     * through postInvalidate, so ProcessStateTask's repeated calls every 100 ms repaint without
     * re-adding windows. Otherwise each configured id is laid out through updateOverlay (null
     * entries are skipped there), or only the full-screen overlay if one is set, and overlaysShown
     * becomes true.
     */
    public void refreshOverlays(boolean isAppInForeground) {
        Context context = TrepnService.getContext();

        if (context != null) {
            int overlayIds[] = context.getResources().getIntArray(
                    R.array.overlay_ids_array);
            // Refresh the overlays if they are already being shown.
            if (overlaysShown && !isAppInForeground) {
                for (int id : overlayIds) {
                    OverlayBaseView view = null;

                    synchronized (overlays) {
                        view = overlays.get(id);
                    }
                    if (view != null && view.isDisplayed()) {
                        view.postInvalidate();
                    }
                }
            } else {

                if (this.fullScreenOverlay == null) {

                    for (int id : overlayIds) {
                        OverlayBaseView overlay = null;

                        synchronized (overlays) {
                            overlay = overlays.get(id);
                        }

                        updateOverlay(overlay, isAppInForeground);
                    }

                    // The back and help windows appear only once at least one tracked overlay is
                    // enabled.
                    if (hasEnabledOverlay()) {
                        showBackOverlay(context);
                        if (helpDialogsEnabled) {
                            showHelpOverlay(context);
                        }
                    }
                } else {
                    updateOverlay(fullScreenOverlay, isAppInForeground);
                }

                overlaysShown = true;
            }
        }
    }

    /**
     * Returns true only when it starts a new session; with a watcher already set, or a null
     * context, it returns false and changes nothing.
     */
    public boolean start(Context context) {

        boolean isStartable = false;

        if (context != null) {

            if (pollerTask == null) {
                // Create the handler on the calling thread.
                handler = new Handler();

                // Added before the overlays are built, so later size queries can use its measured
                // size once it has been laid out.
                addFullScreenView(context);

                // Drop any overlays a stopped session left, then create the configured ones.
                clearOverlays();
                loadOverlays();

                // Load whether or not help dialogs are enabled.
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(context);
                ProfileSession ps = ProfilingManager.getInstance()
                        .getProfileData();

                // Help dialogs stay off without a session or under the ADVANCED preset; otherwise
                // they need the preset's own help setting on and the all-dialogs-disabled setting
                // off, each falling back to its resource default.
                if (ps != null && ps.getPreset() != OverlayPreset.ADVANCED) {
                    this.helpDialogsEnabled = pref
                            .getBoolean(
                                    ps.getPreset().getSavedHelpText(context),
                                    context.getResources()
                                            .getBoolean(
                                                    R.bool.preferences_default_help_dialogs_enabled))
                            && !pref.getBoolean(
                                    context.getResources()
                                            .getString(
                                                    R.string.preferences_saved_help_all_dialogs_disabled),
                                    context.getResources()
                                            .getBoolean(
                                                    R.bool.preferences_default_help_all_dialogs_disabled));
                } else {
                    this.helpDialogsEnabled = false;
                }
                // Watches this app's own package name, so the overlays hide whenever this app
                // comes to the front.
                pollerTask = new ProcessWatcher(this, context,
                        context.getPackageName());
                // Events are received only from here on, so from now the LOCATION_CHANGED events
                // queued by moveOverlay reach dispatchEvent.
                OverlayEventHub.getCallbacks().register(this);
                Thread retVal = new Thread(pollerTask);
                retVal.start();
                isStartable = true;
            }
        }

        return isStartable;

    }

    // This routine must be thread safe
    /*
     * Passes new sensor data to every overlay that shows it.
     */
    public boolean updateData(Sensor sensor, TimedEvent timedEvent) {

        // Returns false only for null inputs, and true otherwise even if no overlay shows this
        // data point. Holding the map lock keeps the synchronized puts from running during the
        // pass.
        boolean result = false;
        if (sensor == null || timedEvent == null)
            return result;

        synchronized (overlays) {
            // Iterate through each overlay and bind the sensor
            // if it is set.
            for (OverlayBaseView overlay : overlays.values()) {

                if (overlay.isDataPointEnabled(sensor.getDataPointId())) {
                    overlay.bindDataPoint(sensor, timedEvent);
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * Once told to stop, the watcher's loop ends after its current pass and posts
     * ClearOverlaysTask, which clears the overlays only if no new session has set pollerTask
     * again. The RESET event and the removal of the full-screen view happen whether or not a
     * watcher was running.
     */
    public void stop() {
        // Stop our poller service
        if (pollerTask != null && pollerTask.isRunning()) {
            pollerTask.stop();
            // Only a running watcher is cleared, which is what lets start run again.
            pollerTask = null;
        }

        // Notify listeners that the overlays are reset.
        OverlayEventHub.getCallbacks().notifyCallbacks(
                new OverlayEvent(OverlayAction.RESET));

        removeFullScreenView();

    }

    /**
     * Adds the centred help dialog once. On API level 10 and below its width is the screen width
     * times the overlay_help_width fraction (getFraction with base 1), e.g. a fraction of 0.5 on
     * an 800-pixel-wide screen gives 400; later levels wrap the content.
     */
    public void showHelpOverlay(Context context) {
        if (!helpShown) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            LayoutParams params;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                int width = (int) (getScreenWidth(context) * context
                        .getResources().getFraction(R.dimen.overlay_help_width,
                                1, 1));
                params = new LayoutParams(width, LayoutParams.WRAP_CONTENT,
                        LayoutParams.TYPE_SYSTEM_ALERT,
                        LayoutParams.FLAG_NOT_FOCUSABLE
                                | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSPARENT);
            } else {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.TYPE_SYSTEM_ALERT,
                        LayoutParams.FLAG_NOT_FOCUSABLE
                                | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSPARENT);
            }

            params.gravity = Gravity.CENTER;

            helpOverlay = new HelpDialogOverlay(context);
            wm.addView(helpOverlay, params);
            helpShown = true;
        }
    }

    /**
     * Minimizes or restores displayed overlays without removing their windows; before the first
     * layout in refreshOverlays nothing changes.
     */
    public void setOverlaysVisible(boolean visible) {
        Context context = TrepnService.getContext();
        if (context != null) {
            int overlayIds[] = context.getResources().getIntArray(
                    R.array.overlay_ids_array);

            // Only touch the overlays if they are being shown.
            if (overlaysShown) {
                for (int id : overlayIds) {
                    OverlayBaseView view = null;
                    synchronized (overlays) {
                        view = overlays.get(id);
                    }
                    if (view != null && view.isDisplayed()) {
                        view.setMinimized(!visible);
                    }
                }
            }

        }

    }

    /**
     * helpShown guards the removal, so a second call does nothing.
     */
    public void hideHelpOverlay(Context context) {
        if (helpShown) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(helpOverlay);
            helpShown = false;
        }
    }

    /**
     * Read by refreshOverlays when it next lays the overlays out; a help dialog already shown
     * stays.
     */
    public void setHelpDialogsEnabled(boolean helpDialogsEnabled) {
        this.helpDialogsEnabled = helpDialogsEnabled;
    }

    /**
     * Always returns true.
     */
    public boolean destroy() {
        // Stop the service task and reset the overlays.
        stop();

        return true;
    }

    /**
     * Creates and tracks each configured overlay id without displaying it; refreshOverlays adds
     * the windows later.
     */
    public void loadOverlays() {
        Context context = TrepnService.getContext();
        if (context != null) {
            int overlayIds[] = context.getResources().getIntArray(
                    R.array.overlay_ids_array);
            for (int id : overlayIds) {
                getOrCreateOverlay(context, id, false);
            }
        }
    }

    /**
     * The first call builds the back overlay, sizes it to the screen and adds it at its own
     * location with top-left gravity. Later calls act only when its location changed: the target
     * is resolved against the other overlays, saved, the flag cleared and the window updated in
     * place with the overlay's own gravity.
     */
    public void showBackOverlay(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        if (!backShown) {
            backOverlay = new BackOverlay(context);
            backOverlay.setOverlayId(context.getResources().getInteger(
                    R.integer.overlay_back_id));
            backOverlay.setPreview(false);

            int screenWidth = getScreenWidth(context);
            int screenHeight = getScreenHeight(context);
            backOverlay.setParentSize(screenWidth, screenHeight);

            int width = backOverlay.getOverlayWidth();
            int height = backOverlay.getOverlayHeight();
            LayoutParams params = new LayoutParams(width, height,
                    LayoutParams.TYPE_SYSTEM_ALERT,
                    LayoutParams.FLAG_NOT_FOCUSABLE
                            | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSPARENT);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.x = backOverlay.getLocation().x;
            params.y = backOverlay.getLocation().y;
            wm.addView(backOverlay, params);

            backShown = true;
        } else if (backOverlay.hasLocationChanged()) {
            int screenWidth = getScreenWidth(context);
            int screenHeight = getScreenHeight(context);
            // Find a better location if there is overlap.
            Point newLoc = computeLocation(backOverlay,
                    backOverlay.getTargetLocation().x,
                    backOverlay.getTargetLocation().y, screenWidth,
                    screenHeight, 0);

            // Save the new location and set location changed to false.
            backOverlay.saveLocation(newLoc.x, newLoc.y);
            backOverlay.setLocationChanged(false);

            int width = backOverlay.getOverlayWidth();
            int height = backOverlay.getOverlayHeight();
            LayoutParams params = new LayoutParams(width, height,
                    LayoutParams.TYPE_SYSTEM_ALERT,
                    LayoutParams.FLAG_NOT_FOCUSABLE
                            | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSPARENT);
            params.gravity = backOverlay.getOverlayGravity();
            params.x = backOverlay.getLocation().x;
            params.y = backOverlay.getLocation().y;
            wm.updateViewLayout(backOverlay, params);
        }
    }

    /**
     * Removes displayed windows first, so no window is left behind once its view leaves the map.
     */
    public void clearOverlays() {
        hideAllOverlays();
        synchronized (overlays) {
            overlays.clear();
        }
    }

    public void hideBackOverlay(Context context) {
        if (backShown) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(backOverlay);
            backShown = false;
        }
    }

    /**
     * Acts only when overlays are shown and a context exists: it removes tracked windows and the
     * help and back windows, then clears overlaysShown so the next refreshOverlays re-adds
     * everything instead of only redrawing.
     */
    public void hideAllOverlays() {
        if (overlaysShown) {
            Context context = TrepnService.getContext();
            if (context != null) {
                for (int id : overlays.keySet()) {
                    synchronized (overlays) {
                        OverlayBaseView view = null;
                        synchronized (overlays) {
                            view = overlays.get(id);
                        }
                        if (view != null) {
                            hideOverlay(view);
                        }
                    }
                }
                hideHelpOverlay(context);
                hideBackOverlay(context);
                overlaysShown = false;
            }
        }
    }

    /**
     * True when overlays are shown and some configured id maps to a view that is enabled,
     * displayed and not minimized.
     */
    public boolean hasVisibleOverlay() {
        Context context = TrepnService.getContext();
        if (context == null) {
            return false;
        }
        boolean ret = false;

        int overlayIds[] = context.getResources().getIntArray(
                R.array.overlay_ids_array);

        if (overlaysShown) {
            for (int id : overlayIds) {
                OverlayBaseView view = overlays.get(id);
                if (view != null && view.isOverlayEnabled()
                        && view.isDisplayed() && !view.isMinimized()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Unlike hasVisibleOverlay, ignores whether the view is displayed or minimized; only
     * configured ids present in the map count.
     */
    public boolean hasEnabledOverlay() {
        Context context = TrepnService.getContext();
        if (context == null) {
            return false;
        }
        boolean ret = false;

        int overlayIds[] = context.getResources().getIntArray(
                R.array.overlay_ids_array);
        for (int id : overlayIds) {
            OverlayBaseView view = overlays.get(id);
            if (view != null && view.isOverlayEnabled()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public boolean isOverlaysShown() {
        return overlaysShown;
    }
}
