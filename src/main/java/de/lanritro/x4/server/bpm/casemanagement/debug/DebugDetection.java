/*
 * Tells whether the current thread's name starts with "Debug-Thread-", so callers can treat a
 * debug run differently.
 */
package de.lanritro.x4.server.bpm.casemanagement.debug;

@Deprecated(forRemoval = true)
public class DebugDetection {

  private DebugDetection() {

  }

  public static boolean isDebugThread() {
    return Thread.currentThread().getName().startsWith("Debug-Thread-");
  }
}
