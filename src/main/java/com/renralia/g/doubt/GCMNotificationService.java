/*
 * Shows the message extra as a long toast and then stops itself. stopSelf(startId) stops the
 * service only if no newer start request has arrived.
 */
package com.renralia.g.doubt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

/**
 * 通知が到達した時にトーストを出すためのクラス.
 *
 */
public class GCMNotificationService extends Service {

  @SuppressWarnings("deprecation")
  @Override
  public void onStart(Intent intent, int startId) {
    // A null intent, as on a service restart, is skipped.
    if (intent == null) {
      return;
    }
    String text = intent.getStringExtra("message");
    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    stopSelf(startId);
  }
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

}
