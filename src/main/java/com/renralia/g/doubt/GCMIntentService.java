/*
 * Handles push messages delivered through the GCM client library. For each RECEIVE intent with a
 * non-empty message, it starts GCMNotificationService to toast the text. It also posts a
 * status-bar notification that opens StartActivity with notification=true. The registration,
 * unregistration and error callbacks do nothing here.
 */
package com.renralia.g.doubt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * GCMのIntentServiceを継承したクラス.
 *
 */
public class GCMIntentService extends GCMBaseIntentService {

  private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
  private static final String NOTIFICATION_MESSAGE = "通知が届きました";

  public GCMIntentService() {
    // The same sender id is handed to the base class and returned by getSenderId.
    super(SENDER_ID);
  }

  /**
   * 通知のためのsender_idを返す.
   * @return sender_id
   */
  public static String getSenderId() {
    return SENDER_ID;
  }

  /** {@inheritDoc} */
  @Override
  protected void onError(Context context, String errorId) {
  }

  /** {@inheritDoc} */
  @Override
  protected void onRegistered(Context context, String regId) {

  }

  /** {@inheritDoc} */
  @Override
  protected void onMessage(Context context, final Intent intent) {

    if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") == false) {
      return;
    }
    final String message = intent.getStringExtra("message");
    if (message == null || message.length() == 0) {
      return;
    }
    //トーストを出すサービスを起動する.
    Intent serviceIntent = new Intent(context, GCMNotificationService.class);
    serviceIntent.putExtra("message", message);
    this.startService(serviceIntent);

    NotificationManager notificationManager;
    notificationManager = (NotificationManager)
            getSystemService(Context.NOTIFICATION_SERVICE);

    // The ticker shows the fixed NOTIFICATION_MESSAGE text, while the expanded view shows the app
    // name and the pushed message.
    Notification notification = new Notification(
            context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName()),
            NOTIFICATION_MESSAGE,
            System.currentTimeMillis()
    );
    Intent activityIntent = new Intent();
    activityIntent.setClassName(context, "com.renralia.g.doubt.StartActivity");
    activityIntent.setAction("android.intent.action.MAIN");
    activityIntent.addCategory("android.intent.category.LAUNCHER");
    activityIntent.putExtra("notification", true);
    // With request code 0 and no flags, every push maps to the same PendingIntent, whose intent
    // content is identical each time.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, activityIntent, 0);

    int app_name = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
    notification.setLatestEventInfo(
            getApplication(),
            context.getString(app_name),
            message,
            contentIntent
    );
    // The notification id is the app_name resource id, so each push replaces the previous one, and
    // StartActivity cancels by this same id.
    notificationManager.notify(app_name, notification);

  }

  /** {@inheritDoc} */
  @Override
  protected void onUnregistered(Context context, String registrationId) {

  }
}
