// Stand-in for the host server: what a Java web app hands to JavaWebappRegistration: its id, its
// model and its configuration, read each time the host needs them.
package de.lanritro.x4.server.webapp.runtime.java;

import de.lanritro.x4.server.shared.webapp.beans.WebApp;
import de.lanritro.x4.server.shared.webapp.beans.configuration.Configuration;

import java.util.UUID;

public interface JavaWebappProvider {

	UUID getId();

	WebApp getWebApp();

	Configuration getConfiguration();
}
