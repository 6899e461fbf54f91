/*
 * Tests the local push path. AlartSender.localPushInJava takes JSON with a message, a tag and a
 * delay in minutes, and sets an RTC alarm whose PendingIntent broadcasts to AlartReciever.
 * localPushCancelInJava removes one tag's alarm. The receiver turns a fired alarm into a
 * notification that opens StartActivity. Each test launches the player first, because AlartSender
 * takes its AlarmManager from an activity, and alarms are read back through that same manager by
 * reflection.
 */
package com.renralia.g.doubt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

  private Context context;
  private NotificationManager notifications;

  @Before
  public void launch() {
    // Must run before any push call so that AlartSender has an activity to take its AlarmManager
    // from.
    UnityHost.launch();
    context = RuntimeEnvironment.getApplication();
    notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  @Test
  public void localPushSetsOneRtcAlarmPerTagAimedAtTheReceiver() throws Exception {
    long before = System.currentTimeMillis();
    AlartSender.localPushInJava("{\"message\":\"old\",\"tag\":71,\"time\":1}");
    // Reuses tag 71, so this push must replace the first and leave exactly one alarm.
    AlartSender.localPushInJava("{\"message\":\"hello\",\"tag\":71,\"time\":5}");

    List<ScheduledAlarm> alarms = alarmsFor(71);
    assertEquals(1, alarms.size());
    ScheduledAlarm alarm = alarms.get(0);
    assertEquals(AlarmManager.RTC, alarm.type);
    // The alarm time must fall between two clock readings, each plus 5 × 60 × 1000 = 300,000 ms,
    // because the plug-in reads the clock between them.
    assertTrue(alarm.triggerAtTime >= before + 5 * 60 * 1000L);
    assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 5 * 60 * 1000L);
    Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(AlartReciever.class.getName(), broadcast.getComponent().getClassName());
    assertEquals("hello", broadcast.getStringExtra("message"));
    assertEquals(71, broadcast.getIntExtra("notification_id", 0));

    // Past 35791 minutes, int milliseconds would overflow into the past.
    AlartSender.localPushInJava("{\"message\":\"later\",\"tag\":72,\"time\":40000}");
    // 40000 min × 60,000 ms = 2,400,000,000 ms, above the int maximum of 2,147,483,647; the
    // expected value is computed in long and allowed a one-minute difference.
    assertEquals(before + 40000 * 60 * 1000L, alarmsFor(72).get(0).triggerAtTime,
        DateUtils.MINUTE_IN_MILLIS);
  }

  @Test
  public void cancelRemovesOnlyThatTagsAlarm() throws Exception {
    AlartSender.localPushInJava("{\"message\":\"a\",\"tag\":81,\"time\":5}");
    AlartSender.localPushInJava("{\"message\":\"b\",\"tag\":82,\"time\":5}");

    AlartSender.localPushCancelInJava("{\"tag\":81}");

    assertTrue(alarmsFor(81).isEmpty());
    assertEquals(1, alarmsFor(82).size());
  }

  @Test
  public void firedAlarmShowsTheNotification() throws Exception {
    AlartSender.localPushInJava("{\"message\":\"come back\",\"tag\":91,\"time\":5}");

    // Sends the alarm's broadcast; idle then runs AlartReciever on the main looper.
    shadowOf(alarmManager()).fireAlarm(alarmsFor(91).get(0));
    shadowOf(Looper.getMainLooper()).idle();

    Notification shown = shadowOf(notifications).getNotification(91);
    assertEquals("Doubt", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("come back", shown.extras.getString(Notification.EXTRA_TEXT));
    // The icon must be the app_icon drawable, looked up by name because its resource id is
    // generated.
    assertEquals(context.getResources().getIdentifier("app_icon", "drawable",
        context.getPackageName()), shown.icon);
    Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
    assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
    // The tap intent carries notification=true, the extra StartActivity receives when opened from
    // a notification.
    assertTrue(tap.getBooleanExtra("notification", false));
  }

  @Test
  public void noNotificationForAnEmptyMessageOrTagZero() {
    // These broadcasts go straight to the receiver without an alarm: an empty message with id 5,
    // and text with id 0, must both post nothing.
    context.sendBroadcast(new Intent(context, AlartReciever.class)
        .putExtra("message", "").putExtra("notification_id", 5));
    context.sendBroadcast(new Intent(context, AlartReciever.class)
        .putExtra("message", "text").putExtra("notification_id", 0));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(0, shadowOf(notifications).size());
  }

  /** The alarm manager that AlartSender keeps from the first activity it saw. */
  private static AlarmManager alarmManager() throws Exception {
    // "$" joins the outer and nested class names as the JVM knows them; the nested name is used as
    // it stands.
    Class<?> singleton = Class.forName(AlartSender.class.getName() + "$LocalPushSinglton");
    Field instance = singleton.getDeclaredField("instance");
    Field manager = singleton.getDeclaredField("alarmManager");
    instance.setAccessible(true);
    manager.setAccessible(true);
    // instance is a static field, hence get(null); the manager is then read from that object.
    return (AlarmManager) manager.get(instance.get(null));
  }

  /**
   * The alarms set for a tag. Robolectric keeps the Intent object that AlartSender reuses, not a
   * copy as a device does, so an alarm is told by its request code, which is the tag.
   */
  private static List<ScheduledAlarm> alarmsFor(int tag) throws Exception {
    List<ScheduledAlarm> alarms = new ArrayList<>();
    for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
      // The request code equals the tag, so it identifies each alarm.
      if (shadowOf(alarm.operation).getRequestCode() == tag) {
        alarms.add(alarm);
      }
    }
    return alarms;
  }
}
