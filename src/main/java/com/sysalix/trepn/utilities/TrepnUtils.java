/*
 * Static helpers shared across the app: rounding and unit conversion, moving overlay shapes so
 * they don't overlap, activity titles, toasts and help dialogs, file and kernel-file reading,
 * storage and Wi-Fi checks, and a state file that describes the current profiling session. The
 * methods are mostly independent. One piece of shared state is helpDialogShown, which showAlert
 * and showHelpDialogIfEnabled set and which blocks further help dialogs while it is true; the
 * other is the lazily filled chartColors cache. findFreeLocation calls
 * computeNonOverlappingPosition and retries with the adjusted point. showDialog calls show before
 * tintDialogTitle. Many helpers read TrepnService.getContext() or the ProfilingManager profile
 * data, and fall back to 0, null, empty or false when these or files are missing.
 */
package com.sysalix.trepn.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricCategory;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.userinterface.preferences.overlays.DataPointComparator;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.utilities.color.ColorCycle;
import com.sysalix.trepn.utilities.color.ColorSource;
import com.sysalix.trepn.utilities.common.ShapeInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class TrepnUtils
{
   /**
    * Log tag used by writeStateFile when it reports write failures.
    */
   private static final String TAG = TrepnUtils.class.getSimpleName();

   /**
    * Shared flag read by showHelpDialogIfEnabled: while it is true, no new help dialog opens.
    * showAlert and showHelpDialogIfEnabled set it to true after showing their dialog.
    */
   public static boolean helpDialogShown = false;

   /**
    * Lazily filled cache of chart colours, built on the first getChartColors call that has a
    * context and reused from then on.
    */
   public static int[] chartColors;

   public static long msToSeconds(long ms)
   {
      // Integer division truncates toward zero, so 1999 ms gives 1 and -1500 ms gives -1.
      return ms / 1000;
   }

   public static boolean isNullOrEmpty(String s)
   {
      // Only null or the exact empty string count; a string of spaces such as " " returns false.
      return (s == null || s.equals(""));
   }

   /**
    * Rounds to the nearest multiple by adding half a step and truncating twice. For value 37 and
    * multiple 5: 37 + 2.5 = 39.5 becomes 39, 39 / 5 = 7.8 becomes 7, and 7 * 5 = 35. For 38: 40.5
    * becomes 40, 40 / 5 = 8, giving 40.
    */
   private static long roundToMultiple(double value, double multiple)
   {
      return (long) ((long) ((long) (value + multiple / 2) / multiple) * multiple);
   }

   public static double clampNonNegative(double f)
   {
      // NaN fails the comparison and is returned unchanged, as is -0.0.
      if (f < 0)
      {
         return 0;
      }
      else
      {
         return f;
      }
   }

   public static double weightedFahrenheit(double celciusAvg, double fraction)
   {
      // Only the 32 offset is scaled by fraction, so fraction 1 gives the standard conversion (20
      // gives 68). Results whose fractions add up to 1 sum to a single full offset; fraction 0.5
      // with 20 gives 36 + 16 = 52.
      return 9.0 / 5.0 * celciusAvg + 32 * fraction;
   }

   /**
    * Returns the shorter screen side in density-independent pixels, or 0 when the context is null.
    */
   @SuppressLint("NewApi")
   public static int getSmallestScreenWidthDp(Context c)
   {
      int sw = 0;

      if (c != null)
      {
         int h, w;

         DisplayMetrics metrics = new DisplayMetrics();
         ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE))
               .getDefaultDisplay().getMetrics(metrics);

         // From API 17 the real display size is used, which includes areas taken by system bars.
         // Older devices only report the app-usable metrics.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
         {
            Point realSize = new Point();
            ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE))
                  .getDefaultDisplay().getRealSize(realSize);
            w = realSize.x;
            h = realSize.y;
            // Dividing pixels by density gives dp. For example, 1080 x 1920 at density 3.0 gives
            // min(360, 640) = 360.
            sw = Math.min((int) (w / metrics.density),
                  (int) (h / metrics.density));
         }
         else
         {
            w = metrics.widthPixels;
            h = metrics.heightPixels;
            sw = Math.min((int) (w / metrics.density),
                  (int) (h / metrics.density));
         }

      }

      return sw;
   }

   /**
    * Keeps the sign separate and rounds the magnitude to a step that grows with its size. For
    * example, -37 has magnitude 37, which is 50 or less, so it rounds to a multiple of 5: 35,
    * returned as -35. Magnitudes of 10 or less are returned unchanged.
    */
   public static long roundToSignificant(long p)
   {
      long ret = 1;

      if (p < 0)
         ret = -1;

      long pAbs = Math.abs(p);

      if (pAbs <= 10)
         return ret * pAbs;
      else if (pAbs <= 50)
         return ret * roundToMultiple(pAbs, 5);
      else if (pAbs <= 100)
         return ret * roundToMultiple(pAbs, 10);
      else if (pAbs <= 500)
         return ret * roundToMultiple(pAbs, 50);
      else if (pAbs <= 1000)
         return ret * roundToMultiple(pAbs, 100);
      else if (pAbs <= 10000)
         return ret * roundToMultiple(pAbs, 1000);
      else if (pAbs <= 100000)
         return ret * roundToMultiple(pAbs, 10000);
      else if (pAbs <= 1000000)
         return ret * roundToMultiple(pAbs, 100000);
      else if (pAbs <= 10000000)
         return ret * roundToMultiple(pAbs, 1000000);
      else if (pAbs <= 100000000)
         return ret * roundToMultiple(pAbs, 10000000);
      else
         return ret * roundToMultiple(pAbs, 10000);
   }

   /**
    * Given a moving rectangle (xPos, yPos, w, h) and another rectangle, returns a position that
    * pushes the moving one clear along the axis of smaller overlap. Comparisons are strict, so
    * rectangles whose edges just touch are not treated as overlapping.
    */
   private static Point computeNonOverlappingPosition(int xPos, int yPos,
         int oldXPos, int oldYPos, int w, int h, int otherX, int otherY,
         int otherW, int otherH)
   {
      Point pt;
      // Bottom-right corner of the moving rectangle lies inside the other. For example, moving
      // (90, 95, 20, 20) against other (100, 100, 50, 50): the horizontal overlap is 110 - 100 =
      // 10 and the vertical overlap is 115 - 100 = 15. Since 10 < 15, the shape moves left to x =
      // 80, so its right edge touches the other's left edge.
      if (xPos + w > otherX
            && xPos + w < otherX + otherW
            && (yPos + h > otherY && yPos + h < otherY + otherH))
      {
         if (xPos + w - otherX < (yPos + h - otherY))
         {
            pt = new Point(otherX - w, yPos);
         }
         else
         {
            pt = new Point(xPos, otherY - h);
         }
      }
      else if (xPos > otherX
            && xPos < otherX + otherW
            && (yPos + h > otherY && yPos + h < otherY + otherH))
      {
         if (otherX + otherW - xPos < (yPos + h - otherY))
            pt = new Point(otherX + otherW, yPos);
         else
         {
            pt = new Point(xPos, otherY - h);
         }
      }
      else if (xPos + w > otherX
            && xPos + w < otherX + otherW
            && (yPos > otherY && yPos < otherY + otherH))
      {
         if (xPos + w - otherX < (otherY + otherH - yPos))
         {
            pt = new Point(otherX - w, yPos);
         }
         else
         {
            pt = new Point(xPos, otherY + otherH);
         }
      }
      else if (xPos > otherX
            && xPos < otherX + otherW
            && (yPos > otherY && yPos < otherY + otherH))
      {
         if (otherX + otherW - xPos < (otherY + otherH - yPos))
            pt = new Point(otherX + otherW, yPos);
         else
         {
            pt = new Point(xPos, otherY + otherH);
         }
      }
      else if (((xPos >= otherX && xPos + w <= otherX + otherW)
            || (xPos <= otherX && xPos + w >= otherX + otherW))
            && (yPos + h > otherY && yPos + h < otherY + otherH))
      {
         pt = new Point(xPos, otherY - h);
      }
      else if (((xPos >= otherX && xPos + w <= otherX + otherW)
            || (xPos <= otherX && xPos + w >= otherX + otherW))
            && (yPos > otherY && yPos < otherY + otherH))
      {
         pt = new Point(xPos, otherY + otherH);
      }
      else if ((xPos + w > otherX && xPos + w < otherX + otherW)
            && ((yPos >= otherY && yPos + h <= otherY + otherH) || (yPos <= otherY && yPos
                  + h >= otherY + otherH)))
      {
         pt = new Point(otherX - w, yPos);
      }
      else if ((xPos > otherX && xPos < otherX + otherW)
            && ((yPos >= otherY && yPos + h <= otherY + otherH) || (yPos <= otherY && yPos
                  + h >= otherY + otherH)))
      {
         pt = new Point(otherX + otherW, yPos);
      }
      else if (xPos >= otherX && xPos + w <= otherX + otherW
            && (yPos >= otherY && yPos + h <= otherY + otherH))
      {
         pt = new Point(oldXPos, oldYPos);
      }
      else if ((xPos <= otherX && xPos + w >= otherX + otherW)
            && (yPos <= otherY && yPos + h >= otherY + otherH))
      {
         pt = new Point(oldXPos, oldYPos);
      }
      else
         pt = new Point(xPos, yPos);

      return pt;
   }

   /**
    * Returns a position near (xPos, yPos) for shape s that stays inside the container and avoids
    * the other shapes. Returns null for a null shape. Callers start with numRecursions 0.
    */
   public static Point findFreeLocation(ShapeInfo s,
         Collection otherShapeInfos, int xPos, int yPos, int containerWidth,
         int containerHeight, int numRecursions)
   {
      Point pt = null;

      if (s == null)
      {
         pt = null;
      }
      else if (numRecursions > 5)
      {
         pt = new Point(s.getLocation().x, s.getLocation().y);
      }
      else
      {
         // First, make sure(w.r.t this shape) that the position is valid

         if (xPos < 0)
            xPos = 0;
         else if (xPos > containerWidth - s.getShapeWidth())
            xPos = containerWidth - s.getShapeWidth();

         if (yPos < 0)
            yPos = 0;
         else if (yPos > containerHeight - s.getShapeHeight())
            yPos = containerHeight - s.getShapeHeight();

         int currentId = s.getShapeId();
         int oldX = s.getLocation().x;
         int oldY = s.getLocation().y;
         int currentW = s.getShapeWidth();
         int currentH = s.getShapeHeight();
         boolean xChanged = false;
         boolean yChanged = false;

         // The collection stays locked while it is iterated. Java monitors are reentrant, so the
         // recursive call below takes the same lock again without blocking.
         synchronized (otherShapeInfos)
         {
            // The raw collection must hold only ShapeInfo elements, or the cast made by the
            // iterator fails with ClassCastException.
            for (Iterator<ShapeInfo> iter = otherShapeInfos.iterator(); iter
                  .hasNext();)
            {
               ShapeInfo other = iter.next();

               // Skip the shape itself
               if (currentId != other.getShapeId())
               {

                  Point newPt = computeNonOverlappingPosition(xPos, yPos,
                        oldX, oldY, currentW, currentH, other.getLocation().x,
                        other.getLocation().y, other.getShapeWidth(),
                        other.getShapeHeight());

                  // The loop stops at the first shape that forces a move. The flags only end up
                  // true through this branch, because the else branch runs only while no move has
                  // happened.
                  if (newPt.x != xPos || newPt.y != yPos)
                  {
                     xChanged = true;
                     yChanged = true;

                     xPos = newPt.x;
                     yPos = newPt.y;
                     break;
                  }
                  else
                  {
                     xChanged = false;
                     yChanged = false;
                  }
               }
            }

            // Make sure the new position fits in the container
            if (xChanged || yChanged)
            {
               if (xPos < 0)
                  xPos = 0;
               else if (xPos > containerWidth - s.getShapeWidth())
                  xPos = containerWidth - s.getShapeWidth();

               if (yPos < 0)
                  yPos = 0;
               else if (yPos > containerHeight - s.getShapeHeight())
                  yPos = containerHeight - s.getShapeHeight();

               pt = findFreeLocation(s, otherShapeInfos, xPos, yPos,
                     containerWidth, containerHeight, numRecursions + 1);
            }
            else
               pt = new Point(xPos, yPos);
         }
      }

      return pt;
   }

   /**
    * Builds the toolbar title as a state label, a space and an app label. Returns "" for a null
    * activity or missing profile data. SAVING, and any state not handled below, keeps the initial
    * title, which is a single space.
    */
   public static String getActivityTitle(Activity activity)
   {
      if (activity == null)
         return "";

      ProfileSession session = ProfilingManager.getInstance().getProfileData();

      if (session == null)
         return "";

      String stateLabel = "";
      String appLabel = "";
      String title = stateLabel + " " + appLabel;

      // The icon is only filled in per state and is not part of the returned title.
      Drawable icon = activity.getResources().getDrawable(
            android.R.color.transparent);
      String packageName = session.getPackageName();
      PackageManager packageManager = activity.getPackageManager();

      switch (session.getState())
      {
         case NOT_RUNNING:
            icon = activity.getResources().getDrawable(R.drawable.trepn_icon);
            stateLabel = activity.getResources().getString(R.string.trepn_app);
            title = stateLabel + " " + appLabel;
            break;
         // While profiling, an empty package name means system-wide profiling and gets the system
         // app label. A package the PackageManager can't find leaves the app label empty.
         case PROFILING:
            stateLabel = activity.getResources().getString(R.string.profiling);
            try
            {
               icon = packageManager.getApplicationIcon(packageName);
            }
            catch (PackageManager.NameNotFoundException e1)
            {
            }

            if (packageName == null || packageName.equals(""))
               appLabel = activity.getResources().getString(
                     R.string.system_app_name);
            else
               try
               {
                  appLabel = packageManager.getApplicationInfo(packageName, 0)
                        .loadLabel(packageManager).toString();
               }
               catch (PackageManager.NameNotFoundException e)
               {
               }

            title = stateLabel + " " + appLabel;
            break;
         case SAVING:
            break;
         // Same as PROFILING, except that an unknown package falls back to the app name stored in
         // the session.
         case ANALYZING:
            stateLabel = activity.getResources().getString(R.string.analyzing);
            try
            {
               icon = packageManager.getApplicationIcon(packageName);
            }
            catch (PackageManager.NameNotFoundException e1)
            {
            }

            if (packageName == null || packageName.equals(""))
               appLabel = activity.getResources().getString(
                     R.string.system_app_name);
            else
               try
               {
                  appLabel = packageManager.getApplicationInfo(packageName, 0)
                        .loadLabel(packageManager).toString();
               }
               catch (PackageManager.NameNotFoundException e)
               {
                  appLabel = session.getAppName();
               }

            title = stateLabel + " " + appLabel;
            break;
      }
      return title;
   }

   /**
    * Requires profile data to exist, because getProfileData() is dereferenced directly.
    */
   public static String getDatabaseFileName(Context context, String extension)
   {
      String file = ProfilingManager.getInstance().getProfileData()
            .getDatabaseName();
      // A stored name that fails isValidFileName (null, empty, has leading or trailing spaces, or
      // contains a reserved character) is replaced by the prefix, the session timestamp and the
      // extension. Locale.US keeps the date digits in ASCII.
      if (!isValidFileName(file))
      {
         Format formatter = new SimpleDateFormat(
               context.getResources().getString(R.string.database_date_format),
               Locale.US);
         String d = formatter.format(new Date(ProfilingManager.getInstance()
               .getProfileData().getTimestamp()));
         file = context.getResources().getString(R.string.database_prefix) + d
               + extension;
      }
      else if (!file.endsWith(extension))
      {
         // A valid name with a different ending has a trailing CSV or database suffix stripped
         // first, so converting between formats doesn't stack two suffixes. The suffix strings are
         // used as regular expressions anchored at the end.
         file = file.replaceAll(
               context.getResources().getString(R.string.csv_suffix) + "$", "")
               .replaceAll(
                     context.getResources().getString(R.string.database_suffix)
                           + "$", "");
         file += extension;
      }

      return file;
   }

   /**
    * Adds the delimiter before every item, then removes its first occurrence. For example, (",",
    * "a", "b") builds ",a,b" and returns "a,b". With no items the result is "".
    */
   public static String joinWithDelimiter(String delimiter, String... data)
   {
      String s = "";
      for (String d : data)
      {
         s += delimiter + d;
      }
      s = s.replaceFirst(delimiter, "");
      return s;
   }

   /**
    * Shows the activity's own in-layout toast view rather than an Android Toast. Returns false
    * when the layout lacks either view. The view stays visible until hideToast is called.
    */
   public static boolean showToast(Activity activity, String text)
   {
      boolean success = false;

      LinearLayout toastContainer = (LinearLayout) activity
            .findViewById(R.id.trepn_toast_container);
      TextView toast = (TextView) activity.findViewById(R.id.trepn_toast);

      if (toastContainer != null && toast != null)
      {
         toast.setText(text);
         toastContainer.setVisibility(View.VISIBLE);
         success = true;
      }

      return success;
   }

   public static boolean hideToast(Activity activity)
   {
      LinearLayout toastContainer = (LinearLayout) activity
            .findViewById(R.id.trepn_toast_container);

      if (toastContainer != null)
      {
         toastContainer.setVisibility(View.GONE);
         return true;
      }

      return false;
   }

   /**
    * Copies the kernel's per-frequency time statistics for one CPU core into a file under the
    * trepn folder in external storage. When the source file is missing, an empty file is written.
    */
   public static void saveCpuFrequencyState(int core, String filename)
   {
      String contents = "";
      try
      {
         Scanner scanner = new Scanner(new File(
               "/sys/devices/system/cpu/cpu" + core
                     + "/cpufreq/stats/time_in_state"));
         // The \Z delimiter makes next() return the whole file in one token.
         contents = scanner.useDelimiter("\\Z").next();
      }
      catch (FileNotFoundException fnfe)
      {
         // Continue
      }

      try
      {
         FileWriter writer = new FileWriter(getExternalStoragePath()
               + File.separator + "trepn" + File.separator + filename);
         writer.write(contents);
         writer.close();
      }
      catch (IOException e)
      {
         // Failed writing file
      }
   }

   /**
    * Does nothing for a null dialog. The dialog is shown first because the title views that get
    * tinted exist only after show.
    */
   public static void showDialog(Dialog dialog)
   {
      if (dialog != null)
      {
         dialog.show();
         tintDialogTitle(dialog);
      }
   }

   /**
    * Tint the title text and divider for any AlertDialog.<br/>
    * MUST call after dialog.show() is called
    */
   public static void tintDialogTitle(Dialog dialog)
   {
      // The framework view ids are looked up by name because they are not public resources. Themes
      // without a title divider or alert title find no view, and that step is skipped.
      Context c = dialog.getContext();

      /* Try to tint the divider */
      int dividerId = c.getResources().getIdentifier("android:id/titleDivider",
            null, null);
      View divider = dialog.findViewById(dividerId);
      if (divider != null)
      {
         divider.setBackgroundColor(c.getResources().getColor(
               R.color.dialog_title));
      }

      /* Try to tint the text color */
      int textViewId = c.getResources().getIdentifier("android:id/alertTitle",
            null, null);
      TextView tv = (TextView) dialog.findViewById(textViewId);
      if (tv != null)
      {
         tv.setTextColor(c.getResources().getColor(R.color.dialog_title));
      }
   }

   /**
    * Unlike showHelpDialogIfEnabled, this dialog ignores the help preferences and the
    * helpDialogShown flag, but it still sets the flag once shown.
    */
   public static void showAlert(Context context, String title, String message)
   {
      AlertDialog.Builder builder = createAlertDialogBuilder(context);

      builder.setMessage(message)
            .setTitle(title)
            .setPositiveButton(R.string.ok, new NoOpClickListener());
      AlertDialog dialog = builder.create();
      dialog.setOnDismissListener(new ClearDialogFlagListener());

      showDialog(dialog);
      helpDialogShown = true;
   }

   /**
    * Shows a help dialog for a single alias by wrapping it in a one-element list.
    */
   public static void showHelpDialog(Context context, String id, String title,
         String message)
   {
      ArrayList<String> aliases = new ArrayList<String>();
      aliases.add(id);
      showHelpDialogIfEnabled(context, aliases, title, message);
   }

   /**
    * The dialog shows only when the global disable-all preference is off, at least one alias is
    * enabled, and no help dialog is currently flagged as shown. A null context, or null or empty
    * aliases, shows nothing.
    */
   public static void showHelpDialogIfEnabled(Context context,
         ArrayList<String> aliases, String title, String message)
   {
      if (context != null)
      {
         SharedPreferences sharedPrefs = PreferenceManager
               .getDefaultSharedPreferences(context);
         boolean disableAllDialogs = sharedPrefs
               .getBoolean(
                     context.getResources().getString(
                           R.string.preferences_saved_help_all_dialogs_disabled),
                     context.getResources()
                           .getBoolean(
                                 R.bool.preferences_default_help_all_dialogs_disabled));

         boolean canShowHelpViews = false;
         if (aliases != null)
         {
            for (String id : aliases)
            {
               // OR-ing the results means one enabled alias is enough, even if the others were
               // disabled.
               canShowHelpViews |= isHelpDialogEnabled(context, id);
            }

         }

         if (!disableAllDialogs && canShowHelpViews && !helpDialogShown)
         {
            // The OK button receives the aliases and the negative button receives the preferences,
            // so the dismiss choice can act on them.
            AlertDialog.Builder builder = createAlertDialogBuilder(context);

            builder.setMessage(message)
                  .setTitle(title)
                  .setPositiveButton(R.string.ok,
                        new OpenItemsClickListener(aliases, context))
                  .setNegativeButton(R.string.help_disable,
                        new DisableHelpClickListener(sharedPrefs, context));
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new ResetDialogFlagListener());

            showDialog(dialog);
            helpDialogShown = true;
         }
      }
   }

   /**
    * Requires a view with id toolbar in the activity layout. Without one, nothing is set up. The
    * title comes from getActivityTitle.
    */
   public static void setupToolbar(android.support.v7.app.AppCompatActivity activity)
   {
      Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

      if (toolbar != null)
      {
         toolbar.setTitle(getActivityTitle(activity));
         activity.setSupportActionBar(toolbar);
         activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         activity.getSupportActionBar().setHomeButtonEnabled(true);
      }
   }

   /**
    * File.delete removes only empty directories, so children are deleted depth-first before their
    * parent. Failures are not reported; a directory whose children could not all be deleted stays
    * in place.
    */
   public static void deleteRecursively(File fileOrDirectory) throws IOException
   {
      if (fileOrDirectory != null)
      {
         if (fileOrDirectory.isDirectory())
         {

            if (fileOrDirectory.list().length != 0)
            {
               for (String child : fileOrDirectory.list())
               {
                  deleteRecursively(new File(fileOrDirectory, child));
               }

               // The list is checked again so the directory is deleted only if every child is
               // actually gone.
               if (fileOrDirectory.list().length == 0)
                  fileOrDirectory.delete();
            }
            else
            {
               fileOrDirectory.delete();
            }
         }
         else
         {
            fileOrDirectory.delete();
         }
      }
   }

   /**
    * Directories are created with mkdir, not mkdirs, so the parent of dst must already exist.
    * Existing destination files are overwritten.
    */
   public static void copyRecursively(File src, File dst) throws IOException
   {
      if (src != null && dst != null)
      {
         if (src.isDirectory())
         {
            if (!dst.exists())
               dst.mkdir();

            for (File file : src.listFiles())
            {
               copyRecursively(file, new File(dst, file.getName()));
            }
         }
         else
         {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop. A 1024-byte buffer copies the
            // file in chunks.
            while ((len = in.read(buf)) > 0)
            {
               out.write(buf, 0, len);
            }

            in.close();
            out.close();
         }
      }
   }

   /**
    * Rejects the nine characters that isValidFileName also rejects: | \ ? * < " : > /.
    */
   public static boolean isValidFileNameChar(char character)
   {
      boolean valid = true;

      char[] invalidCharacters = { '|', '\\', '?', '*', '<', '\"', ':', '>',
            '/', };
      for (char invalidCharacter : invalidCharacters)
      {
         if (character == invalidCharacter)
         {
            valid = false;
            break;
         }
      }

      return valid;
   }

   public static boolean isAlphanumeric(String string)
   {
      boolean valid = false;

      if (!isNullOrEmpty(string))
      {
         // Pattern.matches must match the whole string against the regex stored in resources. This
         // requires TrepnService to have a context.
         valid = Pattern.matches(TrepnService.getContext().getResources()
               .getString(R.string.alphanumeric_characters), string);
      }

      return valid;
   }

   /**
    * Returns exactly length bytes: the UTF-8 encoding, cut off or padded with zeros. For example,
    * "abc" with length 5 gives 61 62 63 00 00. The cut counts bytes, so a multi-byte character can
    * be split.
    */
   public static byte[] toFixedBytes(String string, int length)
   {
      byte[] bytes = new byte[length];
      try
      {
         Arrays.fill(bytes, (byte) 0);
         byte[] data = string.getBytes("UTF-8");
         int max = Math.min(length, data.length);
         for (int i = 0; i < max; i++)
         {
            bytes[i] = data[i];
         }
      }
      catch (UnsupportedEncodingException e)
      {
         // Do nothing
      }

      return bytes;
   }

   /**
    * Returns the shared 33-colour array, or null when TrepnService has no context. Callers receive
    * the cached array itself, so any change to it affects every later caller.
    */
   public static int[] getChartColors()
   {
      int[] colors = null;

      Context c = TrepnService.getContext();

      if (c != null)
      {
         if (chartColors == null)
         {
            chartColors = new int[] { c.getResources().getColor(R.color.sky),
                  c.getResources().getColor(R.color.orange),
                  c.getResources().getColor(R.color.pacific),
                  c.getResources().getColor(R.color.grass),
                  c.getResources().getColor(R.color.mint),
                  c.getResources().getColor(R.color.gold),
                  c.getResources().getColor(R.color.imperial),
                  c.getResources().getColor(R.color.atlantic),
                  c.getResources().getColor(R.color.ceramic),
                  c.getResources().getColor(R.color.green),
                  c.getResources().getColor(R.color.carribean),
                  c.getResources().getColor(R.color.rose),
                  c.getResources().getColor(R.color.magenta),
                  c.getResources().getColor(R.color.yellow),
                  c.getResources().getColor(R.color.forest),
                  c.getResources().getColor(R.color.mediterranean),
                  c.getResources().getColor(R.color.brass),
                  c.getResources().getColor(R.color.burgundy),
                  c.getResources().getColor(R.color.grape),
                  c.getResources().getColor(R.color.rain),
                  c.getResources().getColor(R.color.spring),
                  c.getResources().getColor(R.color.tropical),
                  c.getResources().getColor(R.color.soil),
                  c.getResources().getColor(R.color.dahlia),
                  c.getResources().getColor(R.color.sailor),
                  c.getResources().getColor(R.color.algae),
                  c.getResources().getColor(R.color.jungle),
                  c.getResources().getColor(R.color.honey),
                  c.getResources().getColor(R.color.redwood),
                  c.getResources().getColor(R.color.royal),
                  c.getResources().getColor(R.color.pine),
                  c.getResources().getColor(R.color.stormy),
                  c.getResources().getColor(R.color.mustard) };
         }

         colors = chartColors;
      }

      return colors;
   }

   /**
    * Reads /proc/<pid>/stat, whose second field is the command name in parentheses. For example,
    * "1234 (surfaceflinger) S ..." gives "surfaceflinger". Returns "" when the process is gone or
    * unreadable.
    */
   public static String getProcessName(int pid)
   {
      String processName = "";
      BufferedReader reader;
      try
      {
         reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"));
         String line = reader.readLine();
         StringTokenizer tokenizer = new StringTokenizer(line);
         if (tokenizer.hasMoreTokens())
         {
            tokenizer.nextToken();
            if (tokenizer.hasMoreTokens())
            {
               processName = tokenizer.nextToken();
               // Strips the first and last characters, the parentheses. Names of two characters or
               // fewer are returned unchanged.
               if (processName.length() > 2)
                  processName = processName.substring(1,
                        processName.length() - 1);
            }
         }

         reader.close();
      }
      catch (FileNotFoundException fnfe)
      {
      }
      catch (IOException ioe)
      {
      }

      return processName;
   }

   /**
    * Each alias is used directly as its preference key. Aliases never written fall back to the
    * resource default.
    */
   public static boolean isHelpDialogEnabled(Context context, String alias)
   {
      SharedPreferences sharedPrefs = PreferenceManager
            .getDefaultSharedPreferences(context);
      boolean enabled = false;

      enabled = sharedPrefs
            .getBoolean(
                  alias,
                  context.getResources().getBoolean(
                        R.bool.preferences_default_help_dialogs_enabled));

      return enabled;
   }

   /**
    * Stores the resource's disabled value under the alias. apply writes asynchronously, but later
    * reads through SharedPreferences already see the new value.
    */
   public static void disableHelpDialog(Context context, String alias)
   {
      SharedPreferences sharedPrefs = PreferenceManager
            .getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putBoolean(
            alias,
            context.getResources().getBoolean(
                  R.bool.preferences_default_help_dialogs_disabled));
      editor.apply();
   }

   /**
    * Each element is unboxed, so a null element throws NullPointerException.
    */
   public static float[] toFloatArray(List<Float> list)
   {
      int size = list.size();
      float[] floatArray = new float[size];

      for (int i = 0; i < size; i++)
      {
         floatArray[i] = list.get(i);
      }

      return floatArray;
   }

   /**
    * Each element is unboxed, so a null element throws NullPointerException.
    */
   public static int[] toIntArray(List<Integer> list)
   {
      int size = list.size();
      int[] intArray = new int[size];

      for (int i = 0; i < size; i++)
      {
         intArray[i] = list.get(i);
      }

      return intArray;
   }

   @SuppressLint("NewApi")
   public static AlertDialog.Builder createAlertDialogBuilder(Context context)
   {
      // API 11 and below use the plain constructor; newer versions get the Holo light theme.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)
      {
         return new AlertDialog.Builder(context);
      }
      else
      {
         return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
      }
   }

   public static ColorSource createDefaultFactory()
   {
      // Returns a fresh ColorCycle on every call; no state is shared between callers.
      return new ColorCycle();
   }

   /**
    * Reads the first line of the file and parses it as an int. A missing file, empty file,
    * surrounding whitespace or non-numeric text all give 0, which can't be told apart from a real
    * 0.
    */
   public static int readIntFromFile(String filePath)
   {
      RandomAccessFile RAFile = null;
      int value = 0;

      try
      {
         RAFile = new RandomAccessFile(filePath, "r");

         value = Integer.parseInt(RAFile.readLine());
      }
      catch (NumberFormatException nfe)
      {
      }
      catch (IOException ioe)
      {
      }
      finally
      {
         try
         {
            if (RAFile != null)
               RAFile.close();
         }
         catch (IOException ioe)
         {
         }
      }

      return value;
   }

   /**
    * Same as readIntFromFile but parses a long. Every failure gives 0.
    */
   public static long readLongFromFile(String filePath)
   {
      RandomAccessFile RAFile = null;
      long value = 0;

      try
      {
         RAFile = new RandomAccessFile(filePath, "r");

         value = Long.parseLong(RAFile.readLine());
      }
      catch (NumberFormatException nfe)
      {
      }
      catch (IOException ioe)
      {
      }
      finally
      {
         try
         {
            if (RAFile != null)
               RAFile.close();
         }
         catch (IOException ioe)
         {
         }
      }

      return value;
   }

   /**
    * Returns the second whitespace-separated token of the first line of the file named by the
    * proc_meminfo resource, in the file's own units. Returns 0 when the file is missing or the
    * value is not a number.
    */
   public static long getMemTotal()
   {
      long memTotal = 0;
      String fileName = TrepnService.getContext().getResources()
            .getString(R.string.proc_meminfo);

      BufferedReader reader = null;
      try
      {
         reader = new BufferedReader(new FileReader(fileName));
         String line = reader.readLine();
         StringTokenizer tokenizer = new StringTokenizer(line);
         tokenizer.nextToken();
         memTotal = Long.valueOf(tokenizer.nextToken());
      }
      catch (NumberFormatException nfe)
      {
      }
      catch (FileNotFoundException fnfe)
      {
      }
      catch (IOException ioe)
      {
      }
      finally
      {
         try
         {
            if (reader != null)
               reader.close();
         }
         catch (IOException ioe)
         {
         }
      }

      return memTotal;
   }

   /**
    * StringTokenizer splits on spaces, tabs, newlines, carriage returns and form feeds, and never
    * yields empty tokens. For example, "  a  b " gives ["a", "b"].
    */
   public static String[] splitWhitespace(String data)
   {
      StringTokenizer tokenizer = new StringTokenizer(data);
      String[] tokens = new String[tokenizer.countTokens()];

      int index = 0;
      while (tokenizer.hasMoreTokens())
      {
         String token = tokenizer.nextToken();
         if (index < tokens.length)
            tokens[index++] = token;
      }

      return tokens;
   }

   /**
    * Used heap divided by the maximum heap the runtime allows. For example, 24 MB used of 96 MB
    * gives 0.25.
    */
   public static double getHeapUsageRatio()
   {
      Runtime runtime = Runtime.getRuntime();
      long mem = (runtime.totalMemory() - runtime.freeMemory());
      long maxMem = runtime.maxMemory();
      return (double) mem / maxMem;
   }

   /**
    * A core is online when its online file holds a non-zero number. A missing file or no context
    * reads as offline.
    */
   public static boolean isCpuCoreOnline(int coreNumber)
   {
      Context context = TrepnService.getContext();
      return (context != null && TrepnUtils.readIntFromFile(String.format(
            context.getResources().getString(
                  R.string.cpu_core_file_online_template), coreNumber)) != 0);
   }

   /**
    * Counts core files by index until the first missing one. Starting at -1 with pre-increment
    * makes 0 the first index checked. For example, if files 0 to 3 exist, index 4 fails and 4 is
    * returned. A gap in the numbering stops the count. Returns 0 without a context.
    */
   public static int countCpuCores()
   {
      int cores = 0;
      Context context = TrepnService.getContext();

      if (context != null)
      {
         cores = -1;
         String fileName = context.getResources().getString(
               R.string.cpu_core_file_template);
         while (new File(String.format(fileName, ++cores)).exists())
            ;
      }

      return cores;
   }

   /**
    * Returns null when external storage is not mounted or not writable, so callers must check the
    * result before building paths from it.
    */
   public static String getExternalStoragePath()
   {
      return (isExternalStorageWritable() ? Environment
            .getExternalStorageDirectory().getAbsolutePath() : null);
   }

   public static boolean isExternalStorageWritable()
   {
      return (isExternalStorageMounted() && Environment
            .getExternalStorageDirectory().canWrite());
   }

   public static boolean isStorageFull()
   {
      boolean full = false;

      if (isExternalStorageWritable())
      {
         // Available space is available blocks times block size, both read through the older
         // StatFs methods.
         StatFs fs = new StatFs(Environment.getExternalStorageDirectory()
               .getAbsolutePath());
         @SuppressWarnings("deprecation")
         int blocks = fs.getAvailableBlocks();

         @SuppressWarnings("deprecation")
         long size = fs.getBlockSize() * blocks;
         // Reports full when no bytes are available. Returns false when storage is not writable.
         if (size == 0)
            full = true;
      }

      return full;
   }

   public static boolean isExternalStorageMounted()
   {
      return (Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED));
   }

   /**
    * Checks only the Wi-Fi network type; returns false when TrepnService has no context.
    */
   public static boolean isWifiConnected()
   {
      Context context = TrepnService.getContext();

      if (context == null)
         return false;

      ConnectivityManager connManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo wifiInfo = connManager
            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      return wifiInfo.isConnected();
   }

   /**
    * Splits on whitespace and parses each token. Tokens that are not integers become 0 but keep
    * their position, so "1 x 3" gives [1, 0, 3].
    */
   public static int[] parseIntArray(String data)
   {
      StringTokenizer tokenizer = new StringTokenizer(data);

      int[] array = new int[tokenizer.countTokens()];
      int index = 0;
      while (tokenizer.hasMoreTokens())
      {
         String token = tokenizer.nextToken();
         int value = 0;

         if (index < array.length)
         {
            try
            {
               value = Integer.parseInt(token);
            }
            catch (NumberFormatException nfe)
            {
            }
            array[index++] = value;
         }

      }

      return array;
   }

   /**
    * Requires a non-empty name without leading or trailing spaces and without any of the reserved
    * characters. For example, "run 1" passes, while " run" and "a:b" fail.
    */
   public static boolean isValidFileName(String fileName)
   {
      boolean valid = fileName != null && !fileName.equals("")
            && !fileName.startsWith(" ") && !fileName.endsWith(" ");
      if (valid)
      {
         String[] invalidFileNames = { "|", "\\", "?", "*", "<", "\"", ":",
               ">", "/" };
         for (String invalidFileName : invalidFileNames)
         {
            if (fileName.contains(invalidFileName))
            {
               valid = false;
               break;
            }
         }
      }

      return valid;
   }

   /**
    * A single leading separator is removed, then every segment must be a valid file name. For
    * example, "a//b" has an empty segment and fails. "a/b/" passes, because split drops trailing
    * empty strings. An empty path and "/" both fail.
    */
   public static boolean isValidPath(String path)
   {
      boolean valid = path != null;
      if (valid)
      {
         // Remove leading slashes
         if (path.startsWith(File.separator))
            path = path.substring(1);

         String[] tokens = path.split(File.separator);
         for (String token : tokens)
         {
            if (!isValidFileName(token))
            {
               valid = false;
               break;
            }
         }
      }

      return valid;
   }

   /**
    * Returns "System" for a null context or an empty or null package name. Returns null when the
    * package is not installed.
    */
   public static String getAppLabel(Context context, String packageName)
   {
      PackageManager packageManager = null;
      String label = null;

      if (context != null && context.getPackageManager() != null
            && packageName != null && !packageName.equals(""))
      {
         packageManager = context.getPackageManager();
         try
         {
            label = (String) packageManager.getApplicationInfo(packageName, 0)
                  .loadLabel(packageManager);
         }
         catch (PackageManager.NameNotFoundException e)
         {
            // Do nothing
         }
      }
      else
         label = "System";

      return label;
   }

   /**
    * Returns null for a missing context, an empty package name, or a package that is not
    * installed.
    */
   public static Drawable getAppIcon(Context context, String packageName)
   {
      PackageManager packageManager = null;
      Drawable icon = null;

      if (context != null && context.getPackageManager() != null
            && packageName != null && !packageName.equals(""))
      {
         packageManager = context.getPackageManager();
         try
         {
            icon = packageManager.getApplicationIcon(packageName);
         }
         catch (PackageManager.NameNotFoundException e)
         {
            // Do nothing
         }
      }

      return icon;
   }

   /**
    * Any exception counts as not an integer, including null input. "12" passes; " 12" and
    * "2147483648" (int overflow) fail.
    */
   public static boolean isInteger(String data)
   {
      boolean valid = false;
      try
      {
         Integer.parseInt(data);
         valid = true;
      }
      catch (Exception e)
      {

      }

      return valid;
   }

   /**
    * Writes a three-line state file under the default save path in external storage: the version,
    * the session state and the visible sensor ids. Requires ProfilingManager to have profile data.
    */
   @SuppressWarnings("resource")
   public static void writeStateFile()
   {
      Context context = TrepnService.getContext();
      SessionState state = ProfilingManager.getInstance().getProfileData()
            .getState();
      if (context == null || state == null)
         return;

      String stateName = null;
      // SAVING uses the action to tell CSV export apart from a normal save. Every state other than
      // PROFILING and SAVING, including ANALYZING, is written as not profiling.
      if (state == SessionState.PROFILING)
         stateName = context.getResources().getString(
               R.string.trepn_state_profiling);
      else if (state == SessionState.SAVING)
      {
         if (state.getAction() == SessionAction.EXPORTING_TO_CSV)
            stateName = context.getResources().getString(
                  R.string.trepn_state_exporting);
         else
            stateName = context.getResources().getString(
                  R.string.trepn_state_saving);
      }
      else
         stateName = context.getResources().getString(
               R.string.trepn_state_not_profiling);

      StringBuilder sensors = new StringBuilder();
      ArrayList<Sensor> sList = SensorManager.getInstance().getSensors();
      if (sList != null)
      {
         // Sorts the list returned by getSensors in place, so the ids are written in comparator
         // order.
         Collections.sort(sList, new DataPointComparator());

         for (Sensor sensor : sList)
         {
            // Hidden sensors are left out. At sensor level 3, sensors of the EPM category are also
            // left out, except the battery sensor.
            if (!sensor.isHidden()
                  && (AppPreferences.getInstance().getGeneralSettings()
                        .getSensorLevel() != 3 || sensor
                        .getMetricType().getCategory() != MetricCategory.EPM
                        || sensor.getSensorId() == context.getResources()
                              .getInteger(R.integer.sensor_battery)))
            {
               if (sensors.length() > 0)
                  sensors.append(context.getResources().getString(
                        R.string.trepn_state_sensors_delimiter));
               sensors.append(sensor.getSensorId());
            }
         }
      }

      // Write the version, state and sensors to the state file
      try
      {
         String externalPath = getExternalStoragePath();
         if (externalPath == null)
         {
            if (TrepnLog.isMetricsEnabled())
               TrepnLog.logDebugFormatted(
                     TAG,
                     "Error writing Trepn's state to the state file. > Error Accessing SD Card");
         }
         else
         {
            String folder = context.getResources().getString(
                  R.string.session_default_save_path);

            String statePath = externalPath + File.separator + folder;
            String filename = context.getResources().getString(
                  R.string.trepn_state_filename);

            // mkdirs creates any missing folders so the FileWriter can create the file.
            new File(statePath).mkdirs();

            File file = new File(statePath + File.separator + filename);
            FileWriter writer = new FileWriter(file);

            writer.write(context.getResources().getString(
                  R.string.trepn_state_label_version)
                  + AppPreferences.getInstance().getGeneralSettings()
                        .getVersionName(context) + "\n");
            writer.write(context.getResources().getString(
                  R.string.trepn_state_label_state)
                  + stateName + "\n");
            writer.write(context.getResources().getString(
                  R.string.trepn_state_label_sensors));
            writer.write(sensors.toString() + "\n");

            writer.flush();
            writer.close();
         }

      }
      catch (Resources.NotFoundException nfe)
      {
         if (TrepnLog.isMetricsEnabled())
            TrepnLog.logDebugFormatted(TAG,
                  "Error writing Trepn's state to the state file. > "
                        + "NotFoundException");
      }
      catch (IOException io)
      {
         if (TrepnLog.isMetricsEnabled())
            TrepnLog.logDebugFormatted(TAG,
                  "Error writing Trepn's state to the state file. > "
                        + "IOException");
      }
   }

   /**
    * Builds the same path as writeStateFile; the two must stay in sync. Deleting a missing file,
    * having no context, or having no writable storage is a no-op.
    */
   public static void deleteStateFile()
   {
      Context context = TrepnService.getContext();

      // Delete the state file of the service
      try
      {
         if (context == null)
            // Do nothing
            return;

         String externalPath = getExternalStoragePath();
         if (externalPath == null)
         {
            // Do nothing
         }
         else
         {
            String folder = context.getResources().getString(
                  R.string.session_default_save_path);

            String statePath = externalPath + File.separator + folder;
            String filename = context.getResources().getString(
                  R.string.trepn_state_filename);

            File file = new File(statePath + File.separator + filename);
            file.delete();
         }
      }
      catch (Resources.NotFoundException nfe)
      {
         // Do nothing
      }
   }
}
