// Stand-in for the host server: the table of the web apps' Java backend calls and classpath
// resources, each by ExecutionKey. Executions and resources are kept apart: deregisterExecution
// drops the executions of an application, never its resources.
package de.lanritro.x4.server.webapp.java;

import de.lanritro.x4.server.webapp.rest.beans.Request;
import de.lanritro.x4.server.webapp.rest.beans.ServiceErrorResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {

	public static final Backend INSTANCE = new Backend();

	private final Map<ExecutionKey, BackendExecution> executions = new ConcurrentHashMap<>();
	private final Map<ExecutionKey, String> resources = new ConcurrentHashMap<>();

	Backend() {
	}

	public boolean isRegistered(ExecutionKey key) {
		return executions.containsKey(key);
	}

	/**
	 * Replaces an execution already registered under the key.
	 */
	public void registerExecution(ExecutionKey key, BackendExecution execution) {
		executions.put(key, execution);
	}

	/**
	 * Drops every execution of the application.
	 */
	public void deregisterExecution(String application) {
		executions.keySet().removeIf(k -> k.getApplication().equals(application));
	}

	/**
	 * Runs the execution registered under the key; an unknown key answers an error.
	 */
	public ServiceResponse execute(ExecutionKey key, Request request) {
		BackendExecution execution = executions.get(key);
		if (execution == null) {
			return new ServiceErrorResponse.Error("No backend execution registered under " + key);
		}
		return execution.execute(request);
	}

	/**
	 * Registers a classpath resource (an absolute resource path) under the key.
	 */
	public void registerResource(ExecutionKey key, String classpathPath) {
		resources.put(key, classpathPath);
	}

	/**
	 * The bytes of the resource registered under the key; empty if none is registered or the
	 * classpath does not hold it.
	 */
	public Optional<byte[]> getResource(ExecutionKey key) {
		String path = resources.get(key);
		if (path == null) {
			return Optional.empty();
		}
		try (InputStream in = Backend.class.getResourceAsStream(path)) {
			return in == null ? Optional.empty() : Optional.of(in.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
