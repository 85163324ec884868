// Stand-in for the host server: starts the parts of the host this module plugs into (settings, BAM database,
// repository, bootstrap listeners, repository listeners, JAX-RS over HTTP behind HTTP Basic). It has no licence
// and never reports one (licenseLoaded() is never called). The authentication is a sign-in stand-in, not a
// security feature.
package de.lanritro.integration.server;

import de.lanritro.x4.auth.api.AuthenticatedUser;
import de.lanritro.x4.auth.api.AuthenticatedUserLookup;
import de.lanritro.x4.auth.api.AuthenticationRequired;
import de.lanritro.x4.auth.api.AvailableUserAndGroupLookup;
import de.lanritro.x4.auth.api.User;
import de.lanritro.x4.core.api.JaxrsPlugin;
import de.lanritro.x4.server.bootstrap.BootstrapListener;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;

import javax.annotation.Priority;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.ws.rs.Path;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.internal.scanning.AnnotationAcceptingListener;
import org.glassfish.jersey.server.internal.scanning.PackageNamesScanner;
import org.glassfish.jersey.servlet.ServletContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInServer {

	private static final Logger LOGGER = LoggerFactory.getLogger(StandInServer.class);

	private final List<BootstrapListener> listeners = new ArrayList<>();
	private Server jetty;
	private URI baseUri;

	private StandInServer() {
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop, "stand-in-server-shutdown"));
		server.jetty.join();
	}

	/**
	 * Starts the server with the settings of {@link ServerSettings}; {@code http.port=0} picks a free port.
	 */
	public static StandInServer start() {
		StandInServer server = new StandInServer();
		try {
			server.run();
		} catch (Exception e) {
			server.stop();
			throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
		}
		return server;
	}

	/**
	 * The HTTP address the JAX-RS resources are served under, e.g. {@code http://127.0.0.1:8093/}.
	 */
	public URI getBaseUri() {
		return baseUri;
	}

	/**
	 * Stops HTTP, then calls serverShutdown() on the bootstrap listeners (last started first).
	 */
	public synchronized void stop() {
		if (jetty != null) {
			try {
				jetty.stop();
			} catch (Exception e) {
				LOGGER.error("Stopping HTTP failed", e);
			}
			jetty = null;
		}
		for (int i = listeners.size() - 1; i >= 0; i--) {
			BootstrapListener listener = listeners.get(i);
			try {
				listener.serverShutdown();
			} catch (RuntimeException e) {
				LOGGER.error("Bootstrap listener {} failed on shutdown", listener.getClass().getName(), e);
			}
		}
		listeners.clear();
		LOGGER.info("Stand-in server stopped");
	}

	private synchronized void run() throws Exception {
		LOGGER.info("BAM database {}", ServerSettings.get("bam.jdbc.url"));
		BAMDatabaseProvider.INSTANCE.getDatabase();
		RepositoryRegistry repositories = RepositoryRegistry.getInstance();
		LOGGER.info("Repository folder {}", ServerSettings.get("repository.dir"));

		for (BootstrapListener listener : ServiceLoader.load(BootstrapListener.class)) {
			listener.serverStarted();
			listeners.add(listener);
			LOGGER.info("Bootstrap listener started: {}", listener.getClass().getName());
		}
		repositories.reportProjects();

		ResourceConfig config = new ResourceConfig();
		for (Class<?> type : findJaxrsClasses()) {
			config.register(type);
			LOGGER.info("JAX-RS class: {}", type.getName());
		}
		config.register(BasicAuthenticationFilter.class);

		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		context.setContextPath("/");
		context.addServlet(new ServletHolder(new ServletContainer(config)), "/*");
		// the user set by BasicAuthenticationFilter is cleared when the request is done, whatever its outcome
		context.addFilter(new FilterHolder((Filter) (request, response, chain) -> {
			try {
				chain.doFilter(request, response);
			} finally {
				AuthenticatedUserLookup.setAuthenticatedUser(null);
			}
		}), "/*", EnumSet.of(DispatcherType.REQUEST));

		String host = ServerSettings.get("http.host", "127.0.0.1");
		jetty = new Server(new InetSocketAddress(host, Integer.parseInt(ServerSettings.get("http.port", "8093"))));
		jetty.setHandler(context);
		jetty.start();
		int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
		baseUri = URI.create("http://" + host + ":" + port + "/");
		LOGGER.info("Stand-in server listening on {}", baseUri);
	}

	/**
	 * Every class in package de.lanritro (and below) annotated @Path, @Provider or @JaxrsPlugin.
	 */
	private static Set<Class<?>> findJaxrsClasses() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		AnnotationAcceptingListener listener =
				new AnnotationAcceptingListener(loader, Path.class, Provider.class, JaxrsPlugin.class);
		PackageNamesScanner scanner = new PackageNamesScanner(loader, new String[] {"de.lanritro"}, true);
		try {
			while (scanner.hasNext()) {
				String name = scanner.next();
				if (listener.accept(name)) {
					try (InputStream in = scanner.open()) {
						listener.process(name, in);
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			scanner.close();
		}
		return listener.getAnnotatedClasses();
	}

	/**
	 * HTTP Basic against the users file for resources marked @AuthenticationRequired; on success the user is
	 * held for the request's thread.
	 */
	@AuthenticationRequired
	@Priority(Priorities.AUTHENTICATION)
	public static class BasicAuthenticationFilter implements ContainerRequestFilter {

		private static final String PREFIX = "Basic ";

		@Override
		public void filter(ContainerRequestContext request) {
			Optional<User> user = Optional.empty();
			String header = request.getHeaderString(HttpHeaders.AUTHORIZATION);
			if (header != null && header.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
				String credentials;
				try {
					credentials = new String(Base64.getDecoder().decode(header.substring(PREFIX.length()).trim()),
							StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) {
					credentials = "";
				}
				int colon = credentials.indexOf(':');
				if (colon >= 0) {
					user = new AvailableUserAndGroupLookup().findUserByCredentials(credentials.substring(0, colon),
							credentials.substring(colon + 1));
				}
			}
			if (user.isPresent()) {
				AuthenticatedUserLookup.setAuthenticatedUser(
						new AuthenticatedUser(user.get().getLoginName(), user.get().getGroups()));
			} else {
				request.abortWith(Response.status(Response.Status.UNAUTHORIZED)
						.header(HttpHeaders.WWW_AUTHENTICATE, "Basic realm=\"X4 stand-in server\", charset=\"UTF-8\"")
						.build());
			}
		}
	}
}
