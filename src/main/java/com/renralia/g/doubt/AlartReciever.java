/*
 * Turns a scheduled alarm broadcast into a status-bar notification. It reads the message and
 * notification_id extras and drops the broadcast if either is missing. It then looks up the app
 * name and icon by resource name and posts a notification that opens StartActivity with
 * notification=true.
 */
package com.renralia.g.doubt;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * アラートを受け取るレシーバ.
 *
 */
public class AlartReciever extends BroadcastReceiver {

  /** {@inheritDoc} */
  @Override
  public void onReceive(Context context, Intent intent) {
    String message = intent.getStringExtra("message");
    if (message == null || message.length() == 0) {
      return;
    }

    // A missing id defaults to 0, which is also what AlartSender reads from JSON without a tag, so
    // such alarms show nothing.
    int notification_id = intent.getIntExtra("notification_id", 0);
    if (notification_id == 0) {
      return;
    }
    //アプリ名を取得する.
    int app_name = context.getResources().getIdentifier("app_name", "string",
        context.getPackageName());

    //アイコン設定する
    int pushIconId = context.getResources().getIdentifier("app_icon", "drawable",
        context.getPackageName());

    //Notificationを作成する.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    //タイトル
    builder.setContentTitle(context.getString(app_name));
    //メッセージ
    builder.setContentText(message);
    //アイコン
    builder.setSmallIcon(pushIconId);
    //タップされたら自動でキャンセルする.
    builder.setAutoCancel(true);

    Intent activityIntent = new Intent();
    activityIntent.setClassName(context.getApplicationContext(),
        "com.renralia.g.doubt.StartActivity");
    activityIntent.setAction("android.intent.action.MAIN");
    activityIntent.addCategory("android.intent.category.LAUNCHER");
    activityIntent.putExtra("notification", true);

    // Using notification_id as the request code gives each tag its own PendingIntent, and
    // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, notification_id,
        activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    //アクティビティを起動するためのIntentを設定する.
    builder.setContentIntent(pendingIntent);

    //通知を発行する.
    NotificationManager manager = (NotificationManager)context.getSystemService(
        Context.NOTIFICATION_SERVICE);
    // Posting again with the same id replaces that tag's notification instead of adding a second
    // one.
    manager.notify(notification_id, builder.build());
  }

}
