// Stand-in for the host server: names a backend call or resource of a web app, (application, id).
package de.lanritro.x4.server.webapp.java;

import java.util.Objects;

public final class ExecutionKey {

	private final String application;
	private final String id;

	public ExecutionKey(String application, String id) {
		this.application = Objects.requireNonNull(application, "application");
		this.id = Objects.requireNonNull(id, "id");
	}

	public String getApplication() {
		return application;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ExecutionKey)) {
			return false;
		}
		ExecutionKey other = (ExecutionKey) o;
		return application.equals(other.application) && id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(application, id);
	}

	@Override
	public String toString() {
		return application + ":" + id;
	}
}
