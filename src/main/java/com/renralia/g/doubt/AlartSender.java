/*
 * Schedules and cancels local notifications that Unity requests as JSON strings. Both entry points
 * parse the JSON, write the message and tag into one shared Intent aimed at AlartReciever, and
 * wrap it in a broadcast PendingIntent keyed by the tag. They then hand that PendingIntent to
 * AlarmManager. The shared Intent and AlarmManager live in a nested holder built on its first use,
 * so UnityPlayer.currentActivity must already be set by then.
 */
package com.renralia.g.doubt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

/**
 * アラートをセットするクラス.
 *
 */
public class AlartSender {

  private enum JsonKey {
    message,
    tag,
    time,

  }

  private static class LocalPushSinglton {

    private static final LocalPushSinglton instance = new LocalPushSinglton();
    private Intent localPushIntent = null;
    private AlarmManager alarmManager = null;


    /** constructor. */
    private LocalPushSinglton() {
      localPushIntent = new Intent(UnityPlayer.currentActivity, AlartReciever.class);
      alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(
          Context.ALARM_SERVICE);
    }

    public static LocalPushSinglton getInstance() {
      return instance;
    }

  }

  /**
   * Unityから指定されたアラートをキャンセルするメソッド
   * @param jsonString jsonデータ.
   */
  public static void localPushCancelInJava(String jsonString) {

    LogUtil.logMethodStart();
    LogUtil.logD("json : ", jsonString);

    JSONObjectWrapper jsonObj = JSONObjectWrapper.create(jsonString);
    int tag = jsonObj.getInt(JsonKey.tag.name());

    Intent localPushIntent = LocalPushSinglton.getInstance().localPushIntent;
    localPushIntent.setAction("alartAction");
    // Alarms are matched by request code, action and target class, not by extras, so the tag alone
    // selects which alarm is cancelled.
    localPushIntent.putExtra("message", (String) null);
    localPushIntent.putExtra("notification_id", tag);

    PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, tag,
        localPushIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    LocalPushSinglton.getInstance().alarmManager.cancel(pendingIntent);
    LogUtil.logMethodEnd();
  }

  /**
   * アラートを配信するメソッド
   * @param jsonString jsonデータ.
   */
  public static void localPushInJava(String jsonString) {

    LogUtil.logMethodStart();
    LogUtil.logD("json : ", jsonString);

    JSONObjectWrapper jsonObj = JSONObjectWrapper.create(jsonString);
    String message = jsonObj.getString(JsonKey.message.name());
    int time = jsonObj.getInt(JsonKey.time.name());
    int tag = jsonObj.getInt(JsonKey.tag.name());


    Intent localPushIntent = LocalPushSinglton.getInstance().localPushIntent;
    localPushIntent.setAction("alartAction");
    localPushIntent.putExtra("message", message);
    localPushIntent.putExtra("notification_id", tag);

    PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, tag,
        localPushIntent, PendingIntent.FLAG_UPDATE_CURRENT);


    long currentTimeMillis = System.currentTimeMillis();

    // Clearing any alarm already set for this tag before setting the new one leaves at most one
    // pending alarm per tag.
    LocalPushSinglton.getInstance().alarmManager.cancel(pendingIntent);
    // RTC fires at wall-clock time without waking the device. The delay turns minutes into
    // milliseconds in long arithmetic through 60L: time 5 gives 300000 ms, and time 40000 gives
    // 2400000000, which an int could not hold.
    LocalPushSinglton.getInstance().alarmManager.set(
        AlarmManager.RTC,
        currentTimeMillis + time * 60L * 1000,
        pendingIntent);

    LogUtil.logMethodEnd();
  }

}
