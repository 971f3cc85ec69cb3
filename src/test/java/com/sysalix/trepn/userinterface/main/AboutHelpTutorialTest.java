/*
 * Walks the main screen's drawer from a started service and an accepted launch: the about pages,
 * every help topic, the feedback mail and the Mobile Data Detective preset's tutorial. Robolectric
 * only records activities that are started, so each screen is built from the next recorded intent
 * with `setup()` before the test clicks through it.
 */
package com.sysalix.trepn.userinterface.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.userinterface.preset.MobileDataDetectiveActivity;
import com.sysalix.trepn.userinterface.tutorial.MobileDataDetectiveTutorialActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** about pages, help index and topics, feedback e-mail, the Mobile Data Detective tutorial. */
@RunWith(RobolectricTestRunner.class)
public class AboutHelpTutorialTest {

   @Test
   public void drawerOpensAboutHelpFeedbackAndPresetOpensTutorial() {
      AppHost.mountStorage();
      ServiceController<TrepnService> service = AppHost.serviceOnBind();
      TrepnActivity main = AppHost.launchAccepted();

      main.findViewById(R.id.menu_about).performClick();
      // `getNextStartedActivity` removes the intent it returns, so each started screen must be
      // taken once and in the order it was started.
      AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
      assertEquals(AppPreferences.getInstance().getGeneralSettings().getVersionName(main),
            ((TextView) about.findViewById(R.id.about_version)).getText().toString());
      ViewGroup pages = (ViewGroup) about.findViewById(R.id.pager_navigation);
      // Children 1 and 2 of the navigation row switch the pages, and the test sees the change
      // through the toolbar title.
      pages.getChildAt(1).performClick();
      assertEquals(main.getString(R.string.license_header), about.toolbar.getTitle());
      pages.getChildAt(2).performClick();
      assertEquals(main.getString(R.string.about_device_info), about.toolbar.getTitle());
      // The device info page shows the model in upper case.
      assertEquals(Build.MODEL.toUpperCase(), ((TextView) about.findViewById(R.id.about_model)).getText().toString());

      main.findViewById(R.id.menu_help).performClick();
      HelpMainActivity help = Robolectric.buildActivity(HelpMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
      ListView index = (ListView) help.findViewById(android.R.id.list);
      String[] titles = main.getResources().getStringArray(R.array.help_titles);
      // There is one index row per button label, and the titles array is read at the same
      // positions, so it must be at least as long.
      assertEquals(main.getResources().getStringArray(R.array.help_button_labels).length, index.getCount());
      for (int i = 0; i < index.getCount(); i++) {
         shadowOf(index).performItemClick(i);
         // Each topic is started from the help screen, so its intent is taken from `help`, not
         // from `main`.
         HelpItemActivity topic = Robolectric.buildActivity(HelpItemActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
         assertEquals(titles[i], ((TextView) topic.findViewById(R.id.help_item_title)).getText().toString());
      }

      main.findViewById(R.id.menu_feedback).performClick();
      // The mail intent arrives wrapped inside the started intent's EXTRA_INTENT, as a chooser
      // carries it.
      Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SENDTO, mail.getAction());
      assertArrayEquals(new String[] {main.getString(R.string.about_send_feedback_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

      // the Mobile Data Detective preset's menu opens its tutorial, which pages through and closes
      main.findViewById(R.id.button_mobile_data_detective_default_view).performClick();
      // Runs the work queued by the click, so the preset's start has been recorded before it is
      // read.
      AppHost.idle();
      ActivityController<MobileDataDetectiveActivity> preset =
            Robolectric.buildActivity(MobileDataDetectiveActivity.class, shadowOf(main).getNextStartedActivity()).setup();
      shadowOf(preset.get()).clickMenuItem(R.id.menu_tutorial_id);
      ActivityController<MobileDataDetectiveTutorialActivity> tutorialScreen = Robolectric.buildActivity(
            MobileDataDetectiveTutorialActivity.class, shadowOf(preset.get()).getNextStartedActivity()).setup();
      // turning the phone re-creates the screen with its pages, which keep their text
      tutorialScreen.recreate();
      MobileDataDetectiveTutorialActivity tutorial = tutorialScreen.get();
      assertEquals("TITLE1", ((TextView) tutorial.findViewById(R.id.title)).getText().toString());
      ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
      ViewGroup buttons = (ViewGroup) tutorial.findViewById(R.id.pager_navigation);
      // One navigation button per page.
      assertEquals(pager.getAdapter().getCount(), buttons.getChildCount());
      // Page 0 shows first, so clicking starts at button 1; each click moves the pager to that
      // page, and no page before the last finishes the screen.
      for (int i = 1; i < buttons.getChildCount(); i++) {
         buttons.getChildAt(i).performClick();
         assertEquals(i, pager.getCurrentItem());
         assertFalse(tutorial.isFinishing());
      }
      // The finish only comes once the main looper has run 200 ms past the last click.
      ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
      assertTrue(tutorial.isFinishing());
      preset.destroy();
      service.destroy();
      AppHost.idle();
   }
}
