/*
 * Acts as a launcher trampoline. If it was opened from a push notification, it clears that
 * notification. It then starts the AndroidPlugin activity with a VIEW action and finishes itself.
 */
package com.renralia.g.doubt;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 起動時、通知から開かれた場合は通知を消し、WebViewのアクティビティを起動するクラス.
 *
 */
public class StartActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context context = getApplicationContext();
    if (getIntent().getBooleanExtra("notification", false)) {
      NotificationManager notificationManager = (NotificationManager)
              getSystemService(Context.NOTIFICATION_SERVICE);
      int app_name = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
      // Only the id that GCMIntentService posts under, the app_name resource id, is cleared; alarm
      // notifications use their tag as the id.
      notificationManager.cancel(app_name);
    }
    Intent intent = new Intent();
    intent.setClassName(getApplicationContext(),"com.onevcat.uniwebview.AndroidPlugin");
    intent.setAction("android.intent.action.VIEW");
    startActivity(intent);
    finish();
  }

}
