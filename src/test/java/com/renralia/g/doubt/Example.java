/*
 * Walks through each plug-in feature once on Robolectric's simulated Android and prints one line
 * per step instead of asserting. It covers launch, local push scheduling, firing and cancelling,
 * the date picker, memory size, a GCM push with its toast, the install referrer, and a purchase
 * whose buy screen closes unpaid. All steps share the one launched player and the app's
 * NotificationManager, so their order matters. The local push calls work only after launch, and
 * the billing service is installed before the shop activity starts. Work that ends on other
 * threads is waited for with UnityHost.await.
 */
package com.renralia.g.doubt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;

import com.renralia.memory.VFMemoryUsagePlugin;
import com.renralia.purchase.VFPurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standins.BillingServiceStandIn;
import standins.PurchaseServerStandIn;

/**
 * The start: plays Android and Unity around the plug-ins, under Robolectric, and prints what
 * each feature gives. Run it with mvn -q test -Dtest=Example; mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  private final Application app = RuntimeEnvironment.getApplication();
  private final NotificationManager notifications =
      (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  @Test
  public void run() throws Exception {
    Activity player = UnityHost.launch();
    print("launch", "StartActivity opened " + player.getClass().getName() + " ("
        + player.getIntent().getAction() + ")");

    AlarmManager alarms = (AlarmManager) player.getSystemService(Context.ALARM_SERVICE);
    AlartSender.localPushInJava("{\"message\":\"Your stamina is full\",\"tag\":1,\"time\":5}");
    ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
    // Rounds up to whole minutes: a 5-minute alarm read 10 ms later is 299,990 ms away; adding 999
    // gives 300,989, which divides to 5 rather than 4.
    print("schedule", "RTC alarm in "
        + (alarm.triggerAtTime - System.currentTimeMillis() + 999) / DateUtils.MINUTE_IN_MILLIS
        + " min for "
        + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
    // Sends the alarm's saved broadcast; idle then lets the receiver post notification 1, since
    // the tag is used as the notification id.
    shadowOf(alarms).fireAlarm(alarm);
    idle();
    print("alarm fires", describe(1));

    AlartSender.localPushInJava("{\"message\":\"Event\",\"tag\":2,\"time\":60}");
    AlartSender.localPushInJava("{\"message\":\"Bonus\",\"tag\":3,\"time\":90}");
    AlartSender.localPushCancelInJava("{\"tag\":2}");
    StringBuilder left = new StringBuilder();
    // Request codes equal the tags, so this list shows which alarms remain after the cancel.
    for (ScheduledAlarm each : shadowOf(alarms).getScheduledAlarms()) {
      left.append(" ").append(shadowOf(each.operation).getRequestCode());
    }
    print("cancel tag 2", "alarms left for tags:" + left);

    player.runOnUiThread(new DatePickerPlugin(player, "Profile", "OnBirthday"));
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // java.sql.Date prints only the year, month and day of the max date.
    print("date picker", "latest date " + new java.sql.Date(picker.getDatePicker().getMaxDate()));
    picker.updateDate(2003, 1, 5);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    print("date picked", UnityHost.lastUnityMessage());

    print("memory", VFMemoryUsagePlugin.getUsedMemorySize() + " kB");

    Intent started = UnityHost.receivePush("A new event has begun");
    // The push notification uses the app_name string resource id as its notification id, so that
    // id is passed to describe.
    int appName = app.getResources().getIdentifier("app_name", "string", app.getPackageName());
    print("push", started.getComponent().getShortClassName() + " started; " + describe(appName));
    // The app started this service, but Robolectric only records it; building it and calling
    // startCommand makes it show its toast.
    Robolectric.buildService(GCMNotificationService.class, shadowOf(app).getNextStartedService())
        .create().startCommand(0, 1);
    print("push toast", ShadowToast.getTextOfLatestToast());

    app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
        .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=store"));
    // The referrer is written from a background thread, so the step waits until raw_referrers is
    // no longer empty.
    UnityHost.await(() -> !app.getSharedPreferences("adjust_preferences", Context.MODE_PRIVATE)
        .getString("raw_referrers", "").isEmpty());
    print("referrer", "Adjust kept "
        + app.getSharedPreferences("adjust_preferences", Context.MODE_PRIVATE)
        .getString("raw_referrers", "") + "; Tapjoy "
        + ShadowLog.getLogsForTag("Tapjoy").get(0).msg);

    // Installed before the purchase activity starts, so the purchase flow finds it when it binds.
    BillingServiceStandIn billing = BillingServiceStandIn.install(app);
    PurchaseServerStandIn server = new PurchaseServerStandIn(0, "user_id");
    VFPurchaseActivity shop =
        UnityHost.startPurchase(player, "u1", server.url("start"), server.url("finish"));
    // Waits until the shop has asked to start Google Play's buy intent sender.
    UnityHost.await(() -> shadowOf(shop).getLastIntentSenderRequest() != null);
    print("buy", "start API gave purchase id " + billing.buyPayload()
        + "; Google Play's buy screen opened");
    billing.closeBuyScreen(shop);
    // Waits until an alert dialog is showing with an OK button before reading its message.
    UnityHost.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
        && ShadowAlertDialog.getLatestAlertDialog()
            .getButton(DialogInterface.BUTTON_POSITIVE) != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    print("buy screen closed unpaid", "dialog: " + shadowOf(dialog).getMessage());
    // Pressing OK should send the purchase outcome to Unity once the looper idles.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    print("OK pressed", UnityHost.lastUnityMessage());
    server.stop();
  }

  /**
   * Builds one line with the notification's title, text and the activity its tap opens, or says
   * that no notification has this id.
   */
  private String describe(int id) {
    Notification shown = shadowOf(notifications).getNotification(id);
    if (shown == null) {
      return "no notification " + id;
    }
    return "notification " + id + ": " + shown.extras.getString(Notification.EXTRA_TITLE) + " / "
        + shown.extras.getString(Notification.EXTRA_TEXT) + ", tap opens "
        + shadowOf(shown.contentIntent).getSavedIntent().getComponent().getShortClassName();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void print(String feature, String result) {
    System.out.println("[" + feature + "] " + result);
  }
}
