/*
 * Stand-in for the Unity engine's UnityPlayer, which is not served: it holds the activity the
 * player runs in and logs what the plug-ins send to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

  /** Tag of the lines UnitySendMessage logs. */
  public static final String TAG = "UnitySendMessage";

  /** Activity the Unity player runs in. */
  public static Activity currentActivity;

  /** Logs the object, method and message that Unity would deliver to the game's scripts. */
  public static void UnitySendMessage(String objectName, String methodName, String message) {
    // Only logs; Unity's native call invokes the named method on the named game object.
    Log.i(TAG, objectName + "." + methodName + "(" + message + ")");
  }
}
