/*
 * Robolectric tests for the overlay settings. One test opens the settings window by double-tapping
 * a live overlay; the other uses a slot's dialog on the Overlays tab. Both check what lands in
 * shared preferences and what the rebuilt overlay or slot preview shows. The real-spinner system
 * property is set before each test and cleared after it, together with AppHost.endSession. The
 * helpers open and select, like most UI steps, end with AppHost.idle so that posted work runs
 * before the next assertion.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.main.TrepnActivity;
import com.sysalix.trepn.userinterface.overlays.GraphOverlay;
import com.sysalix.trepn.userinterface.overlays.VoltmeterOverlay;
import com.sysalix.trepn.userinterface.overlays.Windows;
import com.sysalix.trepn.userinterface.overlays.events.OverlayAction;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEvent;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEventHub;
import com.sysalix.trepn.userinterface.preferences.OverlayPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** an overlay's settings change its look; OK keeps the change and the overlay follows, Cancel reverts. */
@RunWith(RobolectricTestRunner.class)
public class OverlayPreferencesTest {

   /** Spinners tell their listener of a selection once, on layout, as on a phone. */
   @Before
   public void realSpinners() {
      System.setProperty("robolectric.useRealSpinnerSelection", "true");
   }

   @After
   public void endSession() {
      // Cleared so that later test classes in the same JVM get Robolectric's default spinner
      // behaviour again.
      System.clearProperty("robolectric.useRealSpinnerSelection");
      AppHost.endSession();
   }

