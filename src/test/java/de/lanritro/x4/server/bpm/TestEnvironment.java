/*
 * Keeps one lazily started server for the whole test run and the helpers every test class shares.
 * start copies the sample repository into a temporary directory and sets the system properties for
 * the repository directory and the port. It then empties the case tables, starts the server and
 * waits for the registry's asynchronous work; every later call returns the same instance.
 * repository and path address user admin's repository, with path fixed to project Invoices. actAs
 * sets the current thread's authenticated user together with the groups looked up for that login.
 */
package de.lanritro.x4.server.bpm;

import de.lanritro.integration.server.StandInServer;
import de.lanritro.x4.auth.api.AuthenticatedUser;
import de.lanritro.x4.auth.api.AuthenticatedUserLookup;
import de.lanritro.x4.auth.api.AvailableUserAndGroupLookup;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;
import de.lanritro.x4.server.project.repository.Repository;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.algorithms.DebounceExecutor;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.stream.Stream;

/**
 * One stand-in server for the whole test run, started as the README's start command starts it, on a copy of the
 * sample repository (stubs/sample-repository) and a free HTTP port.
 */
public final class TestEnvironment {

	public static final String USER = "admin";
	public static final String PROJECT = "Invoices";
	public static final String PROCESS = "InvoiceReceipt.bpm";
	public static final String PROCESS_PATH = PROJECT + "/" + PROCESS;

	/**
	 * cleanDatabase empties these tables with one DELETE each, in this order. A table not listed
	 * here keeps its rows between tests.
	 */
	private static final String[] TABLES = { "X4_OBJECT_IDS", "X4_CASES", "X4_TASKS", "X4_FEATURES", "X4_COMMENTS",
			"CASE_DOCUMENTS", "X4_CASE_DEFINITIONS", "X4_TASK_SAVEPOINTS", "X4_TIMER_EVENT_SAVEPOINTS" };

	private static StandInServer server;

	private TestEnvironment() {
	}

	/**
	 * synchronized, so test classes calling it at the same time start only one server. The null
	 * check makes every later call return that server unchanged.
	 */
	public static synchronized StandInServer start() {
		if (server == null) {
			try {
				Path repository = Files.createTempDirectory("x4-repository");
				copy(Paths.get("stubs/sample-repository"), repository);
				// The property is set before StandInServer.start, so it is in place when the
				// server starts.
				System.setProperty("repository.dir", repository.toString());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			// Port 0 lets the operating system pick a free port. Tests reach the server through
			// getBaseUri, never through a fixed number.
			System.setProperty("http.port", "0");
			cleanDatabase();
			server = StandInServer.start();
			// Blocks until the asynchronous work started by the server's start is done, so the
			// first test already sees filled registries.
			RepositoryRegistry.getInstance().awaitAsync();
			// No test stops the server, so it is stopped when the JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		}
		return server;
	}

	/** Waits until the asynchronous listener work and the debounced scans that repository changes started are done. */
	public static void settle() {
		RepositoryRegistry.getInstance().awaitAsync();
		try {
			DebounceExecutor.awaitIdle();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static Repository repository() {
		return RepositoryRegistry.getInstance().getRepository(USER);
	}

	public static RepositoryPath path(String... segments) {
		return new RepositoryPath(USER, PROJECT, false, segments);
	}

	public static void cleanDatabase() {
		for (String table : TABLES) {
			BAMDatabaseProvider.INSTANCE.getDatabase().update("DELETE FROM " + table);
		}
	}

	/** Signs the current thread in as the given user of stubs/users.properties. */
	public static void actAs(String login) {
		// A null login clears the thread's user. A login unknown to the lookup still signs in,
		// with an empty group list.
		AuthenticatedUserLookup.setAuthenticatedUser(login == null ? null : new AuthenticatedUser(login,
				new AvailableUserAndGroupLookup().findUserByLoginName(login).map(u -> u.getGroups()).orElse(Collections.emptyList())));
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// relativize gives the part of the path below from. Resolving its string form
				// instead of the Path works even when the two paths belong to different file
				// systems.
				Path target = to.resolve(from.relativize(file).toString());
				// Files.walk returns a directory before its contents, so each folder exists before
				// files are copied into it.
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target);
				}
			}
		}
	}
}
