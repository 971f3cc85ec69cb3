/*
 * Two tests launch the main activity with the service binding prepared and check the licence gate.
 * Accepting replaces the licence with the main screen, stores the acceptance and binds the
 * service; cancelling finishes the activity and stores nothing.
 */
package com.sysalix.trepn.userinterface.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** the licence shows first; accept reaches the main screen with the service bound; decline leaves. */
@RunWith(RobolectricTestRunner.class)
public class TrepnActivityTest {

   @Test
   public void acceptShowsMainScreenWithServiceBound() {
      AppHost.serviceOnBind();
      TrepnActivity activity = AppHost.launch(TrepnActivity.class).get();
      assertTrue(activity.showingLicense);
      // While the licence shows, the drawer is absent from the view tree, so this lookup must stay
      // null until accept.
      assertNull(activity.findViewById(R.id.navigation_drawer));

      activity.findViewById(R.id.button_accept).performClick();
      // The idle lets work posted by the accept run before the drawer and getService are checked.
      AppHost.idle();

      assertFalse(activity.showingLicense);
      assertTrue(AppPreferences.getInstance().isEulaAccepted(activity));
      assertNotNull(activity.findViewById(R.id.navigation_drawer));
      assertNotNull(activity.getService());
   }

   @Test
   public void declineLeavesWithoutAccepting() {
      AppHost.serviceOnBind();
      TrepnActivity activity = AppHost.launch(TrepnActivity.class).get();

      // No idle comes before the asserts, so the activity must already be finishing when the click
      // returns.
      activity.findViewById(R.id.button_cancel).performClick();

      assertTrue(activity.isFinishing());
      assertFalse(AppPreferences.getInstance().isEulaAccepted(activity));
   }
}
