// Stand-in for the host server: a BootstrapListener that does nothing; subclasses override what they need.
package de.lanritro.x4.server.bootstrap;

public class BootstrapListenerAdapter implements BootstrapListener {

	@Override
	public void serverStarted() {
	}

	@Override
	public void serverShutdown() {
	}

	@Override
	public void licenseLoaded() {
	}
}
