/*
 * Stand-in for the GCM client library's receiver (not served): it hands each GCM broadcast to
 * the app's <package>.GCMIntentService with the same action and extras.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
    Intent service = new Intent(intent.getAction());
    service.putExtras(intent);
    service.setClassName(context, context.getPackageName() + ".GCMIntentService");
    // Unlike the GCM library's receiver, this takes no wake lock first.
    context.startService(service);
  }
}
