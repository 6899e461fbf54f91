package com.renralia.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug.MemoryInfo;

import com.unity3d.player.UnityPlayer;

/**
 * @~en Class of displaying memory on Android devices.
 * @~ja Androidでのメモリ表示クラス
 *
 * <hr>
 * @~en This class is mainly responsible for modeling
 *      operations related to the memory display
 *      (retrieval of a memory size on an Android device).
 *      It is called via a bridge from Unity.
 * @~ja 基本的にUnity側からのブリッジ用クラスです。
 *      主にメモリ表示に関連する挙動をモデル化しています。
 */
public class VFMemoryUsagePlugin
{
    /**
     * Returns the total PSS of this process in kilobytes, as reported by Debug.MemoryInfo. It
     * needs UnityPlayer.currentActivity to be set.
     */
    public static long getUsedMemorySize()
    {
        long mem = 0L;
        ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity
                .getApplication().getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        // Only this process's pid is passed, so the array holds one entry and the loop adds a
        // single value.
        MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{android.os.Process
                .myPid()});
        for (MemoryInfo memoryInfo : memoryInfoArray)
        {
            mem += memoryInfo.getTotalPss();
        }
        return mem;
    }
}