   @Test
   public void editLiveOverlayThenOkOrCancel() throws Exception {
      TrepnActivity main = Windows.cpuLoadOverlay();
      GraphOverlay graph = Windows.await(GraphOverlay.class);
      // An overlay's own settings live in a SharedPreferences file named after its overlay id, so
      // id 2 reads file "2", as the second test does; saved keeps reading this file through both
      // edits.
      SharedPreferences saved = main.getSharedPreferences(String.valueOf(graph.getOverlayId()), 0);

      OverlayPreferencesActivity settings = open(graph);
      // The editable controls belong to the panel held in
      // SingleOverlayPreferences.overlayPreferences, not to the activity, so every lookup goes
      // through it.
      AbstractOverlayPreferences panel = ((SingleOverlayPreferences) settings.findViewById(R.id.preferences_single_overlay)).overlayPreferences;
      ((EditText) panel.findViewById(R.id.preferences_overlay_title)).setText("My load");
      ((SeekBar) panel.findViewById(R.id.preferences_overlay_transparency)).setProgress(100);
      ((CheckBox) panel.findViewById(R.id.preferences_overlay_show_value)).setChecked(false);
      // The second data point spinner lists panel.dataPoints in order, so the index i of the
      // DataPointItem whose data point id is 1101 is also its spinner position; entries of other
      // types are skipped by the instanceof check.
      for (int i = 0; i < panel.dataPoints.size(); i++) {
         if (panel.dataPoints.get(i) instanceof DataPointItem && ((DataPointItem) panel.dataPoints.get(i)).getDataPoint().getId() == 1101) {
            ((Spinner) panel.findViewById(R.id.preferences_overlay_second_data_point)).setSelection(i);
         }
      }
      // Clicking the first data point's colour swatch opens an AlertDialog chooser; the ARGB text
      // typed into it must come back as the int 0xFF00FF00 checked below.
      panel.findViewById(R.id.preferences_overlay_first_data_point_color).performClick();
      AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
      ((EditText) chooser.findViewById(R.id.color)).setText("#FF00FF00");
      chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      // Lets the chooser's posted updates reach the panel before OK stores the settings.
      AppHost.idle();
      settings.findViewById(R.id.preferences_overlay_button_ok).performClick();

      // Transparency is checked in the default shared preferences under a general key, not in the
      // overlay's own file.
      assertEquals(100, PreferenceManager.getDefaultSharedPreferences(main).getInt(
            main.getString(R.string.preferences_saved_general_overlay_transparency), -1));
      // Back over the other apps, the overlay is rebuilt from the saved settings.
      AppHost.appProcess(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
      // Windows.await returns the overlay now shown, and assertNotSame proves it is a new instance
      // built from what was saved, not the one edited.
      GraphOverlay edited = Windows.await(GraphOverlay.class);
      assertNotSame(graph, edited);
      assertEquals(0xFF00FF00, edited.getFirstSensorColor());
      assertEquals(1101, edited.getSecondSensorId());
      assertFalse(edited.getShowValue());
      assertEquals("My load", edited.getTitle());

      // Cancel drops a new type and title, already written through.
      settings = open(edited);
      select((Spinner) settings.findViewById(R.id.preferences_overlay_type_spinner), main.getString(R.string.preferences_overlay_type_bar_chart));
      ((SingleOverlayPreferences) settings.findViewById(R.id.preferences_single_overlay)).overlayPreferences
            .<EditText>findViewById(R.id.preferences_overlay_title).setText("Bars");
      // The new title is already in the overlay's file before OK or Cancel, so Cancel has to write
      // the earlier values back, which the next two assertions check.
      assertEquals("Bars", saved.getString("overlay_title", null));
      settings.findViewById(R.id.preferences_overlay_button_cancel).performClick();
      assertEquals(main.getString(R.string.preferences_overlay_type_graph), saved.getString("overlay_type", null));
      assertEquals("My load", saved.getString("overlay_title", null));
   }

   /** Settings, Overlays tab: a slot's dialog sets its type; Cancel drops it, OK saves it and the slot shows it. */
   @Test
   public void overlaysTabSlotDialog() {
      // Binds the service and accepts the licence, which the settings activity expects.
      AppHost.serviceOnBind();
      AppHost.launchAccepted();
      // The tab's own activity, as the settings' TabHost starts it (Robolectric runs no embedded activities).
      View tab = Robolectric.buildActivity(OverlayPreferences.class).setup().get().getWindow().getDecorView();
      String voltmeter = tab.getContext().getString(R.string.preferences_overlay_type_voltmeter);
      // Cancel runs first and OK second, so the first pass proves nothing was stored and the
      // second proves the voltmeter type reached file "2", the settings of slot overlay2.
      for (int button : new int[] {R.id.preferences_overlay_button_cancel, R.id.preferences_overlay_button_ok}) {
         tab.findViewById(R.id.overlay2).performClick();
         Dialog dialog = ShadowDialog.getLatestDialog();
         select((Spinner) dialog.findViewById(R.id.preferences_overlay_type_spinner), voltmeter);
         dialog.findViewById(button).performClick();
         AppHost.idle();
         // The stored type equals the voltmeter label only on the OK pass; on the Cancel pass it
         // must differ or be absent.
         assertEquals(button == R.id.preferences_overlay_button_ok,
               voltmeter.equals(tab.getContext().getSharedPreferences("2", 0).getString("overlay_type", null)));
      }
      // After OK the slot's preview, its first child, is rebuilt as a VoltmeterOverlay.
      assertEquals(VoltmeterOverlay.class, ((ViewGroup) tab.findViewById(R.id.overlay2)).getChildAt(0).getClass());

      // The live overlay of a slot is moved: the slot's preview still fills its slot.
      View preview = ((ViewGroup) tab.findViewById(R.id.overlay2)).getChildAt(0);
      // A LOCATION_CHANGED event for overlay id 2 stands for the live overlay being dragged; the
      // preview's width must stay MATCH_PARENT rather than take the moved window's size.
      OverlayEventHub.getCallbacks().notifyCallbacks(new OverlayEvent(2, OverlayAction.LOCATION_CHANGED));
      AppHost.idle();
      assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, preview.getLayoutParams().width);
   }

   /** A double tap on the overlay opens its settings window; Trepn is then in front. */
   private static OverlayPreferencesActivity open(View overlay) {
      // Two down/up pairs at (30, 30), 100 ms apart with 10 ms presses, make a double tap by their
      // event times.
      long t = SystemClock.uptimeMillis();
      for (long at : new long[] {t, t + 100}) {
         overlay.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 30, 30, 0));
         overlay.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 30, 30, 0));
      }
      // Puts the process in front before the started activity is built.
      AppHost.appProcess(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
      // Robolectric only records the activity the double tap started, so it is built here from
      // that intent.
      OverlayPreferencesActivity activity = Robolectric.buildActivity(OverlayPreferencesActivity.class,
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
      AppHost.idle();
      return activity;
   }

   private static void select(Spinner spinner, String item) {
      // ArrayAdapter.getPosition finds the item by its label text; the idle lets the selection
      // listener run before the caller goes on.
      spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition(item));
      AppHost.idle();
   }
}
