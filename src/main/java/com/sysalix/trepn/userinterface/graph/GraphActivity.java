/*
 * Shows the profiling graph and its legend, rebuilding the whole view on creation and on every
 * configuration change. setupView picks a split or merged layout by display orientation and gives
 * the graph and legend one shared color source. It also registers for UI events and starts the
 * refresh thread while the session is profiling or analyzing. REFRESH events reach
 * handleUICallback, which redraws, updates the charger menu item and queues legend entries for
 * unseen series. Menu actions turn zoom and live requests into a time window passed to
 * ProfilingManager.fetchRangeAuto; isActive, cleared on pause and set on resume, makes refreshes
 * while paused do nothing.
 */
package com.sysalix.trepn.userinterface.graph;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.AppStatsCache;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.dialogs.PowerEvent;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;
import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.utilities.color.ColorCycle;
import com.sysalix.trepn.utilities.color.ColorSource;

import java.util.Collection;
import java.util.Set;

public class GraphActivity extends android.support.v7.app.AppCompatActivity implements UiEventListener {

  private static final String TAG = GraphActivity.class.getSimpleName();
  private MenuItem zoomInItem;
  private MenuItem zoomOutItem;
  MenuItem chargeItem;
  private boolean isSmallScreen = false;
  private boolean isNarrowLayout = false;
  private Handler handler = new Handler();
  GraphHost graphView;
  private ColorSource colorDesignator = new ColorCycle();
  private LegendSlidingDrawer legendDrawer;
  private String chargeTitle = "";
  private String chargeMessage = "";
  private boolean noAppsWarningShown = false;
  private boolean isActive = true;
  private MenuItem showLiveDataItem;

  /**
   * Recomputes the charger dialog's title and message from pending power events and toggles
   * chargeItem. AC takes precedence over USB, and USB over plain battery charging. With no session
   * it returns at once, and outside PROFILING it changes nothing. A show is posted only when the
   * item is hidden and a hide only when it is visible, so repeated refreshes do not flood the UI
   * thread.
   */
  private void updateChargeState()
  {
    ProfileSession profileData =
      ProfilingManager.getInstance().getProfileData();
    if (profileData == null) {
      return;
    }

    if (profileData.getState() == SessionState.PROFILING)
    {
      Set<PowerEvent> pendingEvents =
        ErrorDialogManager.getInstance().getPendingErrors();

      // Show the charger item only while a charger is connected and a sensor is in use.
      if ((pendingEvents.contains(PowerEvent.AC_CHARGER_CONNECTED) ||
        pendingEvents.contains(PowerEvent.USB_CHARGER_CONNECTED) ||
        pendingEvents.contains(PowerEvent.BATTERY_CHARGING)) && AppPreferences.getInstance().isAnySensorInUse(this))
      {
        if (pendingEvents.contains(PowerEvent.AC_CHARGER_CONNECTED))
        {
          chargeTitle = this.getResources().getString(
            R.string.ac_charger_plugged_title);

          chargeMessage =
            ErrorDialogManager.getInstance().buildErrorMessage(this,
              getResources().getString(
                R.string.ac_charger_plugged_prompt),
              true);
        }
        else if (pendingEvents.contains(PowerEvent.USB_CHARGER_CONNECTED))
        {
          chargeTitle = this.getResources().getString(
            R.string.usb_charger_plugged_title);

          chargeMessage = ErrorDialogManager.getInstance()
            .buildErrorMessage(
              this,
              getResources()
                .getString(
                  R.string.usb_charger_plugged_prompt),
              true);
        }
        else if (pendingEvents.contains(PowerEvent.BATTERY_CHARGING))
        {
          chargeTitle = this.getResources().getString(
            R.string.charger_plugged_title);

          chargeMessage =
            ErrorDialogManager.getInstance().buildErrorMessage(this,
              getResources().getString(
                R.string.charger_plugged_prompt),
              true);
        }
        // chargeItem stays null until onPrepareOptionsMenu has inflated a profiling menu, so both
        // branches check it first.
        if (chargeItem != null && !chargeItem.isVisible())
          runOnUiThread(new ShowTimeRunnable(this));
      }
      else if (chargeItem != null && chargeItem.isVisible())
          runOnUiThread(new HideViewTask(this));
      }
    }

