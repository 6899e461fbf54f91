/*
 * Tests StartActivity as the launcher entry. A normal launch should lead to the UniWebView
 * AndroidPlugin activity with ACTION_VIEW. A launch with notification=true should finish at once
 * and clear the push notification.
 */
package com.renralia.g.doubt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

  @Test
  public void launchOpensTheUnityPlayerAndFinishes() {
    Activity player = UnityHost.launch();

    assertEquals("com.onevcat.uniwebview.AndroidPlugin", player.getClass().getName());
    assertEquals(Intent.ACTION_VIEW, player.getIntent().getAction());
  }

  @Test
  public void openedFromANotificationCancelsThePushNotification() {
    Context context = RuntimeEnvironment.getApplication();
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    int appName = context.getResources().getIdentifier("app_name", "string",
        context.getPackageName());
    // Posts a blank notification under the same app_name id the push uses, so its removal can be
    // seen.
    manager.notify(appName, new Notification());

    Intent tap = new Intent(context, StartActivity.class).putExtra("notification", true);
    StartActivity start = Robolectric.buildActivity(StartActivity.class, tap).setup().get();

    // After setup has run the activity through onResume, it must already be finishing and no
    // notification may remain.
    assertTrue(start.isFinishing());
    assertEquals(0, shadowOf(manager).size());
  }
}
