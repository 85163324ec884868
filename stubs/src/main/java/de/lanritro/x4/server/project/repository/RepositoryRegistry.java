// Stand-in for the host server: the repositories below the folder of setting repository.dir (read on each use) and
// the repository listeners. ProcessRegistry is always the first listener. Listener methods annotated
// @RepositoryListener.Asynchronous run one after another on one worker thread; awaitAsync() waits until that work,
// including work it queued itself, is done. reportProjects() reports every project to the listeners
// (projectUpdated), as the server does on start. Also makes sure "x4db:" URLs can be built anywhere
// (META-INF/services/java.net.spi.URLStreamHandlerProvider, else a URLStreamHandlerFactory).
package de.lanritro.x4.server.project.repository;

import de.lanritro.integration.server.ServerSettings;
import de.lanritro.x4.server.repository.registry.ProcessRegistry;
import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.ProjectType;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RepositoryRegistry {

	private static final Logger LOGGER = LoggerFactory.getLogger(RepositoryRegistry.class);

	private static final RepositoryRegistry INSTANCE = new RepositoryRegistry();

	static {
		try {
			new URL("x4db:/probe");
		} catch (MalformedURLException e) {
			URL.setURLStreamHandlerFactory(p -> "x4db".equals(p) ? X4dbUrlStreamHandlerProvider.HANDLER : null);
		}
	}

	private final List<RepositoryListener> listeners = new CopyOnWriteArrayList<>();

	private final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "repository-listener-async");
		thread.setDaemon(true);
		return thread;
	});

	private int pendingAsync;

	private RepositoryRegistry() {
	}

	public static RepositoryRegistry getInstance() {
		return INSTANCE;
	}

	public Path getRootFolder() {
		return Paths.get(ServerSettings.get("repository.dir", "repository"));
	}

	public Repository getRepository(String repository) {
		return new Repository(this, repository);
	}

	public List<Repository> getRepositories() {
		return Repository.folderNames(getRootFolder()).stream().map(this::getRepository).collect(Collectors.toList());
	}

	public void addListener(RepositoryListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Reports every project of every repository to the listeners (projectUpdated). */
	public void reportProjects() {
		for (InternalProjectExplorer explorer : Projects.getProjects(EnumSet.allOf(ProjectType.class))) {
			fire("projectUpdated", l -> l.projectUpdated(explorer.getProject()), Project.class);
		}
	}

	/** Waits (at most a minute) until no asynchronous listener work is queued or running. */
	public synchronized void awaitAsync() {
		long end = System.currentTimeMillis() + 60_000;
		try {
			while (pendingAsync > 0) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new IllegalStateException("Asynchronous repository listeners still running");
				}
				wait(left);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	List<RepositoryListener> getListeners() {
		List<RepositoryListener> all = new ArrayList<>();
		all.add(ProcessRegistry.INSTANCE);
		all.addAll(listeners);
		return all;
	}

	/** Runs an afterX/projectUpdated method on every listener, off this thread where the method is @Asynchronous. */
	void fire(String method, Consumer<RepositoryListener> call, Class<?>... parameterTypes) {
		for (RepositoryListener listener : getListeners()) {
			if (isAsynchronous(listener, method, parameterTypes)) {
				synchronized (this) {
					pendingAsync++;
				}
				asyncExecutor.execute(() -> {
					try {
						run(listener, method, call);
					} finally {
						synchronized (this) {
							pendingAsync--;
							notifyAll();
						}
					}
				});
			} else {
				run(listener, method, call);
			}
		}
	}

	private static void run(RepositoryListener listener, String method, Consumer<RepositoryListener> call) {
		try {
			call.accept(listener);
		} catch (RuntimeException e) {
			LOGGER.error("Repository listener {}.{} failed", listener.getClass().getName(), method, e);
		}
	}

	private static boolean isAsynchronous(RepositoryListener listener, String method, Class<?>... parameterTypes) {
		try {
			return listener.getClass().getMethod(method, parameterTypes).isAnnotationPresent(RepositoryListener.Asynchronous.class);
		} catch (NoSuchMethodException e) {
			return false;
		}
	}
}