  /**
   * pctZoom scales the current time range: 0.5 halves it (zoom in) and 2 doubles it (zoom out).
   * Zero or negative factors are ignored. The new width is never below graph_min_window_size.
   */
  public void zoom(float pctZoom)
  {
    if (pctZoom <= 0) {
      return;
    }

    float targetRange = MetricType.TIME.getCurrentRange() * pctZoom;

    targetRange =
      Math.max(targetRange, getResources().getInteger(
        R.integer.graph_min_window_size));
    // dx is half the change in width and is negative when zooming out; for example, range 10000 at
    // 0.5 gives target 5000 and dx 2500.
    float dx = (MetricType.TIME.getCurrentRange() - targetRange) / 2;

    long min = 0;
    long max = 0;

    // When the right edge sits on the latest timestamp, only the left edge moves, by 2*dx, so the
    // view stays pinned to live data. For example, 0..10000 becomes 5000..10000.
    if (MetricType.TIME.getCurrentMax() == MetricType.TIME.getTimestamp())
    {
      min = (long)(MetricType.TIME.getCurrentMin() + (dx * 2));
      max = MetricType.TIME.getCurrentMax();
    }
    else if (MetricType.TIME.getCurrentMin() + dx > MetricType.TIME.getTimestamp())
    {
      // If moving the left edge by dx would pass the latest timestamp, the left edge is kept and
      // the right edge moves by 2*dx instead.
      min = MetricType.TIME.getCurrentMin();
      max = (long)(MetricType.TIME.getCurrentMax() - (dx * 2));
    }
    else
    {
      // Otherwise both edges move by dx, keeping the centre; for example, 0..10000 becomes
      // 2500..7500.
      min = (long)(MetricType.TIME.getCurrentMin() + dx);
      max = (long)(MetricType.TIME.getCurrentMax() - dx);
    }

    ProfilingManager.getInstance().fetchRangeAuto(min, max);
  }

  @Override
  public void onNotify(Object message)
  {
    // The cast means any message that is not a UiEvent throws ClassCastException here.
    handleUICallback((UiEvent)message);
  }

  public void handleUICallback(final UiEvent message)
  {
    if (message == null)
    {
      // A null message is logged only when TrepnLog.isMockSensor is true, and is otherwise
      // silently ignored.
      if (TrepnLog.isMockSensor())
        TrepnLog.logDebugFormatted(TAG, "The graph received a null UICallbackMessage.");
      return;
    }

    switch (message.getState())
    {
      case ERROR:
        runOnUiThread(new ExitConfirmTask(this));
        break;

      case REFRESH:
        // REFRESH is ignored between onPause and onResume.
        if (!isActive)
          break;

        // postInvalidate queues a redraw instead of drawing directly, so it can be called from a
        // non-UI thread.
        if (graphView != null)
          graphView.postInvalidate();

        updateChargeState();
        boolean showApps = graphView != null ? graphView.getShowApplications() : false;

        // RefreshTask is posted only when isAppLegendEnabled returns true, which it does not in
        // this class.
        if (isAppLegendEnabled())
        {
          handler.post(new RefreshTask(this));
        }

        // This loop checks to see if any system
        //  metrics need to be added to the legend.
        LegendSlidingDrawer legendDrawer =
          (LegendSlidingDrawer)findViewById(R.id.legend_drawer);
        if (legendDrawer != null) {
          Collection<MetricSeries> systemMetrics =
            ProfilingManager.getInstance().getStatisticsCache().getSensorLineList();
          // Comparing counts first avoids scanning the series when the legend is already complete;
          // each missing series is added by its own task on the UI thread.
          if (legendDrawer.getCount() < systemMetrics.size())
          {
            for (MetricSeries series : systemMetrics)
            {
              if (!legendDrawer.isLegendItem(series))
              {
                runOnUiThread(new AddLegendItemTask(this,
                  legendDrawer, series));
              }
            }
          }

          // Application lines are added only when the graph view reports it is showing
          // applications; with no graph view, showApps is false.
          if (showApps)
          {
            Collection<MetricSeries> applications =
              ProfilingManager.getInstance()
                .getStatisticsCache().getProfilingLineList();
            // Add any application datalines missing from the legend.
            if (legendDrawer.getApplicationDatalineCount() < applications.size())
            {
              for (MetricSeries application : applications)
              {
                if (!legendDrawer.isInApplicationList(application))
                {
                  runOnUiThread(new AddApplicationLegendItemTask(
                    this, legendDrawer, application));
                }

              }
            }

          }
        }
        break;

      case SHOW_MAIN_ACTIVITY:
        // Result code 1 is returned to the calling activity before this one closes.
        setResult(1);
        finish();
        break;

      default:
        break;
    }
  }

