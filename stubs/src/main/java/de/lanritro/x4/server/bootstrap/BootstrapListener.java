// Stand-in for the host server: told about the server's life cycle. The stand-in server loads the implementations with
// java.util.ServiceLoader. It has no licence, so it never calls licenseLoaded().
package de.lanritro.x4.server.bootstrap;

public interface BootstrapListener {

	void serverStarted();

	void serverShutdown();

	void licenseLoaded();
}
