/*
 * Supplies the outside events the plug-ins expect: a launch from the launcher, a purchase started
 * the way Unity scripts start it, a GCM message, and polling for work on other threads. Each next
 * activity or service is built from the intent the app itself started, so every step follows the
 * app's real routing. Messages sent to Unity are read back from Robolectric's log under
 * UnityPlayer.TAG.
 */
package com.renralia.g.doubt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.onevcat.uniwebview.AndroidPlugin;
import com.renralia.purchase.VFPurchaseActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Plays the hosts' part: Android launching the app and the Unity player it opens. */
public final class UnityHost {

  private UnityHost() { }

  /** Launches the app from its launcher entry and returns the Unity player activity it opens. */
  public static Activity launch() {
    // Taking the intent from the package manager means the manifest's launcher entry decides which
    // activity starts.
    Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.renralia.g.doubt");
    StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    // The intent StartActivity started is used to build the player, so it keeps its action and
    // extras.
    Intent player = shadowOf(start).getNextStartedActivity();
    Robolectric.buildActivity(AndroidPlugin.class, player).setup();
    // Returns what UnityPlayer.currentActivity holds after the player's setup, not the activity
    // built here.
    return UnityPlayer.currentActivity;
  }

  /** Starts a purchase as Unity's scripts do. */
  public static VFPurchaseActivity startPurchase(Activity player, String uid, String startUrl,
      String finishUrl) throws JSONException {
    // The purchase result is meant for Unity object "Shop", method "OnPurchase"; uid_key_name is
    // the parameter name used for the uid.
    String data = new JSONObject().put("uid", uid).put("uid_key_name", "user_id")
        .put("product_number", "gem_100").put("return_object_name", "Shop")
        .put("return_method_name", "OnPurchase").put("start_url", startUrl)
        .put("finish_url", finishUrl).toString();
    player.startActivity(new Intent(player, VFPurchaseActivity.class)
        .putExtra("put_extra_unity_data", data));
    // startActivity is only recorded; the shop is built from that recorded intent, and setup runs
    // onCreate, which reads the extra.
    Intent started = shadowOf(player).getNextStartedActivity();
    return Robolectric.buildActivity(VFPurchaseActivity.class, started).setup().get();
  }

  /**
   * Delivers a GCM message as Google Play services does, runs the service that the receiver
   * starts until it is done, and returns that service's intent.
   */
  public static Intent receivePush(String message) {
    Application app = RuntimeEnvironment.getApplication();
    // The category is the package name, as on GCM broadcasts addressed to this app.
    app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
        .addCategory(app.getPackageName()).putExtra("message", message));
    // Runs the receiver, which starts the service that is read next.
    shadowOf(Looper.getMainLooper()).idle();
    Intent service = shadowOf(app).getNextStartedService();
    GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class, service).create()
        .startCommand(0, 1).get();
    // The IntentService works on its own looper.
    shadowOf((Looper) ReflectionHelpers.getField(gcm, "mServiceLooper")).idle();
    return service;
  }

  /** The last message the plug-ins sent to Unity, or null. */
  public static String lastUnityMessage() {
    List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag(UnityPlayer.TAG);
    // Null when nothing has been sent yet.
    return sent.isEmpty() ? null : sent.get(sent.size() - 1).msg;
  }

  /** Runs the main looper until done holds, for work that ends on other threads. */
  public static void await(BooleanSupplier done) throws InterruptedException {
    // At most 500 rounds with a 10 ms sleep, about five seconds; it returns without error if done
    // never holds, so callers must assert afterwards.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // One more idle runs anything posted after the condition became true.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
