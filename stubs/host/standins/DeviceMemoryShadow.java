/*
 * Stand-in for the device's process memory figures: Robolectric answers
 * ActivityManager.getProcessMemoryInfo with null, so this shadow reports this process's PSS,
 * read from /proc/self/smaps_rollup, as the device would.
 */
package standins;

import android.app.ActivityManager;
import android.os.Debug;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class DeviceMemoryShadow extends ShadowActivityManager {

  @Implementation
  protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws IOException {
    int pssKb = 0;
    for (String line : Files.readAllLines(Paths.get("/proc/self/smaps_rollup"))) {
      if (line.startsWith("Pss:")) {
        pssKb = Integer.parseInt(line.replaceAll("[^0-9]", ""));
      }
    }
    Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
    for (int i = 0; i < pids.length; i++) {
      infos[i] = new Debug.MemoryInfo();
      // Puts all PSS in otherPss, the same for every pid; a device splits it by process and kind.
      infos[i].otherPss = pssKb;
    }
    return infos;
  }
}
