/*
 * Broadcasts Google Play's INSTALL_REFERRER intent to the app and checks both places the referrer
 * should reach. Adjust should store the raw referrer in its shared preferences, and Tapjoy should
 * log it under its own tag. setPackage limits the broadcast to this app's receivers.
 */
package com.renralia.g.doubt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

  @Test
  public void installReferrerReachesAdjustAndTapjoy() throws InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
        .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=store"));

    // Adjust keeps the referrer it got, from a background thread.
    SharedPreferences adjust = app.getSharedPreferences("adjust_preferences", Context.MODE_PRIVATE);
    // await gives up after about five seconds without failing, so the assertion that follows is
    // what fails the test if the referrer was never stored.
    UnityHost.await(() -> adjust.getString("raw_referrers", "").contains("utm_source=store"));
    assertTrue(adjust.getString("raw_referrers", "").contains("utm_source=store"));
    // The Tapjoy side is checked through the first log entry under the "Tapjoy" tag.
    assertEquals("referrer: utm_source=store", ShadowLog.getLogsForTag("Tapjoy").get(0).msg);
  }
}
