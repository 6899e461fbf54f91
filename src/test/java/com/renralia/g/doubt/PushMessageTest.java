/*
 * Tests the GCM push path. A message delivered through UnityHost.receivePush should post a
 * notification whose id is the app_name string resource id and whose tap opens StartActivity. It
 * should also start GCMNotificationService, which shows the same message as a toast when run. An
 * empty message must produce neither.
 */
package com.renralia.g.doubt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final NotificationManager notifications =
      (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  @Test
  public void pushMessageShowsANotificationAndAToast() {
    receive("Event starts now");

    // The notification id is a resource id looked up by name, not a fixed number.
    int appName = app.getResources().getIdentifier("app_name", "string", app.getPackageName());
    Notification shown = shadowOf(notifications).getNotification(appName);
    assertEquals("Event starts now", shadowOf(shown).getContentText());
    assertEquals(StartActivity.class.getName(),
        shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

    // Robolectric records the started service without running it; building it and calling
    // startCommand runs it here.
    Intent toast = shadowOf(app).getNextStartedService();
    assertEquals(GCMNotificationService.class.getName(), toast.getComponent().getClassName());
    Robolectric.buildService(GCMNotificationService.class, toast).create().startCommand(0, 1);
    assertEquals("Event starts now", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void emptyPushMessageShowsNothing() {
    receive("");

    assertEquals(0, shadowOf(notifications).size());
    // A null next started service means the toast service was never started.
    assertNull(shadowOf(app).getNextStartedService());
  }

  private void receive(String message) {
    Intent service = UnityHost.receivePush(message);
    // Also checks that the receiver routed the message to GCMIntentService.
    assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
  }
}
