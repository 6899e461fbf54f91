/*
 * Forwards every install-referrer broadcast to the Adjust and Tapjoy referrer receivers, in that
 * order, creating a fresh instance of each for every broadcast.
 */
package com.renralia.g.doubt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.tapjoy.InstallReferrerReceiver;

/**
 * インストールイベントを各SDKのレシーバへまとめて渡すクラス.
 */
public class InstallReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    new AdjustReferrerReceiver().onReceive(context, intent);
    new InstallReferrerReceiver().onReceive(context, intent);
  }
}
