/*
 * Ties the timer watchdog to the server lifecycle, starting it once the server has started and
 * shutting it down on server shutdown.
 */
package de.lanritro.x4.server.bpm.timer;

import de.lanritro.x4.server.bootstrap.BootstrapListenerAdapter;

@SuppressWarnings("restriction")
public class TimerBasedEventBootstrapListener extends BootstrapListenerAdapter {
  
  @Override
  public void serverStarted() {
    TimerBasedEventWatchdog.INSTANCE.start();
  }

  @Override
  public void serverShutdown() {
    TimerBasedEventWatchdog.INSTANCE.shutdown();
  }

}
