/*
 * Provides the shared base for floating overlay views. Each overlay keeps its settings in a
 * SharedPreferences file named after its id, draws with coordinates given as fractions of its
 * current pixel size, and turns touches into drag, tap and open-preferences events posted to
 * OverlayEventHub. Subclasses supply a width and height for each screen-size bucket and bind
 * sensor data. getOverlayWidth and getOverlayHeight pick one of those sizes, clamp it to a share
 * of the parent and cache it. Positions are stored as offsets from the nearest parent corner, so
 * saveLocation and getLocation convert in opposite directions, and neither gives useful results
 * until setParentSize has supplied positive parent dimensions.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.userinterface.overlays.events.OverlayAction;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEvent;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEventHub;
import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.utilities.common.ShapeInfo;
import com.sysalix.trepn.utilities.userinterface.TwoFingerGestureDetector;

import java.util.Locale;

/**
 * Exposes its overlay size and id through the ShapeInfo methods, so layout code can treat overlays
 * as plain shapes.
 */
public abstract class OverlayBaseView extends RelativeLayout implements ShapeInfo {

    /**
     * Holds -1 until a constructor or setOverlayId assigns it. Its decimal text names the
     * SharedPreferences file that every load and save in this class uses.
     */
    private int overlayId;
    /**
     * Sensor ids use -1 to mean no sensor. This is both the starting value and the fallback when
     * settings hold no saved id.
     */
    private int firstSensorId;
    private int firstSensorColor;
    private int secondSensorId;
    private int secondSensorColor;
    private boolean showValue;
    private int valueColor;
    /**
     * Gives the title baseline position in pixels, read from dimension resources. drawTitle uses
     * it unscaled, unlike the fractional drawing helpers.
     */
    private float titleX;
    private float titleY;
    private boolean fullscreen = false;
    private boolean landscape = true;
    private boolean preview = false;
    private boolean dialogPreview = false;
    private boolean displayed = false;
    private boolean minimized = false;
    private int parentWidth;
    private int parentHeight;
    /**
     * Caches the computed size. Zero or a negative value means the next getOverlayWidth or
     * getOverlayHeight call computes it again.
     */
    private int cachedWidth;
    private int cachedHeight;
    /**
     * Holds the height-to-width ratio of the view, refreshed on each size change.
     */
    private float textScale;
    /**
     * Is set to true by dragging and by minimize changes. Other code can clear it through
     * setLocationChanged.
     */
    boolean locationChanged = false;
    /**
     * Holds offsets measured from the corner of the parent named by quadrant, not absolute
     * coordinates. getLocation converts them back.
     */
    private Point location = new Point(0,0);
    /**
     * Records where a drag or minimize change wants the overlay to go. It is written here and read
     * by callers through getTargetLocation.
     */
    private Point targetLocation = new Point(0,0);
    /**
     * Is subtracted from raw screen coordinates in handleDrag to turn finger positions into
     * coordinates relative to the parent.
     */
    private Point parentLocation = new Point(0,0);
    /**
     * Takes the values 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right. saveLocation
     * picks it from where the overlay centre lies.
     */
    private int quadrant = 0;
    private boolean minimizeCheckboxEnabled = true;
    /**
     * Marks that a first tap has shown the tap-to-edit hint, so the next tap opens preferences.
     */
    private boolean pressedOnce = false;
    /**
     * The first detector reports single taps. The second detector is used when single taps must
     * not trigger tap handling.
     */
    private GestureDetector gestureDetector;
    private GestureDetector gestureDetectorNoSingleTap;
    private RelativeLayout toggleContainer;

    float unitScale = 1.0f;

    ToggleButton toggleButton;

    /**
     * initialize resets overlayId to -1, so the id has to be assigned after that call to survive.
     */
    public OverlayBaseView(int overlayId, Context context) {
        super(context);
        this.initialize();
        this.overlayId = overlayId;
    }

    public OverlayBaseView(int overlayId, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
        this.overlayId = overlayId;
    }

    public OverlayBaseView(int overlayId, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize();
        this.overlayId = overlayId;
    }

    /**
     * These constructors leave overlayId at -1 until setOverlayId is called.
     */
    public OverlayBaseView(Context context) {
        super(context);
        this.initialize();
    }

