package com.renralia.g.doubt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.onevcat.uniwebview.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Plays the hosts' part: Android launching the app and the Unity player it opens. */
public final class UnityHost {

  private UnityHost() { }

  /** Launches the app from its launcher entry and returns the Unity player activity it opens. */
  public static Activity launch() {
    Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.renralia.g.doubt");
    StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    Intent player = shadowOf(start).getNextStartedActivity();
    Robolectric.buildActivity(AndroidPlugin.class, player).setup();
    return UnityPlayer.currentActivity;
  }

  /** The last message the plug-ins sent to Unity, or null. */
  public static String lastUnityMessage() {
    List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag(UnityPlayer.TAG);
    return sent.isEmpty() ? null : sent.get(sent.size() - 1).msg;
  }

  /** Runs the main looper until done holds, for work that ends on other threads. */
  public static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
