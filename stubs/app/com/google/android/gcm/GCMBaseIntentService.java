/*
 * Stand-in for the GCM client library's base service (not served): an IntentService that hands
 * a received message to onMessage and a registration answer to onRegistered, onUnregistered or
 * onError by its extras.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

  protected GCMBaseIntentService(String... senderIds) {
    super("GCMIntentService-" + String.join(",", senderIds));
  }

  @Override
  protected final void onHandleIntent(Intent intent) {
    Context context = getApplicationContext();
    String action = intent.getAction();
    if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
      // Every RECEIVE reaches onMessage here; the GCM library sends a deleted_messages notice to
      // onDeletedMessages instead.
      onMessage(context, intent);
    } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
      String registrationId = intent.getStringExtra("registration_id");
      String unregistered = intent.getStringExtra("unregistered");
      if (registrationId != null) {
        onRegistered(context, registrationId);
      } else if (unregistered != null) {
        onUnregistered(context, unregistered);
      } else {
        onError(context, intent.getStringExtra("error"));
      }
    }
  }

  protected abstract void onMessage(Context context, Intent intent);

  protected abstract void onError(Context context, String errorId);

  protected abstract void onRegistered(Context context, String registrationId);

  protected abstract void onUnregistered(Context context, String registrationId);
}
