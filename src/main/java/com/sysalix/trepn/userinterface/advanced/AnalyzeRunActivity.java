/*
 * Shows a finished profiling run so the user can analyse it. onCreate takes the session from
 * ProfilingManager, opens its database read-only, loads the whole time range, and fills in the
 * metadata and buttons. The menu and buttons lead to graph, stats, CSV export, delete and close.
 * Between onResume and onPause the activity listens on UiEventBus. The overridden finish releases
 * storage, or cancels an export that is still running, depending on the session state.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.dialogs.PowerEvent;
import com.sysalix.trepn.export.AccessMode;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;
import com.sysalix.trepn.userinterface.graph.GraphActivity;
import com.sysalix.trepn.userinterface.stats.StatsActivity;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AnalyzeRunActivity
  extends AppCompatActivity
  implements UiEventListener
{
  /**
   * Set by loadRun; if it stays null, onCreate returns before building the toolbar, metadata or
   * buttons.
   */
  ProfileSession run;
  /**
   * Set by startExport and read by finish, which cancels it while the session is SAVING and then
   * clears it.
   */
  private Future exportFuture;
  
  @SuppressLint({"NewApi"})
  void showExportDialog(String fileName)
  {
    EditText nameInput = new EditText(this);
    nameInput.setSingleLine();
    nameInput.setTextColor(getResources().getColor(R.color.text_color));
    // With no name given, the default is the database file name with the suffix string removed;
    // replace removes every occurrence, not only a trailing one.
    if (fileName == null) {
      nameInput.setText(this.run.getDatabaseFile().getName().replace(getResources().getString(R.string.database_suffix), ""));
    } else {
      nameInput.setText(fileName);
    }
    nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
    // setBackground exists only from API 16; older devices keep the EditText's default background.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      nameInput.setBackground(getResources().getDrawable(android.R.drawable.editbox_background_normal));
    }
    AlertDialog.Builder builder = TrepnUtils.createAlertDialogBuilder((Context) this);
    builder.setTitle("Export to .csv");
    builder.setMessage("Please choose a name for the output .csv file or use the default name.\n\nFile will be saved in the trepn folder in storage.");
    builder.setView(nameInput);
    // The handler gets the EditText itself, so the name is read when the button is pressed, not
    // when the dialog opens.
    builder.setPositiveButton("Export", new RunItemMenu(this, nameInput));
    builder.setNegativeButton("Cancel", null);
    TrepnUtils.showDialog(builder.create());
  }
  
  /**
   * The regex allows only word characters, dots and hyphens, and its '*' would accept an empty
   * string, which isEmpty rejects first. "run_1.v2" passes; "my run" (space) and "a/b" fail.
   */
  final boolean isValidFileName(String fileName)
  {
    return (fileName != null) && (!fileName.isEmpty()) && (fileName.matches("[\\w\\.\\-]*"));
  }
  
  final void startExport(String fileName)
  {
    ProgressDialog progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);
    progressDialog.setTitle("Exporting...");
    progressDialog.setIcon(android.R.drawable.ic_menu_save);
    progressDialog.setMessage("Exporting run to " + fileName);
    // Style 0 is ProgressDialog.STYLE_SPINNER, an indeterminate spinner.
    progressDialog.setProgressStyle(0);
    TrepnUtils.showDialog(progressDialog);
    // The export runs off the UI thread; the Future is kept so finish can interrupt it.
    this.exportFuture = Executors.newSingleThreadExecutor().submit(new ExportRunnable(this, fileName, progressDialog));
  }
  
  private void loadRun()
  {
    this.run = ProfilingManager.getInstance().getProfileData();
    if (this.run == null)
    {
      finish();
      return;
    }
    // The run is opened by its database file name in READ mode; if that fails the activity
    // finishes.
    if (!StorageManager.getCallbacks().openDatabase(this.run.getDatabaseFile().getName(), AccessMode.READ))
    {
      finish();
      return;
    }
    StorageManager.getCallbacks().startFlushThread();
    long uptime = this.run.getUptime();
    // The TIME metric is set to span the whole run; with an uptime of 60000 the range is 0 to
    // 60000 and the timestamp is 60000.
    MetricType.TIME.setDefaultRange(0L, uptime);
    MetricType.TIME.setTimestamp(uptime);
    // Both fetches cover the same full range, 0 to uptime.
    ProfilingManager.getInstance().fetchRange(0L, uptime);
    ProfilingManager.getInstance().fetchRangeAuto(0L, uptime);
    // From here on ProfilingManager holds the storage session's statistics.
    ProfilingManager.getInstance().setStatsHolder(StorageManager.getCallbacks().getSession());
  }
  
  /**
   * With a count of 1200 the logging row reads "1200 data points".
   */
  private void showMetadata()
  {
    ((TextView)findViewById(R.id.metadata_started)).setText(DateFormat.format("MMM d, yyyy @ hh:mm:ss a", this.run.getDate()));
    ((TextView)findViewById(R.id.metadata_duration)).setText(this.run.formatLongDuration());
    ((TextView)findViewById(R.id.metadata_logging)).setText(String.valueOf(String.valueOf(this.run.getDataPointCount())) + " data points");
    // The deltas row shows only when the setting is on.
    if (AppPreferences.getInstance().getGeneralSettings().isShowDeltas())
    {
      // The global setting decides whether the row shows; the run's own flag decides whether it
      // reads on or off.
      findViewById(R.id.metadata_show_deltas_container).setVisibility(View.VISIBLE);
      TextView deltasView = (TextView)findViewById(R.id.metadata_show_deltas);
      if (this.run.isShowDeltas()) {
        deltasView.setText(getResources().getString(R.string.on));
      } else {
        deltasView.setText(getResources().getString(R.string.off));
      }
    }
    else
    {
      findViewById(R.id.metadata_show_deltas_container).setVisibility(View.GONE);
    }
  }
  
  /**
   * Each view may be absent from the current layout, so each listener is attached only when its
   * view is found; the title bar image changes only when the delete button exists.
   */
  private void setupButtons()
  {
    View deleteButton = findViewById(R.id.title_bar_button1);
    if (deleteButton != null)
    {
      ((ImageView)findViewById(R.id.title_bar_image)).setImageResource(android.R.drawable.ic_menu_delete);
      deleteButton.setVisibility(View.VISIBLE);
      deleteButton.setOnClickListener(new AnalyzeStepOneListener(this));
    }
    LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.button_graph);
    if (buttonLayout != null) {
      buttonLayout.setOnClickListener(new AnalyzeStepTwoListener(this));
    }
    buttonLayout = (LinearLayout)findViewById(R.id.button_stats);
    if (buttonLayout != null) {
      buttonLayout.setOnClickListener(new AnalyzeStepThreeListener(this));
    }
    buttonLayout = (LinearLayout)findViewById(R.id.button_close_session);
    if (buttonLayout != null) {
      buttonLayout.setOnClickListener(new AnalyzeStepFourListener(this));
    }
  }
  
  final void confirmDelete()
  {
    AlertDialog.Builder builder = TrepnUtils.createAlertDialogBuilder((Context) this);
    builder.setTitle("Delete?");
    builder.setMessage("Are you sure you want to delete this run? It cannot be recovered later.");
    // Only "Yes" has a handler; "No" has a null listener, so the dialog just closes.
    builder.setPositiveButton("Yes", new StopProfilingListener(this));
    builder.setNegativeButton("No", null);
    TrepnUtils.showDialog(builder.create());
  }
  
  final void openGraph()
  {
    // The graph and stats screens both use request code 0.
    startActivityForResult(new Intent(this, GraphActivity.class), 0);
  }
  
  final void openStats()
  {
    startActivityForResult(new Intent(this, StatsActivity.class), 0);
  }
  
  /**
   * finish runs first, while the state is still ANALYZING or SAVING, so its cleanup takes place;
   * setting NOT_RUNNING first would skip that cleanup. The null check is needed because that
   * cleanup may reset ProfilingManager.
   */
  final void closeSession()
  {
    finish();
    if (ProfilingManager.getInstance().getProfileData() != null) {
      ProfilingManager.getInstance().getProfileData().setState(SessionState.NOT_RUNNING);
    }
  }
  
  public void handleEvent(UiEvent event)
  {
    switch (event.getState())
    {
    // runOnUiThread moves the work onto the UI thread, because the event may arrive on another
    // thread.
    case ERROR: 
      runOnUiThread(new StopConfirmRunnable(this));
      break;
    case SHOW_MAIN_ACTIVITY: 
      finish();
      break;
    // All other event states are ignored here.
    default: 
      break;
    }
  }
  
  @Override
  public void onNotify(Object data)
  {
    // The cast assumes only UiEvent objects are sent on this bus; any other object throws
    // ClassCastException.
    handleEvent((UiEvent)data);
  }
  
  @Override
  public void finish()
  {
    // super.finish comes first; the storage and ProfilingManager cleanup below follows it.
    super.finish();
    ProfileSession session = ProfilingManager.getInstance().getProfileData();
    if (session != null)
    {
      // Release the analysed run, or abort an export that is still running
      if (session.getState() == SessionState.ANALYZING)
      {
        // Shuts down the storage opened in loadRun and resets the manager, so the run is no longer
        // held.
        StorageManager.getCallbacks().shutdown();
        ProfilingManager.getInstance().reset();
      }
      else if ((session.getState() == SessionState.SAVING) && (this.exportFuture != null))
      {
        // cancel(true) interrupts the export thread; flush then handles the data already buffered
        // before the reset.
        this.exportFuture.cancel(true);
        StorageManager.getCallbacks().flush();
        ProfilingManager.getInstance().reset();
        this.exportFuture = null;
      }
    }
  }
  
  public void showHelp()
  {
    TrepnUtils.showAlert(this, getResources().getString(R.string.analyzing), getResources().getString(R.string.help_dialog_advanced_analyzing_home));
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // The layout is rebuilt on a configuration change; the already loaded run is reused, not
    // reloaded.
    setContentView(R.layout.analyzing_view);
    TrepnUtils.setupToolbar(this);
    showMetadata();
    setupButtons();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.analyzing_view);
    loadRun();
    // loadRun has already called finish here, so the views are left unset.
    if (this.run == null) {
      return;
    }
    TrepnUtils.setupToolbar(this);
    showMetadata();
    setupButtons();
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Unregistering here as well as in onPause covers teardown either way.
    UiEventBus.getCallbacks().unregister(this);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back closes the session, then default back handling runs.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      closeSession();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Stays true for the four items handled here; any other item goes to super.
    boolean handled = true;
    switch (item.getItemId())
    {
    case android.R.id.home: 
      closeSession();
      break;
    case R.id.menu_export_to_csv_id: 
      showExportDialog(null);
      break;
    case R.id.menu_delete_run_id: 
      confirmDelete();
      break;
    case R.id.menu_help_id: 
      showHelp();
      break;
    default: 
      handled = super.onOptionsItemSelected(item);
      break;
    }
    return handled;
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    UiEventBus.getCallbacks().unregister(this);
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // onPrepareOptionsMenu runs each time the menu is shown, so it is cleared first to avoid
    // duplicate items.
    menu.clear();
    getMenuInflater().inflate(R.menu.analyzing, menu);
    return true;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Registration here pairs with the unregister in onPause, so events are handled only while the
    // activity is in the foreground.
    UiEventBus.getCallbacks().register(this);
    ProfileSession session = ProfilingManager.getInstance().getProfileData();
    // Any state other than ANALYZING or SAVING, such as NOT_RUNNING after closeSession, ends this
    // screen.
    if ((session == null) || ((session.getState() != SessionState.ANALYZING) && (session.getState() != SessionState.SAVING)))
    {
      finish();
      return;
    }
    // A pending EXIT_TO_MAIN error also closes the screen.
    if (ErrorDialogManager.getInstance().getPendingErrors().contains(PowerEvent.EXIT_TO_MAIN)) {
      finish();
    }
  }
}
