/*
 * Shows a card of up to five applications, each row an icon, a label and a usage string;
 * subclasses choose which applications appear and how usage reads. onFinishInflate looks up the
 * list container and the fifteen row views. onDraw draws the background and, unless minimized, the
 * title and populateRows, which fetches the applications (or fixed preview samples) and hands each
 * to bindApplication. Rows are refreshed on every draw rather than when data arrives, since
 * bindDataPoint ignores sensor points. setMinimized hides the list container.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.TimedEvent;

public abstract class ApplicationUsageOverlay extends OverlayBaseView {


	// Private Variables
	private LinearLayout applicationList;	
	/**
	 * Views of the five rows, three per row. They stay null until onFinishInflate finds them, and
	 * any id missing from the layout leaves its field null, which bindApplication then skips.
	 */
	private ImageView firstIcon;
	private TextView firstName;
	private TextView firstUsage;
	private ImageView secondIcon;
	private TextView secondName;
	private TextView secondUsage;
	private ImageView thirdIcon;
	private TextView thirdName;
	private TextView thirdUsage;
	private ImageView fourthIcon;
	private TextView fourthName;
	private TextView fourthUsage;
	private ImageView fifthIcon;
	private TextView fifthName;
	private TextView fifthUsage;
	
	// Constructors
	public ApplicationUsageOverlay(int overlayId, Context context)	{
		super(overlayId, context);
	}

	public ApplicationUsageOverlay( int overlayId, Context context, AttributeSet attrs ) {
		super(overlayId, context, attrs);
	}
	
	public ApplicationUsageOverlay(int overlayId, Context context, AttributeSet attrs, int defStyle) {
		super(overlayId, context, attrs, defStyle);
	}
	
	public ApplicationUsageOverlay(Context context)	{
		super(context);
	}

	public ApplicationUsageOverlay( Context context, AttributeSet attrs ) {
		super(context, attrs);
	}
	
	public ApplicationUsageOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
		
	//*********************************************************************************
	
	// Abstract Functions		
	protected abstract AppStats[] getApplications();
	
	/**
	 * Subclass hooks: getApplications supplies the entries in display order, and only its first
	 * five are shown; formatUsage turns one entry into its usage text and is called for every
	 * filled row on every non-minimized draw.
	 */
	protected abstract String formatUsage(AppStats app);
	
	//*********************************************************************************
	
	// Overridden Functions
	@Override
	protected void initialize()
	{
		// Base initialization runs first, then the title is shifted to this overlay's side margin,
		// taken from a dimension resource.
		super.initialize();
		
		// Application Specific Initialization
		setTitleX(getResources().getDimension(R.dimen.overlay_side_margin_application_usage));
	}
	
	/**
	 * Copies one application's icon, label and formatted usage into a row, skipping any null view.
	 * A null app leaves the row untouched, so it keeps what it showed before: if the list shrinks
	 * from five entries to three, rows four and five still show the old applications.
	 */
	public void bindApplication(AppStats app, ImageView imageView, TextView name, TextView usage) {
		if(app != null){
			if(imageView != null){
				imageView.setImageDrawable(app.getIcon());
			}
			if(name != null){
				name.setText(app.getLabel());
			}
			if(usage != null){
				usage.setText(formatUsage(app));
			}
		}
	}

	@Override
	public void bindDataPoint(Sensor sensor, TimedEvent point) {
		// Data points are ignored by this overlay
	}
	
	@Override
	public boolean isDataPointEnabled(int dataPoint) {
		// Every data point id counts as enabled while per-application statistics are kept (the
		// session's show-app-stats setting), and none otherwise.
		boolean showAppStats = ProfilingManager.getInstance().getProfileData().isShowAppStats();
		return showAppStats;
	}

	/**
	 * Rebuilds the five rows on each call. In preview mode five sample entries come from string
	 * and dimension resources. Otherwise getApplications must return a non-null array, since its
	 * length is read directly, and positions past its end stay null.
	 */
	public void populateRows(){

		AppStats firstApp = null;
		AppStats secondApp = null;
		AppStats thirdApp = null;
		AppStats fourthApp = null;
		AppStats fifthApp = null;
		
		if(isPreview()) {
			firstApp = new AppStats(getContext().getString(R.string.overlay_application_usage_preview_first_package), getContext().getString(R.string.overlay_application_usage_preview_first_name), getContext().getResources().getDimension(R.dimen.overlay_application_usage_preview_first_usage));
			secondApp = new AppStats(getContext().getString(R.string.overlay_application_usage_preview_second_package), getContext().getString(R.string.overlay_application_usage_preview_second_name), getContext().getResources().getDimension(R.dimen.overlay_application_usage_preview_second_usage));
			thirdApp = new AppStats(getContext().getString(R.string.overlay_application_usage_preview_third_package), getContext().getString(R.string.overlay_application_usage_preview_third_name), getContext().getResources().getDimension(R.dimen.overlay_application_usage_preview_third_usage));
			fourthApp = new AppStats(getContext().getString(R.string.overlay_application_usage_preview_fourth_package), getContext().getString(R.string.overlay_application_usage_preview_fourth_name), getContext().getResources().getDimension(R.dimen.overlay_application_usage_preview_fourth_usage));
			fifthApp = new AppStats(getContext().getString(R.string.overlay_application_usage_preview_fifth_package), getContext().getString(R.string.overlay_application_usage_preview_fifth_name), getContext().getResources().getDimension(R.dimen.overlay_application_usage_preview_fifth_usage));
		} else {
			AppStats[] apps = getApplications();
			// Each slot is guarded by the length, so an array of two fills only first and second
			// and leaves the other three null.
			if(apps.length > 0) firstApp = apps[0];
			if(apps.length > 1) secondApp = apps[1];
			if(apps.length > 2) thirdApp = apps[2];
			if(apps.length > 3) fourthApp = apps[3];
			if(apps.length > 4) fifthApp = apps[4];
		}
		
		bindApplication(firstApp, firstIcon, firstName, firstUsage);
		bindApplication(secondApp, secondIcon, secondName, secondUsage);
		bindApplication(thirdApp, thirdIcon, thirdName, thirdUsage);
		bindApplication(fourthApp, fourthIcon, fourthName, fourthUsage);
		bindApplication(fifthApp, fifthIcon, fifthName, fifthUsage);
	}

	/**
	 * Reports a single fixed id, -3, whatever the saved settings, unlike the voltmeter, which
	 * reads its id from preferences.
	 */
	@Override
	public int[] getDataPoints() {
		int savedInts[] = {
			-3
		};
		
		return savedInts;
	}
	
	/**
	 * Each size bucket, from small to XX-large plus undefined, maps to its own dimension resource,
	 * so resizing the card means editing those resources rather than this code.
	 */
	@Override
	protected float getOverlayHeightLarge() {
		return getResources().getDimension(R.dimen.overlay_application_usage_height_large);
	}

	@Override
	protected float getOverlayHeightNormal() {
		return getResources().getDimension(R.dimen.overlay_application_usage_height_normal);
	}

	@Override
	protected float getOverlayHeightSmall() {
		return getResources().getDimension(R.dimen.overlay_application_usage_height_small);
	}

	@Override
	protected float getOverlayHeightUndefined() {
		return getResources().getDimension(R.dimen.overlay_application_usage_height_undefined);
	}
	
	@Override
	protected float getOverlayHeightXLarge() {
		return getResources().getDimension(R.dimen.overlay_application_usage_height_xlarge);
	}

	@Override
	protected float getOverlayHeightXXLarge() {
		return getResources().getDimension(R.dimen.overlay_application_usage_height_xxlarge);
	}
	
	@Override
	protected float getOverlayWidthLarge() {
		return getResources().getDimension(R.dimen.overlay_application_usage_width_large);
	}

	@Override
	protected float getOverlayWidthNormal() {
		return getResources().getDimension(R.dimen.overlay_application_usage_width_normal);
	}

	@Override
	protected float getOverlayWidthSmall() {
		return getResources().getDimension(R.dimen.overlay_application_usage_width_small);
	}

	@Override
	protected float getOverlayWidthUndefined() {
		return getResources().getDimension(R.dimen.overlay_application_usage_width_undefined);
	}
	
	@Override
	protected float getOverlayWidthXLarge() {
		return getResources().getDimension(R.dimen.overlay_application_usage_width_xlarge);
	} 

	@Override
	protected float getOverlayWidthXXLarge() {
		return getResources().getDimension(R.dimen.overlay_application_usage_width_xxlarge);
	}
	
	/**
	 * The background always comes first; the title and rows are drawn only when expanded, and the
	 * base class's onDraw runs last.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
		
		if(!isMinimized()) {
			drawTitle(canvas);
			populateRows();
		}
		
		super.onDraw(canvas);
	}
	
	/**
	 * Looks up the container and row views by id before calling the base implementation.
	 * populateRows relies on these fields, so a draw before inflation finishes binds nothing.
	 */
	@Override
	public void onFinishInflate() {		
		applicationList = (LinearLayout) findViewById(R.id.application_list);

		firstIcon = (ImageView) findViewById(R.id.first_application_icon);
		firstName = (TextView) findViewById(R.id.first_application_name);
		firstUsage = (TextView) findViewById(R.id.first_application_usage);
		
		secondIcon = (ImageView) findViewById(R.id.second_application_icon);
		secondName = (TextView) findViewById(R.id.second_application_name);
		secondUsage = (TextView) findViewById(R.id.second_application_usage);
		
		thirdIcon = (ImageView) findViewById(R.id.third_application_icon);
		thirdName = (TextView) findViewById(R.id.third_application_name);
		thirdUsage = (TextView) findViewById(R.id.third_application_usage);
		
		fourthIcon = (ImageView) findViewById(R.id.fourth_application_icon);
		fourthName = (TextView) findViewById(R.id.fourth_application_name);
		fourthUsage = (TextView) findViewById(R.id.fourth_application_usage);
		
		fifthIcon = (ImageView) findViewById(R.id.fifth_application_icon);
		fifthName = (TextView) findViewById(R.id.fifth_application_name);
		fifthUsage = (TextView) findViewById(R.id.fifth_application_usage);
		
		super.onFinishInflate();
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the list's layout space while minimized. The null check
	 * covers calls made before onFinishInflate has found the list.
	 */
	@Override
	public void setMinimized(boolean minimized) {
		super.setMinimized(minimized);

		if(applicationList != null) {
			applicationList.setVisibility(minimized ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
}
