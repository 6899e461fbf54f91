/*
 * Checks that getUsedMemorySize returns the running process's memory in kilobytes. Only the range
 * is checked, 10,000 to 64,000,000 kB, because the exact figure changes from run to run. The
 * assertion message is the value itself, so a failure shows what was returned.
 */
package com.renralia.g.doubt;

import static org.junit.Assert.assertTrue;

import com.renralia.memory.VFMemoryUsagePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryUsageTest {

  @Test
  public void usedMemoryIsThisProcesssPssInKilobytes() {
    UnityHost.launch();

    long kb = VFMemoryUsagePlugin.getUsedMemorySize();

    // The JVM that runs the player takes more than 10 MB and less than 64 GB.
    assertTrue(String.valueOf(kb), kb > 10_000 && kb < 64_000_000);
  }
}