  /**
   * Called with true during setup, which shows nothing; only the help menu passes false. The
   * dialog text then matches the layout that setupView chose for the current orientation.
   */
  public void showHelpDialog(boolean init)
  {
    final Display currDisplay = getWindowManager().getDefaultDisplay();

    if (!init)
    {
      if (currDisplay.getWidth() < currDisplay.getHeight())
      {
        TrepnUtils.showAlert(
          this,
          this.getResources().getString(
            R.string.help_dialog_split_graph_title),
          this.getResources().getString(
            R.string.help_dialog_split_graph));
      }
      else
      {
        TrepnUtils.showAlert(
          this,
          this.getResources().getString(
            R.string.help_dialog_merged_graph_title),
          this.getResources().getString(
            R.string.help_dialog_merged_graph));
      }
    }
  }

  /**
   * Masking screenLayout with SCREENLAYOUT_SIZE_MASK leaves only the size class.
   */
  public void setupView()
  {
    // Check what type of screen is being used
    int screenSize =
      (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

    // Determine if we are using a small screen
    if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
    {
      // Nothing clears these flags, so once set they stay true for the activity's lifetime.
      isSmallScreen = true;
      isNarrowLayout = true;
    }

    final Display currDisplay = getWindowManager().getDefaultDisplay();

    // Portrait uses the split layout, landscape the merged one
    if (currDisplay.getWidth() < currDisplay.getHeight())
    {
      setContentView(R.layout.graph_split);
    }
    else
    {
      setContentView(R.layout.graph_merged);
    }

    // Both layouts must contain graph_view. The graph and legend share colorDesignator, so a
    // series has the same color in each.
    graphView = (GraphHost)findViewById(R.id.graph_view);
    graphView.setColorDesignator(colorDesignator);

    // Register the UI Callback
    UiEventBus.getCallbacks().register(this);

    final ProfileSession session =
      ProfilingManager.getInstance().getProfileData();
    // The refresh thread runs only for a session that is profiling or analyzing; onPause stops it
    // and onResume restarts it.
    if (session != null &&
      (session.getState() == SessionState.PROFILING ||
        session.getState() == SessionState.ANALYZING))
    {
      ProfilingManager.getInstance().startRefreshThread();
    }

    // Set the data and zoom to match what we have
    //  in the profiling manager
    ProfilingManager.getInstance().fetchRangeAuto(MetricType.TIME.getCurrentMin(),
                                                  MetricType.TIME.getCurrentMax());

    Toolbar toolbar;

    if (AppPreferences.getInstance().isAdvancedMode(this))
    {
      TrepnUtils.setupToolbar(this);
    }
    else
    {
      // Outside advanced mode the toolbar gets the title from getAppTitle and an up button, whose
      // press is handled as android.R.id.home in onOptionsItemSelected.
      toolbar = (Toolbar) findViewById(R.id.toolbar);
      if (toolbar != null)
      {
        toolbar.setTitle(getAppTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
      }
    }

    ((RelativeLayout)findViewById(R.id.graph)).post(
      new TitleOffsetTask(this));

    // Stored in a field here, while handleUICallback looks the drawer up again by id.
    legendDrawer = (LegendSlidingDrawer)findViewById(R.id.legend_drawer);

    if (legendDrawer != null)
    {
      ImageView legendButton =
        (ImageView)findViewById(R.id.legend_handle);

      legendDrawer.setColorDesignator(colorDesignator);

      // Register the legend sliding panel scroll listener
      legendDrawer.setOnDrawerScrollListener(new GraphVisibilityCallback(this));

      // Listen for the legend opening and closing.
      legendDrawer.setOnDrawerOpenListener(new CollapseAction(this, legendButton));
      legendDrawer.setOnDrawerCloseListener(new ExpandAction(this, legendButton));

      // An auto-started session opens the legend straight away.
      if (session != null && session.isAutoStart())
        legendDrawer.openLegend();
    }

    // Reset "no apps" warning for this instance of the activity.
    noAppsWarningShown = false;
    // Because the flag was just reset, the no-apps toast is re-evaluated for this view.
    updateNoAppsWarning();
    showHelpDialog(true);
  }

  /**
   * The flag changes only when showToast or hideToast returns true, so a failed attempt is retried
   * on the next call. Emptiness is read while holding the cache's read lock.
   */
  public void updateNoAppsWarning()
  {
    if (isAppLegendEnabled())
    {
      AppStatsCache topPower = ProfilingManager.getInstance().getStatsHolder().getSummaryStats();
      topPower.lockRead();
      boolean noApps = topPower.getLock().isEmpty();
      topPower.unlockRead();
      if (noApps && !noAppsWarningShown)
      {
        if (TrepnUtils.showToast(this, getString(R.string.toast_no_applications_running)))
        {
          noAppsWarningShown = true;
        }
      }
      else if (!noApps && noAppsWarningShown)
      {
        if (TrepnUtils.hideToast(this))
        {
          noAppsWarningShown = false;
        }
      }
    }
  }

  /*
  Whether application data is shown; always false in this class.
   */
  public boolean isAppLegendEnabled()
  {
    return false;
  }

  public GraphHost getGraphView()
  {
    return graphView;
  }

  public String getAppTitle() {
    return getString(R.string.trepn);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Rebuilds the view so the layout and menus follow the new orientation.
    setupView();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setupView();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    // Unregistering stops the event bus from delivering events to this destroyed activity.
    UiEventBus.getCallbacks().unregister(this);

    if (graphView != null)
    {
      graphView.onScrollStart();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.menu_charge:
      {
        // Shows the title and message most recently computed by updateChargeState.
        TrepnUtils.showDialog(TrepnUtils.createAlertDialogBuilder(this)
            .setTitle(chargeTitle)
            .setMessage(chargeMessage)
            .setPositiveButton(android.R.string.ok, null)
            .create());
      }
      break;

      case R.id.menu_help_id:
      {
        showHelpDialog(false);
        break;
      }

      case R.id.menu_zoom_in:
      {
        zoom(0.5f);
        break;
      }

      case R.id.menu_zoom_out:
      {
        zoom(2f);
        break;
      }

      case android.R.id.home:
      {
        finish();
        break;
      }

      case R.id.menu_stop_profiling_id:
      {
        ProfileSession session =
          ProfilingManager.getInstance().getProfileData();
        // Only a session that is still profiling is moved to STOPPING; the activity closes in
        // either case.
        if (session != null &&
          session.getState() ==  SessionState.PROFILING)
        {
          session.getState()
            .setAction(SessionAction.STOPPING);
        }
        finish();
        break;
      }

      case R.id.menu_show_live_data:
        // Shows a window of the current width that ends at the latest timestamp, then turns live
        // mode on. For example, range 10000 at timestamp 50000 gives 40000..50000.
        ProfilingManager.getInstance().fetchRangeAuto(
          MetricType.TIME.getTimestamp() - MetricType.TIME.getCurrentRange(),
          MetricType.TIME.getTimestamp());
        ProfilingManager.getInstance().setLiveMode(true);
        break;

      default:
      {
        return super.onOptionsItemSelected(item);
      }
    }

    // Handled items still go through super, and its result is returned.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Cleared so that REFRESH events arriving while paused do nothing.
    isActive = false;
    ProfilingManager.getInstance().stopRefreshThread();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // The menu is rebuilt on every prepare, and clearing first keeps items from being added twice.
    menu.clear();

    MenuInflater inflater = getMenuInflater();

    final ProfileSession session =
      ProfilingManager.getInstance().getProfileData();


    final Display currDisplay = getWindowManager().getDefaultDisplay();

    if (session != null &&
      session.getState() == SessionState.PROFILING)
    {
      if (currDisplay.getWidth() < currDisplay.getHeight())
      {
        inflater.inflate(R.menu.profiling_graph_split_view, menu);
      }
      else
      {
        inflater.inflate(R.menu.profiling_graph_merged_view, menu);
      }
      chargeItem = menu.findItem(R.id.menu_charge);
    }
    else
    {
      if (currDisplay.getWidth() < currDisplay.getHeight())
      {
        inflater.inflate(R.menu.analyzing_graph_split_view, menu);
      }
      else
      {
        inflater.inflate(R.menu.analyzing_graph_merged_view, menu);
      }
    }

    zoomInItem = menu.findItem(R.id.menu_zoom_in);
    zoomOutItem = menu.findItem(R.id.menu_zoom_out);
    showLiveDataItem = menu.findItem(R.id.menu_show_live_data);
    // Called after inflation so the new chargeItem's visibility matches the pending power events.
    updateChargeState();

    return true;

  }

  @Override
  public void onResume()
  {
    super.onResume();
    isActive = true;

    ProfileSession session =
      ProfilingManager.getInstance().getProfileData();
    // The activity closes when there is no session, or when the session is neither profiling nor
    // analyzing.
    if (session == null)
    {
      finish();
    }
    else if (session.getState() == SessionState.PROFILING ||
      session.getState() == SessionState.ANALYZING)
    {
      ProfilingManager.getInstance().startRefreshThread();
    }
    else
      finish();
  }
}
