/*
 * Hosts previews of up to nine overlays, each placed in its own child slot, and keeps them in step
 * with overlay events. addOverlays rebuilds every slot through addOverlay, which asks
 * OverlayManager for a fresh preview and records it by overlay id in a shared map. While attached
 * to a window the layout listens on OverlayEventHub. onNotify routes events to onOverlayEvent,
 * which uses that map to relayout a moved preview, open a settings dialog, or rebuild all slots
 * when preferences change.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;
import com.sysalix.trepn.userinterface.overlays.OverlayManager;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEvent;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEventHub;
import com.sysalix.trepn.userinterface.overlays.events.OverlayListener;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.util.concurrent.ConcurrentHashMap;

public class OverlayLayout extends LinearLayout implements OverlayListener {
    /**
     * Maps each overlay id (a boxed int) to its current preview. addOverlay fills it, and both
     * event handling and layoutOverlay read it, the latter as the set of previews to avoid.
     * ConcurrentHashMap rejects null, so createOverlay must return a view.
     */
    private final ConcurrentHashMap overlaysById = new ConcurrentHashMap<Object, Object>();
    /**
     * Supplied by the host through setActivity; in this class only getActivity reads it.
     */
    private Activity activity;
    boolean layoutEnabled = false;

    public OverlayLayout(Context context) {
        super(context);
    }

    public OverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Can be called again, because each addOverlay clears its slot and replaces the map entry;
     * this is how PREFERENCES_CHANGED refreshes the previews.
     */
    public void addOverlays() {
        this.addOverlay(this.getResources().getInteger(R.integer.overlay_first_id));
        this.addOverlay(this.getResources().getInteger(R.integer.overlay_second_id));
        this.addOverlay(this.getResources().getInteger(R.integer.overlay_third_id));
        this.addOverlay(this.getResources().getInteger(R.integer.overlay_fourth_id));
        this.addOverlay(this.getResources().getInteger(R.integer.overlay_fifth_id));
        this.addOverlay(this.getResources().getInteger(R.integer.overlay_sixth_id));
        this.addOverlay(this.getResources().getInteger(R.integer.overlay_seventh_id));
        this.addOverlay(this.getResources().getInteger(R.integer.overlay_eighth_id));
        this.addOverlay(this.getResources().getInteger(R.integer.overlay_ninth_id));
    }

    /**
     * Maps the id to its slot by comparing it with each id resource in turn. An id that matches
     * none leaves overlayLayout null, and the method then does nothing.
     */
    protected void addOverlay(int overlayId) {
        LinearLayout overlayLayout = null;
        if (overlayId == this.getResources().getInteger(R.integer.overlay_first_id)) {
            overlayLayout = (LinearLayout)this.findViewById(R.id.overlay1);
        } else if (overlayId == this.getResources().getInteger(R.integer.overlay_second_id)) {
            overlayLayout = (LinearLayout)this.findViewById(R.id.overlay2);
        } else if (overlayId == this.getResources().getInteger(R.integer.overlay_third_id)) {
            overlayLayout = (LinearLayout)this.findViewById(R.id.overlay3);
        } else if (overlayId == this.getResources().getInteger(R.integer.overlay_fourth_id)) {
            overlayLayout = (LinearLayout)this.findViewById(R.id.overlay4);
        } else if (overlayId == this.getResources().getInteger(R.integer.overlay_fifth_id)) {
            overlayLayout = (LinearLayout)this.findViewById(R.id.overlay5);
        } else if (overlayId == this.getResources().getInteger(R.integer.overlay_sixth_id)) {
            overlayLayout = (LinearLayout)this.findViewById(R.id.overlay6);
        } else if (overlayId == this.getResources().getInteger(R.integer.overlay_seventh_id)) {
            overlayLayout = (LinearLayout)this.findViewById(R.id.overlay7);
        } else if (overlayId == this.getResources().getInteger(R.integer.overlay_eighth_id)) {
            overlayLayout = (LinearLayout)this.findViewById(R.id.overlay8);
        } else if (overlayId == this.getResources().getInteger(R.integer.overlay_ninth_id)) {
            overlayLayout = (LinearLayout)this.findViewById(R.id.overlay9);
        }

        if (overlayLayout != null) {
            // The overlay fills its slot in both directions.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // Clears any previous preview so that a rebuild leaves one view per slot.
            overlayLayout.removeAllViews();
            // A new preview is created on every call, so settings changed since the last build
            // show up here.
            OverlayBaseView overlay = OverlayManager.getInstance().createOverlay(this.getContext(), overlayId, true, 0, 0);
            this.overlaysById.put(overlayId, overlay);
            overlay.setLayoutParams(layoutParams);
            // The preview takes no clicks or focus, so taps reach the slot's listener. In the
            // fifth slot, setOnClickListener below makes it clickable again.
            overlay.setClickable(false);
            overlay.setFocusable(false);
            overlay.setFocusableInTouchMode(false);
            overlayLayout.setEnabled(overlay.isOverlayEnabled());

            if (overlayId == this.getResources().getInteger(R.integer.overlay_fifth_id)) {
                // The fifth slot is shown only for an FPS module data point paired with two FPS data points
                Sensor firstSensor = SensorManager.getInstance().getSensor(AppPreferences.getInstance().getGeneralSettings().getVideoFpsId());
                Sensor secondSensor = SensorManager.getInstance().getSensor(AppPreferences.getInstance().getGeneralSettings().getCameraFpsId());
                Sensor thirdSensor = SensorManager.getInstance().getSensor(AppPreferences.getInstance().getGeneralSettings().getFpsModuleId());
                // All three sensors must exist with the expected metric types. If any lookup
                // fails, the slot keeps its layout visibility and gets no click listener.
                if (thirdSensor != null && thirdSensor.getMetricType() == MetricType.FPS_MODULE &&
                        firstSensor != null && firstSensor.getMetricType() == MetricType.FPS &&
                        secondSensor != null && secondSensor.getMetricType() == MetricType.FPS) {
                    overlayLayout.setVisibility(View.VISIBLE);
                    // Here the listener goes on the preview rather than the slot, and it is also
                    // given the slot.
                    overlay.setOnClickListener(new DataPointsClickListener(this, overlay, overlayLayout));
                }
            } else {
                // Every other slot opens the settings dialog for its own id when tapped.
                overlayLayout.setOnClickListener(new ShowDialogClickListener(this, overlayId));
            }
            overlayLayout.addView(overlay);
        }
    }

    /**
     * Null events are ignored, as are ids with no preview in this layout and actions not handled
     * below.
     */
    public void onOverlayEvent(OverlayEvent event) {
        if (event != null) {
            int overlayId = event.getId();
            OverlayBaseView updatedOverlay = (OverlayBaseView) this.overlaysById.get(overlayId);
            if (updatedOverlay != null) {
                switch (event.getAction()) {
                    case LOCATION_CHANGED:
                        this.layoutOverlay(updatedOverlay, false);
                        break;
                    case OPEN_PREFERENCES:
                        // Posting queues the dialog on the view's message queue, so it opens after
                        // the current event dispatch returns.
                        this.post(new DeferredDialogRunnable(this, overlayId, updatedOverlay));
                        break;
                    case PREFERENCES_CHANGED:
                        // Rebuilds all nine slots, not just the one whose preferences changed.
                        this.addOverlays();
                        break;
                }
            }
        }
    }

    /**
     * With parentContainerChanged true, only the parent size is updated. With false, the free
     * location found is saved and the location-changed flag is cleared. The preview keeps filling
     * its slot.
     */
    protected void layoutOverlay(OverlayBaseView overlay, boolean parentContainerChanged) {
        if (overlay != null) {
            // Searches for a free spot starting at the overlay's target location, within this
            // layout's current size, against all previews in the map. The search runs even when
            // only the parent size is being updated.
            Point targetLocation = TrepnUtils.findFreeLocation(overlay, this.overlaysById.values(), overlay.getTargetLocation().x, overlay.getTargetLocation().y, this.getWidth(), this.getHeight(), 0);
            
            if (parentContainerChanged) {
                overlay.setParentSize(this.getWidth(), this.getHeight());
            } else {
                // Clears the flag after storing the found point, so the move counts as handled.
                overlay.saveLocation(targetLocation.x, targetLocation.y);
                overlay.setLocationChanged(false);
            }
        }
    }

    @Override
    public void onNotify(Object event) {
        // Assumes every hub notification is an OverlayEvent; any other type throws
        // ClassCastException.
        this.onOverlayEvent((OverlayEvent)event);
    }

    public Activity getActivity() {
        return activity;
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events reach this layout only between attach and detach.
        OverlayEventHub.getCallbacks().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops events from reaching a layout that is no longer on screen.
        OverlayEventHub.getCallbacks().unregister(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