    public OverlayBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public OverlayBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize();
    }

    /**
     * Loads the actual location to display the overlay at
     */
    private void loadSavedLocation() {
        // Reads from the settings file named after the overlay id. That id must already be set, or
        // the -1 file is used.
        SharedPreferences settings =
                getContext().getSharedPreferences(Integer.toString(overlayId), Context.MODE_PRIVATE);

        int defaultLocation = getResources().getInteger(R.integer.preferences_overlay_location_default);
        int x = settings.getInt(getResources().getString(R.string.preferences_saved_overlay_location_x), defaultLocation);
        int y = settings.getInt(getResources().getString(R.string.preferences_saved_overlay_location_y), defaultLocation);
        // The quadrant is read before the stored offsets are applied, because those offsets only
        // make sense relative to the saved corner.
        quadrant = settings.getInt(getResources().getString(R.string.preferences_saved_overlay_quadrant), getResources().getInteger(R.integer.preferences_overlay_quadrant_default));

        // A negative saved coordinate falls back to the computed default position. applyLocation
        // then converts that position to a quadrant offset and also persists it.
        if (x < 0 || y < 0) {
            this.applyLocation(this.getDefaultLocation());
        } else {
            this.setStoredLocation(x, y);
        }
    }

    /**
     * Establises default settings for the overlay
     */
    protected void initialize() {
        // Resets every appearance field to its resource default, so a view shows sensible values
        // before loadSavedAppearance runs.
        this.overlayId = -1;
        this.firstSensorId = -1;
        this.firstSensorColor = getResources().getColor(R.color.preferences_overlay_default_first_data_point_color);
        this.secondSensorId = -1;
        this.secondSensorColor = getResources().getColor(R.color.preferences_overlay_default_second_data_point_color);
        this.showValue = getResources().getBoolean(R.bool.preferences_overlay_default_show_value);
        this.valueColor = getResources().getColor(R.color.preferences_overlay_default_value_color);
        this.titleX = getResources().getDimension(R.dimen.overlay_title_x);
        this.titleY = getResources().getDimension(R.dimen.overlay_title_y);
        this.textScale = 1.0f;
        setBackgroundColor(Color.TRANSPARENT);
        // Both detectors wrap listeners holding this view. The first one also reacts to single
        // taps, the second one does not.
        this.gestureDetector = new TwoFingerGestureDetector(this.getContext(), new OverlaySingleTapListener(this));
        this.gestureDetectorNoSingleTap = new TwoFingerGestureDetector(this.getContext(), new OverlayScaleListener(this));

        // Create minimize toggle panel
        LayoutParams layoutParams = new LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.overlay_toggle_panel_width),
                getResources().getDimensionPixelSize(R.dimen.overlay_toggle_panel_height));
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The toggle panel is inflated without a root and gets its size from the explicit
        // LayoutParams when it is added below.
        toggleContainer = (RelativeLayout)inflater.inflate(R.layout.checkbox, null);
        toggleButton = (ToggleButton)toggleContainer.findViewById(R.id.checkbox);
        // A checked toggle means the overlay is expanded, so it starts as the inverse of the
        // minimized flag.
        toggleButton.setChecked(!this.isMinimized());
        toggleButton.setOnClickListener(new OverlayMinimizeListener(this));

        if (toggleButton != null) {
            if(this.isMinimized()) {
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }

        // Top-right anchoring is applied just before the panel is added. setMinimized later
        // replaces these params to centre the panel when minimized.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(toggleContainer, layoutParams);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Uses float division, so a 200x100 view gives 0.5. A zero width gives Infinity or NaN
        // rather than an exception.
        this.textScale = (1.0f * this.getHeight()) / this.getWidth();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Sets the stored location without saving it to settings
     */
    public void setStoredLocation(int x, int y) {
        // Values are taken as offsets from the current quadrant's corner and are not saved to
        // settings.
        this.location.x = x;
        this.location.y = y;
    }

    /**
     * Draws a line in the overlay, scaled to the current size of the overlay
     */
    protected void drawScaledLine(Canvas canvas, float xp0, float yp0, float xp1, float yp1, int xScale, int yScale, Paint paint) {
        // The endpoints are fractions multiplied by xScale and yScale. The stroke width is
        // multiplied by getScaleFactor, so on a 200x100 view a 0.01 stroke becomes 1.5 px. The
        // original width is restored so the caller's Paint is unchanged.
        float strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(getScaleFactor() * strokeWidth);
        canvas.drawLine(xScale * xp0, yScale * yp0, xScale * xp1, yScale * yp1, paint);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Draws a line in the overlay
     */
    protected void drawLine(Canvas canvas, float x0, float y0, float x1, float y1, Paint paint) {
        // Scales by the view's own width and height, so (0,0) to (1,1) draws a full diagonal.
        this.drawScaledLine(canvas, x0, y0, x1, y1, this.getWidth(), this.getHeight(), paint);
    }

    /**
     * Draws a circle in the overlay relative to the current size of the overlay
     */
    protected void drawScaledCircle(Canvas canvas, float xc, float yc, float radius, Paint paint) {
        // The centre is a fraction of width and height. The radius is scaled by the average side
        // from getScaleFactor, so the circle stays round on non-square views.
        canvas.drawCircle(this.getWidth() * xc, this.getHeight() * yc, getScaleFactor() * radius, paint);
    }

    /**
     * Draws an arc in the overlay
     */
    protected void drawArc(Canvas canvas, RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        // Builds a new pixel rectangle from the fractional oval, leaving the caller's RectF
        // untouched.
        RectF scaledOval = new RectF(oval.left * this.getWidth(), oval.top * this.getHeight(), oval.right * this.getWidth(), oval.bottom * this.getHeight());
        canvas.drawArc(scaledOval, startAngle, sweepAngle, useCenter, paint);
    }

    /**
     * Draws text in the overlay relative to the current size of the overlay
     */
    protected void drawScaledText(Canvas canvas, String text, float x, float y, int xScale, int yScale, Paint paint) {
        // Outside fullscreen the text size follows the longer view side. In fullscreen it follows
        // the shorter side.
        this.drawSizedText(canvas, text, x, y, xScale, yScale, !this.isFullscreen(), false, paint);
    }

    /**
     * Draws text in the overlay
     */
    protected void drawTextAt(Canvas canvas, String text, float x, float y, Paint paint) {
        this.drawScaledText(canvas, text, x, y, getWidth(), getHeight(), paint);
    }

    /**
     * Draws text on the path in the overlay
     */
    protected void drawTextOnPath(Canvas canvas, String text, Path path, float hOffset, float vOffset, int xScale, int yScale, Paint paint) {
        // Offsets are fractions multiplied by the scales. The text size is temporarily multiplied
        // by the scale factor and then restored.
        float textSize = paint.getTextSize();
        paint.setTextSize(getScaleFactor() * textSize);
        canvas.drawTextOnPath(text, path, hOffset * xScale, vOffset * yScale, paint);
        paint.setTextSize(textSize);
    }

    /**
     * Draws text in the overlay relative to the current size of the overlay
     * Properly sized
     */
    protected void drawSizedText(Canvas canvas, String text, float x, float y, int xScale, int yScale, boolean useMax, boolean useVerticalCenter, Paint paint) {
        // The Paint's text size is treated as a fraction, not pixels. With size 0.1, a 300x200
        // view and useMax, the pixel size is 300 times 0.1 times the overlay_text_scale fraction.
        float textSize = paint.getTextSize();
        float textScaleX = paint.getTextScaleX();

        int size = useMax ? Math.max(getWidth(), getHeight()) : Math.min(getWidth(), getHeight());
        // Casting to long drops the fractional part of the computed pixel size.
        long scaledSize = (long)(size * textSize * getResources().getFraction(R.dimen.overlay_text_scale, 1, 1));

        paint.setTextSize(scaledSize);
        // Horizontal stretching is reset so the glyph width depends only on the computed size. The
        // caller's stretch is restored afterwards.
        paint.setTextScaleX(1);

        if (useVerticalCenter) {
            // Lowers the baseline by half the text size, so y roughly marks the vertical middle of
            // the text.
            canvas.drawText(text, xScale * x, yScale * y + (scaledSize / 2.0f), paint);
        } else {
            canvas.drawText(text, xScale * x, yScale * y, paint);
        }

        paint.setTextSize(textSize);
        paint.setTextScaleX(textScaleX);
    }

    /**
     * Fills a rect in the overlay
     */
    protected void fillRect(Canvas canvas, float x0, float y0, float x1, float y1, Paint paint) {
        // Corners are fractions of the view size, so (0,0,1,1) fills the whole view.
        canvas.drawRect(x0 * this.getWidth(), y0 * this.getHeight(), x1 * this.getWidth(), y1 * this.getHeight(), paint);
    }

    /**
     * Moves the empty path to a point relative to the current overlay size
     */
    public void moveTo(Path path, float x, float y) {
        path.moveTo(this.getWidth() * x, this.getHeight() * y);
    }

    /**
     * Connects a line from the current point to the provided point, relative to the current overlay size
     */
    public void lineTo(Path path, float x, float y) {
        path.lineTo(this.getWidth() * x, this.getHeight() * y);
    }

    /**
     * Saves the given location of the overlay relative to the parent's size
     */
    public void applyLocation(Point location) {
        // A null point is ignored. Otherwise the absolute point is converted and persisted by
        // saveLocation.
        if (location != null) {
            this.saveLocation(location.x, location.y);
        }
    }

    /**
     * Stores the location relative to the parent's quadrant it lies in and saves it into settings
     */
    public void saveLocation(int newX, int newY) {
        // Does nothing, setting neither quadrant nor settings, until the parent size is positive.
        if (getParentWidth() > 0 && getParentHeight() > 0) {
            // The quadrant follows the half of the parent that holds the overlay centre. With a
            // 1000x800 parent and a 200x100 overlay at (700,50), the centre is (800,100), which
            // gives quadrant 1.
            if (newX + (this.getOverlayWidth() / 2) >= getParentWidth() / 2) {
                if (newY + (this.getOverlayHeight() / 2) >= getParentHeight() / 2) {
                    quadrant = 3;
                } else {
                    quadrant = 1;
                }
            } else if (newY + (this.getOverlayHeight() / 2) >= getParentHeight() / 2) {
                quadrant = 2;
            } else {
                quadrant = 0;
            }

            switch(quadrant) {
            case(0):
                this.location.x = newX;
                this.location.y = newY;
                break;
            case(1):
                // Stores the distance from the right edge. In the example, x becomes 1000-700=300,
                // so the overlay keeps its gap to the right edge if the parent width changes.
                this.location.x = getParentWidth() - newX;
                this.location.y = newY;
                break;
            case(2):
                this.location.x = newX;
                this.location.y = getParentHeight() - newY;
                break;
            case(3):
                this.location.x = getParentWidth() - newX;
                this.location.y = getParentHeight() - newY;
                break;
            }

            SharedPreferences.Editor editor =
                    this.getContext().getSharedPreferences(Integer.toString(overlayId), Context.MODE_PRIVATE).edit();
            editor.putInt(getResources().getString(R.string.preferences_saved_overlay_location_x), this.location.x);
            editor.putInt(getResources().getString(R.string.preferences_saved_overlay_location_y), this.location.y);
            editor.putInt(getResources().getString(R.string.preferences_saved_overlay_quadrant), this.quadrant);
            // apply writes the three values asynchronously, without blocking the caller.
            editor.apply();
        }
    }

    /**
     * Loads the saved appearance from settings and redraws the overlay
     */
    public void loadSavedAppearance() {
        // Missing keys fall back to -1 sensor ids and the resource colours and flags, matching
        // initialize.
        SharedPreferences settings =
                getContext().getSharedPreferences(Integer.toString(this.getOverlayId()), Context.MODE_PRIVATE);

        this.firstSensorId = settings.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point), -1);
        this.firstSensorColor = settings.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point_color),
                getResources().getColor(R.color.preferences_overlay_default_first_data_point_color));
        this.secondSensorId = settings.getInt(getResources().getString(R.string.preferences_saved_overlay_second_data_point), -1);
        this.secondSensorColor = settings.getInt(getResources().getString(R.string.preferences_saved_overlay_second_data_point_color),
                getResources().getColor(R.color.preferences_overlay_default_second_data_point_color));
        this.showValue = settings.getBoolean(getResources().getString(R.string.preferences_saved_overlay_show_value), 
                getResources().getBoolean(R.bool.preferences_overlay_default_show_value));
        this.valueColor = settings.getInt(getResources().getString(R.string.preferences_saved_overlay_value_color),
                getResources().getColor(R.color.preferences_overlay_default_value_color));

        // postInvalidate schedules a redraw and may be called off the UI thread.
        postInvalidate();
    }

    /**
     * Loads the saved enabled status from settings
     */
    public boolean isOverlayEnabled() {
        // Reads settings on every call instead of caching the flag, so changes made through other
        // instances of the same id are seen.
        SharedPreferences settings =
                getContext().getSharedPreferences(Integer.toString(overlayId), Context.MODE_PRIVATE);

        return settings.getBoolean(getContext()
                .getString(R.string.preferences_saved_overlay_enabled), 
                getContext().getResources()
                .getBoolean(R.bool.preferences_overlay_default_enabled));
    }

    /**
     * Toggles the overlays enable/disable state
     */
    public void toggleEnabled() {
        // Reads the stored state and writes its inverse. Two calls in a row return it to the
        // starting value.
        setOverlayEnabled(!isOverlayEnabled());
    }

    /**
     * Saves the overlay's enabled status to settings and redraws as necessary
     */
    public void setOverlayEnabled(boolean enabled) {
        // The background drawable shows the state right away. The new value is then persisted
        // asynchronously.
        this.setBackgroundResource(enabled ? R.drawable.overlay_location_item_normal : 
                R.drawable.overlay_location_item_disabled);
        postInvalidate();

        SharedPreferences.Editor editor =
                this.getContext().getSharedPreferences(Integer.toString(overlayId), Context.MODE_PRIVATE).edit();
        editor.putBoolean(getContext().getString(R.string.preferences_saved_overlay_enabled), enabled);
        editor.apply();
    }

    /*
     * Getters
     */
    
    public int getFirstSensorId() {
        return this.firstSensorId;
    }
    
    public int getFirstSensorColor() {
        return this.firstSensorColor;
    }
    
    public int getSecondSensorId() {
        return this.secondSensorId;
    }
    
    public int getSecondSensorColor() {
        return this.secondSensorColor;
    }
    
    public boolean getShowValue() {
        return this.showValue;
    }
    
    public int getValueColor() {
        return this.valueColor;
    }
    
    public float getTextScale() {
        return this.textScale;
    }
    
    public GestureDetector getGestureDetector() {
        return this.gestureDetector;
    }
    
    public GestureDetector getGestureDetectorNoSingleTap() {
        return this.gestureDetectorNoSingleTap;
    }
    
    /**
     * Returns an empty string when no title has been saved.
     */
    public String getTitle() {
        SharedPreferences settings =
                this.getContext().getSharedPreferences(Integer.toString(this.overlayId), Context.MODE_PRIVATE);
        
        return settings.getString(getResources().getString(R.string.preferences_saved_overlay_title), "");
    }
    
    public Point getTargetLocation() {
        return this.targetLocation;
    }
    
    public boolean isLandscape() {
        return this.landscape;
    }
    
    /**
     * Reverses saveLocation. In quadrant 1 with stored x 300 and parent width 1000, x is 700. A
     * quadrant outside 0 to 3 gives (0,0).
     */
    @Override
    public Point getLocation() {
        int x = 0;
        int y = 0;

        switch(quadrant) {
        case(0):
            x = location.x;
            y = location.y;
            break;
        case(1):
            x = getParentWidth() - location.x;
            y = location.y;
            break;
        case(2):
            x = location.x;
            y = getParentHeight() - location.y;
            break;
        case(3):
            x = getParentWidth() - location.x;
            y = getParentHeight() - location.y;
            break;
        }

        return new Point(x, y);
    }
    
    public Point getParentLocation() {
        return this.parentLocation;
    }
    
    public int getOverlayId() {
        return this.overlayId;
    }
    
    public boolean isFullscreen() {
        return this.fullscreen;
    }
    
    public boolean isFullscreenCheck() {
        return this.isFullscreen();
    }
    
    /**
     * Subclasses can override this to return false, which skips the parent-relative size limit in
     * both size getters.
     */
    protected boolean isSizeClamped() {
        return true;
    }
    
    /**
     * When minimized, returns the toggle panel width and leaves the cache alone. Otherwise
     * computes the width once and reuses cachedWidth until setOverlayWidth resets it.
     */
    public int getOverlayWidth() {
        int width;

        if(isMinimized()) {
            width = getResources().getDimensionPixelSize(R.dimen.overlay_toggle_panel_width);
        } else {
            if (cachedWidth <= 0) {
                float scaledWidth;
                // Masks the configuration down to the screen-size bucket, which selects the
                // subclass width.
                switch (getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) {
                    case (Configuration.SCREENLAYOUT_SIZE_SMALL):
                        scaledWidth = getOverlayWidthSmall();
                        break;

                    case (Configuration.SCREENLAYOUT_SIZE_NORMAL):
                        scaledWidth = getOverlayWidthNormal();
                        break;

                    case (Configuration.SCREENLAYOUT_SIZE_LARGE):
                        // A large-bucket screen whose smallest width is at least 720dp uses the
                        // extra-large width.
                        if (TrepnUtils.getSmallestScreenWidthDp(getContext()) >= 720) {
                            scaledWidth = getOverlayWidthXLarge();
                        } else {
                            scaledWidth = getOverlayWidthLarge();
                        }
                        break;

                    case (Configuration.SCREENLAYOUT_SIZE_XLARGE):
                        final int xxl_limit = getResources()
                                .getInteger(R.integer.screen_size_xxlarge_limit);
                        int width_in_pixels = getResources().getDisplayMetrics().widthPixels;
                        int height_in_pixels = getResources().getDisplayMetrics().heightPixels;
                        
                        boolean is_xxl_phone; 

                        // In the extra-large bucket, either pixel dimension above the
                        // screen_size_xxlarge_limit resource selects the extra-extra-large width.
                        if (width_in_pixels > xxl_limit || height_in_pixels > xxl_limit) {
                            is_xxl_phone = true;
                        } else {
                            is_xxl_phone = false;
                        }

                        if (is_xxl_phone) {
                            scaledWidth = getOverlayWidthXXLarge();
                        } else {
                            scaledWidth = getOverlayWidthXLarge();
                        }
                        break;

                    default:
                        scaledWidth = getOverlayWidthUndefined();
                        break;
                }

                // The limit is a fraction of the parent width that depends on orientation. With
                // parent 1000 and fraction 0.5 the limit is 500, so a 600 width clamps to 500.
                if (isSizeClamped()) {
                    float maxWidthFraction;
                    if (getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT) {
                        maxWidthFraction =
                                getResources().getFraction(
                                        R.dimen.overlay_max_width_portrait, 1, 1);
                    } else {
                        maxWidthFraction =
                                getResources().getFraction(
                                        R.dimen.overlay_max_width_landscape, 1, 1);
                    }
                    
                    int maxWidth = (int)(maxWidthFraction * getParentWidth());

                    if (scaledWidth > maxWidth) {
                        // When the unclamped width would pass the right edge, the stored x offset
                        // is pulled back to parent width minus the limit. In the example that is
                        // 500. The check uses the quadrant-relative offset as stored.
                        if (scaledWidth + location.x >= getParentWidth()) {
                            location.x = getParentWidth() - maxWidth;
                        }

                        scaledWidth = maxWidth;
                    }
                }

                // A zero parent width makes the limit zero, so a positive width clamps to 0. A
                // cached 0 then triggers a fresh computation on the next call.
                cachedWidth = (int)scaledWidth;
            }

            width = cachedWidth;
        }

        return width;
    }

    /**
     * Each bucket getter returns a pixel width. It is consulted only while the cache is empty and
     * the overlay is not minimized.
     */
    protected abstract float getOverlayWidthUndefined();

    protected abstract float getOverlayWidthXXLarge();

    protected abstract float getOverlayWidthXLarge();

    protected abstract float getOverlayWidthLarge();

    protected abstract float getOverlayWidthNormal();

    protected abstract float getOverlayWidthSmall();

    /**
     * Mirrors getOverlayWidth with heights. The minimized case uses the panel height, and clamping
     * may pull the stored y offset up instead of x.
     */
    public int getOverlayHeight() {
        int height;

        if(isMinimized()) {
            height = getResources().getDimensionPixelSize(R.dimen.overlay_toggle_panel_height);
        } else {
            if (cachedHeight <= 0) {
                float scaledHeight;
                switch (getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) {
                    case (Configuration.SCREENLAYOUT_SIZE_SMALL):
                        scaledHeight = getOverlayHeightSmall();
                        break;

                    case (Configuration.SCREENLAYOUT_SIZE_NORMAL):
                        scaledHeight = getOverlayHeightNormal();
                        break;

                    case (Configuration.SCREENLAYOUT_SIZE_LARGE):
                        if (TrepnUtils.getSmallestScreenWidthDp(getContext()) >= 720) {
                            scaledHeight = getOverlayHeightXLarge();
                        } else {
                            scaledHeight = getOverlayHeightLarge();
                        }
                        break;

                    case (Configuration.SCREENLAYOUT_SIZE_XLARGE):
                        final int xxl_limit = getResources()
                                .getInteger(R.integer.screen_size_xxlarge_limit);
                        int width_in_pixels = getResources().getDisplayMetrics().widthPixels;
                        int height_in_pixels = getResources().getDisplayMetrics().heightPixels;
                        
                        boolean is_xxl_phone; 

                        if (width_in_pixels > xxl_limit || height_in_pixels > xxl_limit) {
                            is_xxl_phone = true;
                        } else {
                            is_xxl_phone = false;
                        }

                        if (is_xxl_phone) {
                            scaledHeight = getOverlayHeightXXLarge();
                        } else {
                            scaledHeight = getOverlayHeightXLarge();
                        }
                        break;

                    default:
                        scaledHeight = getOverlayHeightUndefined();
                        break;
                }
                
                if (isSizeClamped()) {
                    float maxHeightFraction;
                    if (getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT) {
                        maxHeightFraction =
                                getResources().getFraction(
                                        R.dimen.overlay_max_height_portrait, 1, 1);
                    } else {
                        maxHeightFraction =
                                getResources().getFraction(
                                        R.dimen.overlay_max_height_landscape, 1, 1);
                    }
                    
                    int maxHeight = (int)(maxHeightFraction * getParentHeight());

                    if (scaledHeight > maxHeight) {
                        if (scaledHeight + location.y >= getParentHeight()) {
                            location.y = getParentHeight() - maxHeight;
                        }

                        scaledHeight = maxHeight;
                    }
                }

                cachedHeight = (int)scaledHeight;
            }

            height = cachedHeight;
        }

        return height;
    }

    /**
     * Each bucket getter returns a pixel height, used under the same conditions as the width
     * getters.
     */
    protected abstract float getOverlayHeightUndefined();

    protected abstract float getOverlayHeightXXLarge();

    protected abstract float getOverlayHeightXLarge();

    protected abstract float getOverlayHeightLarge();

    protected abstract float getOverlayHeightNormal();

    protected abstract float getOverlayHeightSmall();

    @Override
    public int getShapeHeight() {
        return this.getOverlayHeight();
    }
    
    @Override
    public int getShapeId() {
        return this.getOverlayId();
    }
    
    @Override
    public int getShapeWidth() {
        return this.getOverlayWidth();
    }
    
    /**
     * Top-left gravity matches getLocation, which returns absolute offsets from the parent's
     * top-left corner.
     */
    public int getOverlayGravity() {
        return Gravity.TOP | Gravity.LEFT;
    }
    
    public int getParentWidth() {
        return this.parentWidth;
    }
    
    public int getParentHeight() {
        return this.parentHeight;
    }

    /**
     * By default an overlay declares no sensors, so the preview check in drawOverlay finds nothing
     * and draws no disabled shading.
     */
    public int[] getDataPoints() {
        return new int[0];
    }
    
    public boolean isPreview() {
        return this.preview;
    }
    
    public boolean isDialogPreview() {
        return this.dialogPreview;
    }
    
    public boolean isDisplayed() {
        return this.displayed;
    }
    
    public boolean isMinimized() {
        return this.minimized;
    }
    
    public boolean isMinimizeCheckboxEnabled() {
        return this.minimizeCheckboxEnabled;
    }
    
    public boolean hasLocationChanged() {
        return this.locationChanged;
    }
    
    public boolean isPressedOnce() {
        return this.pressedOnce;
    }
    
    /**
     * Averages the two sides with integer division before widening to float, so 201 and 100 give
     * 150. Fullscreen uses the computed overlay size instead of the view's laid-out size.
     */
    public float getScaleFactor() {
        return ((isFullscreen() ? this.getOverlayWidth() : this.getWidth()) +
               (isFullscreen() ? this.getOverlayHeight() : this.getHeight()))
               / 2;
    }

    /**
     * Returns an absolute top-left point chosen by matching the id against resource ids. The first
     * four ids take the corners, the fifth is bottom centre, and the sixth to ninth sit on the
     * left or right edge at one third or two thirds of the free height. An unmatched id gives
     * (0,0).
     */
    protected Point getDefaultLocation() {
        int yOffset = getResources().getDimensionPixelSize(R.dimen.overlay_y_offset);
        if (this.getOverlayId() == getResources().getInteger(R.integer.overlay_first_id)) {
            return new Point(0, yOffset);
        } else if (this.getOverlayId() == getResources().getInteger(R.integer.overlay_second_id)) {
            return new Point(this.getParentWidth() - this.getOverlayWidth(), yOffset);
        } else if (this.getOverlayId() == getResources().getInteger(R.integer.overlay_third_id)) {
            return new Point(0, this.getParentHeight() - this.getOverlayHeight());
        } else if (this.getOverlayId() == getResources().getInteger(R.integer.overlay_fourth_id)) {
            return new Point(this.getParentWidth() - this.getOverlayWidth(),
                    this.getParentHeight() - this.getOverlayHeight());
        } else if (this.getOverlayId() == getResources().getInteger(R.integer.overlay_fifth_id)) {
            if ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) ==
                    Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                // Bottom center on extra-large screens
                return new Point((this.getParentWidth() -
                        this.getOverlayWidth()) / 2,
                        this.getParentHeight() - this.getOverlayHeight());
            } else {
                // Bottom center, raised by the default overlay height
                return new Point((this.getParentWidth() - this.getOverlayWidth()) / 2,
                        this.getParentHeight()
                        - getResources().getInteger(R.integer.overlay_height_default)
                        - this.getOverlayHeight());
            }
        } else if (this.getOverlayId() == getResources().getInteger(R.integer.overlay_sixth_id)) {
            // With a parent height of 800 and an overlay height of 100, y is (800-100)/3=233 after
            // integer division.
            return new Point(0, (this.getParentHeight() - this.getOverlayHeight()) / 3);
        } else if (this.getOverlayId() == getResources().getInteger(R.integer.overlay_seventh_id)) {
            return new Point(this.getParentWidth() - this.getOverlayWidth(),
                    (this.getParentHeight() - this.getOverlayHeight()) / 3);
        } else if (this.getOverlayId() == getResources().getInteger(R.integer.overlay_eighth_id)) {
            return new Point(0, (this.getParentHeight() - this.getOverlayHeight()) * 2 / 3);
        } else if (this.getOverlayId() == getResources().getInteger(R.integer.overlay_ninth_id)) {
            return new Point(this.getParentWidth() - this.getOverlayWidth(),
                    (this.getParentHeight() - this.getOverlayHeight()) * 2 / 3);
        } else if (this.getOverlayId() == getResources().getInteger(R.integer.overlay_back_id)) {
            int backYOffset = getResources().getDimensionPixelSize(R.dimen.overlay_back_y_offset);
            return new Point(0, backYOffset);
        }
        return new Point(0, 0);
    }

    /**
     * Traces the view's full bounds with a stroke width taken from resources.
     */
    protected void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.overlay_border));
        paint.setStrokeWidth(getResources().getDimension(R.dimen.overlay_border_stroke));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    /**
     * The text size is a fraction that drawSizedText later multiplies by the view size, so the
     * hint scales with the overlay.
     */
    protected void drawTapToEditHint(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.overlay_hints));
        paint.setTextSize(getResources().getFraction(R.dimen.overlay_tap_to_edit_hint_size, 1, 1));
        paint.setTextAlign(Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        drawTextAt(canvas,
                getResources().getString(R.string.overlay_tap_to_edit_hint),
                getResources().getFraction(R.dimen.overlay_tap_to_edit_hint_x, 1, 1),
                getResources().getFraction(R.dimen.overlay_tap_to_edit_hint_y, 1, 1),
                paint);
    }
    
    protected void hideCheckbox() {
        if(this.toggleButton != null) {
            this.toggleButton.setVisibility(RelativeLayout.GONE);
        }
    }

    /**
     * Draws each newline-separated part of the hint string on its own line. Each line moves down
     * by the increment fraction times its index, so the third line sits two increments below the
     * first.
     */
    protected void drawDataPointHint(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.overlay_hints));
        paint.setTextSize(getResources().getFraction(R.dimen.overlay_data_point_not_enabled_hint_size, 1, 1));
        paint.setTextAlign(Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);

        String hint = getResources().getString(R.string.overlay_data_point_not_enabled_hint);
        if (!TrepnUtils.isNullOrEmpty(hint)) {
            String[] hintChildren = hint.split("\n");
            float hintCounter = 0;
            for (String hintChild : hintChildren) {
                drawTextAt(canvas,
                        hintChild,
                        getResources().getFraction(R.dimen.overlay_data_point_not_enabled_hint_x, 1, 1),
                        getResources().getFraction(R.dimen.overlay_data_point_not_enabled_hint_y, 1, 1) + getResources().getFraction(R.dimen.overlay_data_point_not_enabled_hint_newline_increment, 1, 1) * hintCounter,
                        paint);
                hintCounter += 1;
            }
        }
    }

    /**
     * Fills the whole canvas with the background colour, using the shading alpha from resources.
     */
    protected void drawDisabledShading(Canvas canvas) {
        Paint paint = new Paint();
        int defaultTransparency = getResources().getInteger(R.integer.overlay_data_point_not_enabled_hint_shading);
        paint.setColor(getResources().getColor(R.color.overlay_background));
        paint.setAlpha(defaultTransparency);
        paint.setAntiAlias(true);
        canvas.drawPaint(paint);
    }

    /**
     * Draws at fixed pixel positions and size, unaffected by the overlay scale. Upper-casing with
     * Locale.US keeps the result independent of the device locale.
     */
    protected void drawTitle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.overlay_title));
        paint.setTextSize(getResources().getDimension(R.dimen.overlay_title_text_size));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);

        SharedPreferences settings = getContext().getSharedPreferences(Integer.toString(overlayId), Context.MODE_PRIVATE);

        canvas.drawText(settings.getString(getResources().getString(R.string.preferences_saved_overlay_title), "").toUpperCase(Locale.US), 
                titleX, 
                titleY,
                paint);
    }

    /**
     * Transparency comes from the app-wide default preferences, not from the per-overlay file, so
     * it is the same for all overlays.
     */
    protected void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        int defaultTransparency = sharedPreferences.getInt(getResources().getString(R.string.preferences_saved_general_overlay_transparency), 
            getResources().getInteger(R.integer.preferences_general_default_transparency));
        paint.setColor(getResources().getColor(R.color.overlay_background));
        paint.setAlpha(defaultTransparency);
        paint.setAntiAlias(true);
        canvas.drawPaint(paint);
    }

    /**
     * Shows the tap-to-edit hint after a first tap, unless the overlay is minimized or fullscreen.
     */
    public void drawOverlay(Canvas canvas) {
        if (!this.isMinimized() && this.isPressedOnce() && !this.isFullscreen()) {
            drawTapToEditHint(canvas);
        }

        // Only a non-dialog preview checks sensors. Ids unknown to SensorManager are skipped.
        // Shading and the hint appear when at least one sensor was found and every sensor found
        // reports not enabled.
        if (this.isPreview() && !this.isDialogPreview()) {
            int[] dataPointIds = this.getDataPoints();
            int enabledDataPointCount = 0;
            int identifiedDataPointCount = 0;
            for (int dpId : dataPointIds) {
                Sensor dp = SensorManager.getInstance().getSensor(dpId);

                if (dp != null) {
                    ++enabledDataPointCount;
                    if (!dp.isEnabled(getContext())) {
                        ++identifiedDataPointCount;
                    } 
                }
            }

            if (enabledDataPointCount > 0 && enabledDataPointCount == identifiedDataPointCount) {
                drawDisabledShading(canvas);
                drawDataPointHint(canvas);
            }
        }
    }

    public abstract void bindDataPoint(Sensor dataPoint, TimedEvent evt);

    public abstract boolean isDataPointEnabled(int dataPointId);

    @Override
    protected void onDraw(Canvas canvas) {
        drawOverlay(canvas);
    }

    /**
     * A preview uses the default RelativeLayout handling. Otherwise the event goes to one of the
     * two detectors and is reported as handled, and a touch outside the view clears the first-tap
     * state.
     */
    protected boolean dispatchTouch(MotionEvent event, boolean shouldSingleTap) {
        boolean isHandled;

        if (this.isPreview()) {
            isHandled = super.onTouchEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                this.setPressedOnce(false);
            }

            // Fullscreen overlays use the detector without single taps, even when the caller asks
            // for single-tap handling.
            if (shouldSingleTap && !this.isFullscreen()) {
                this.getGestureDetector().onTouchEvent(event);
            } else {
                this.getGestureDetectorNoSingleTap().onTouchEvent(event);
            }

            isHandled = true;
        }

        return isHandled;
    }

    /**
     * Dragging is allowed unless the overlay is both fullscreen and landscape. Either way it
     * returns true, consuming the gesture.
     */
    public boolean handleDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!this.isFullscreen() || !this.isLandscape()) {
            synchronized(this) {
                // Subtracts the finger's offset inside the view and the parent's screen origin
                // from the raw finger position. A raw x of 500, a touch offset of 20 and a parent
                // at 0 give 480.
                int x = (int)(e2.getRawX() - e1.getX() - this.getParentLocation().x);
                int y = (int)(e2.getRawY() - e1.getY() - this.getParentLocation().y);
                this.setTargetLocation(x, y);
            }
            
            this.locationChanged = true;
            // Listeners get the overlay id and must read the new point through getTargetLocation.
            OverlayEventHub.getCallbacks().notifyCallbacks(new OverlayEvent(this.getOverlayId(), OverlayAction.LOCATION_CHANGED));
        }
        
        return true;
    }

    /**
     * Opens preferences for a non-minimized, non-fullscreen overlay. The fifth overlay does this
     * in preview mode alone.
     */
    public boolean handleSingleTap(MotionEvent e) {
        if (!this.isMinimized() && !this.isFullscreen()) {
            // The fifth overlay opens its preferences on a single tap only in preview
            if (this.getOverlayId() != getResources().getInteger(R.integer.overlay_fifth_id) || this.isPreview()) {
                this.setPressedOnce(false);
                postInvalidate();
                OverlayEventHub.getCallbacks().notifyCallbacks(new OverlayEvent(this.getOverlayId(), OverlayAction.OPEN_PREFERENCES));
            }
        }
        return true;
    }

    /**
     * Feeds child-bound events to the detector without single taps. It returns false so the events
     * still reach children such as the toggle button.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        dispatchTouch(ev, false);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dispatchTouch(event, true);
    }

    /**
     * In preview a tap opens preferences at once. Otherwise the first tap arms pressedOnce and
     * shows the hint, and a second tap opens preferences unless the overlay is minimized. For the
     * fifth overlay setPressedOnce has no effect, so this path stays in the first-tap branch.
     */
    public boolean handleTap(MotionEvent event) {
        if (this.isPreview()) {
            OverlayEventHub.getCallbacks().notifyCallbacks(new OverlayEvent(this.getOverlayId(), OverlayAction.OPEN_PREFERENCES));
        } else {
            if (!this.isPressedOnce()) {
                this.setPressedOnce(true);
                postInvalidate();
            } else if (!this.isMinimized()) {
                this.setPressedOnce(false);
                postInvalidate();
                OverlayEventHub.getCallbacks().notifyCallbacks(new OverlayEvent(this.getOverlayId(), OverlayAction.OPEN_PREFERENCES));
            }
        }
        
        return true;
    }

    /*
     * Setters
     */
    
    protected void showCheckbox() {
        if(this.toggleButton != null) {
            this.toggleButton.setVisibility(RelativeLayout.VISIBLE);
        }
    }
    
    /**
     * Updates the existing Point in place, so a reference returned by getTargetLocation sees the
     * change.
     */
    public void setTargetLocation(int x, int y) {
        this.targetLocation.x = x;
        this.targetLocation.y = y;
    }
    
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }
    
    /**
     * Takes a quadrant-relative offset like setStoredLocation, does not persist it, and ignores
     * null.
     */
    public void setLocation(Point location) {
        if (location != null) {
            this.setStoredLocation(location.x, location.y);
        }
    }
    
    /**
     * Has to run before saveLocation, loadSavedLocation or size clamping can give meaningful
     * results, since each reads these values.
     */
    public void setParentSize(int parentWidth, int parentHeight) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
    }
    
    /**
     * Also makes the id the Android view id. Location loading is skipped for the overlay_id_none
     * id, but appearance is loaded for any id.
     */
    public void setOverlayId(int overlayId) {
        this.overlayId = overlayId;
        this.setId(overlayId);

        if (this.overlayId != getResources().getInteger(R.integer.overlay_id_none)) {
            this.loadSavedLocation();
        }
        
        this.loadSavedAppearance();
    }
    
    /**
     * The minimize checkbox is hidden in fullscreen and shown again when fullscreen ends.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        
        if(this.fullscreen) {
            this.hideCheckbox();
        } else {
            this.showCheckbox();
        }
    }

    /**
     * Leaving preview shows the checkbox again only if it is enabled.
     */
    public void setPreview(boolean preview) {
        this.preview = preview;
        
        if(this.preview) {
            this.hideCheckbox();
        } else if(this.isMinimizeCheckboxEnabled()) {
            this.showCheckbox();
        }
    }
    
    /**
     * A dialog preview is also a preview, so clearing it clears preview too.
     */
    public void setDialogPreview(boolean dialogPreview) {
        this.dialogPreview = dialogPreview;
        this.setPreview(this.dialogPreview);
    }
    
    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }
    
    /**
     * The width is measured before the flag flips, because getOverlayWidth returns the panel width
     * while minimized.
     */
    public void setMinimized(boolean minimized) {
        if(this.minimized != minimized) {
            int originalWidth = this.getOverlayWidth();
            
            this.minimized = minimized;
            
            if(this.toggleContainer != null) {
                if(this.minimized) {
                    // Minimized overlays centre the toggle panel. Expanded ones pin it top-right,
                    // as initialize does.
                    LayoutParams layoutParams = new LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.overlay_toggle_panel_width),
                            getResources().getDimensionPixelSize(R.dimen.overlay_toggle_panel_height));
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    this.updateViewLayout(this.toggleContainer, layoutParams);
                } else {
                    LayoutParams layoutParams = new LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.overlay_toggle_panel_width),
                            getResources().getDimensionPixelSize(R.dimen.overlay_toggle_panel_height));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    this.updateViewLayout(this.toggleContainer, layoutParams);
                }
                
                if(this.toggleButton != null) {
                    this.toggleButton.setChecked(!this.minimized);
                }
            }

            // Shifts x by the width change so the right edge stays in place. Collapsing from 300
            // px to a 60 px panel at x 700 targets 940, and the right edge stays at 1000.
            this.setTargetLocation(originalWidth - this.getOverlayWidth() + this.getLocation().x,
                    this.getLocation().y);
            this.locationChanged = true;
            OverlayEventHub.getCallbacks().notifyCallbacks(
                    new OverlayEvent(this.getOverlayId(),
                            OverlayAction.LOCATION_CHANGED));
        }
    }
    
    public void setLocationChanged(boolean locationChanged) {
        this.locationChanged = locationChanged;
    }
    
    public void setMinimizeCheckboxEnabled(boolean enabled) {
        this.minimizeCheckboxEnabled = enabled;
        
        if(this.minimizeCheckboxEnabled) {
            this.showCheckbox();
        } else {
            this.hideCheckbox();
        }
    }
    
    /**
     * Changes are ignored for the fifth overlay, so its pressedOnce stays false and it shows no
     * tap-to-edit hint.
     */
    public void setPressedOnce(boolean pressedOnce) {
        if (this.getOverlayId() != getResources().getInteger(R.integer.overlay_fifth_id)) {
            this.pressedOnce = pressedOnce;
        }
    }
    
    public void setTitleX(float titleX) {
        this.titleX = titleX;
    }

    /**
     * Overrides the cached width. A value of zero or less makes the next getOverlayWidth call
     * compute it again.
     */
    public void setOverlayWidth(int width) {
        cachedWidth = width;
    }

    /**
     * Overrides the cached height. A value of zero or less makes the next getOverlayHeight call
     * compute it again.
     */
    public void setOverlayHeight(int height) {
            cachedHeight = height;
    }
}
