/*
 * Launches the main activity under Robolectric with native graphics, accepts the licence if its
 * button is on screen, keeps the main looper turning for a set number of seconds, and writes a PNG
 * of the window. The three AppHost setup calls come first, so storage, the data directory and
 * service binding are in place before the activity is launched. Output goes to standard out and to
 * the screen file.
 */
package com.sysalix.trepn;

import android.graphics.Bitmap;
import android.view.View;

import com.sysalix.trepn.userinterface.main.TrepnActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric as a phone starts it (README). It opens TrepnActivity from
 * the launcher intent, accepts the licence with the screen's own button, keeps the app running for
 * -Dseconds=N (so a PC client can connect to port 53379) and saves what the screen shows to
 * target/screen.png. Not a test: surefire runs it only when asked with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

   @Test
   public void run() throws Exception {
      AppHost.mountStorage();
      AppHost.dataDirAtPhonePath();
      AppHost.serviceOnBind();
      ActivityController<TrepnActivity> controller = AppHost.launch(TrepnActivity.class);
      TrepnActivity activity = controller.get();
      View accept = activity.findViewById(R.id.button_accept);
      // The accept button may be missing (findViewById returns null). In that case the click and
      // the extra idle are skipped, and the run goes on unchanged.
      if (accept != null) {
         accept.performClick();
         AppHost.idle();
      }
      System.out.println("Trepn is running; service up: " + (TrepnService.getInstance() != null));
      // Integer.getInteger gives 0 when -Dseconds is unset or not a number. end is then now, and
      // the do-while still idles once. With -Dseconds=30, end is now + 30000 ms, which is at most
      // about 600 rounds of idle plus a 50 ms sleep.
      long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 0);
      do {
         AppHost.idle();
         Thread.sleep(50);
      } while (System.currentTimeMillis() < end);

      View root = activity.getWindow().getDecorView().getRootView();
      // createBitmap throws when the width or height is 0, so the window must have been laid out
      // by the idles above.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new android.graphics.Canvas(bitmap));
      // The path is resolved against the working directory, so a target folder must already exist
      // there. PNG is lossless, so the quality of 100 has no effect.
      File png = new File(System.getProperty("user.dir"), "target/screen.png");
      try (FileOutputStream out = new FileOutputStream(png)) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screen saved to " + png);
   }
}
