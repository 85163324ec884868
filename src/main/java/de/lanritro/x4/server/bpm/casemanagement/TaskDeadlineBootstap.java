/*
 * Ties the shared TasksWatchdog to the server lifecycle: it starts once the server has started and
 * shuts down with the server.
 */
package de.lanritro.x4.server.bpm.casemanagement;

import de.lanritro.x4.server.bootstrap.BootstrapListenerAdapter;

public class TaskDeadlineBootstap extends BootstrapListenerAdapter{
	
	private TasksWatchdog watchdog = TasksWatchdog.INSTANCE;
	
	@Override
	public void serverStarted() {
		watchdog.start();
	}
	
	
	@Override
	public void serverShutdown() {
		watchdog.shutdown();
	}

}
