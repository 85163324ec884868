// Stand-in for the host server: the Java web apps registered with the host, by id.
package de.lanritro.x4.server.webapp.runtime.java;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class JavaWebappRegistration {

	public static final JavaWebappRegistration INSTANCE = new JavaWebappRegistration();

	private final Map<UUID, JavaWebappProvider> webapps = new ConcurrentHashMap<>();

	JavaWebappRegistration() {
	}

	/**
	 * Registers the provider under its id, replacing one registered under the same id.
	 */
	public void registerWebapp(JavaWebappProvider provider) {
		webapps.put(provider.getId(), provider);
	}

	/**
	 * Does nothing if no web app is registered under the id.
	 */
	public void unregisterWebapp(UUID id) {
		webapps.remove(id);
	}

	public Optional<JavaWebappProvider> getWebapp(UUID id) {
		return Optional.ofNullable(webapps.get(id));
	}
}
