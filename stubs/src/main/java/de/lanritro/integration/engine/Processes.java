// Stand-in for the host server: the table of deployed processes, by path ("<project>/<segments>", as
// RepositoryPath.toRepositoryPathString() gives it), with the host's two system processes.
package de.lanritro.integration.engine;

import de.lanritro.x4.server.bpm.casemanagement.adapter.HumanTaskManagement;
import de.lanritro.x4.server.bpm.timer.TimerBasedEventAdapter;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class Processes {

	/** Forces a savepoint in X4_TASK_SAVEPOINTS under the TASK_ID placeholder. */
	public static final String HANDLE_HUMAN_TASK = "HumanTask/HandleHumanTask.wrf";
	/** Forces a savepoint in X4_TIMER_EVENT_SAVEPOINTS and queues the timer. */
	public static final String HALT_PROCESS = "TimerBasedEvent/Processes/HaltProcess.wrf";

	private static final Map<String, ProcessDefinition> PROCESSES = new ConcurrentHashMap<>();

	static {
		register(HANDLE_HUMAN_TASK, new ProcessDefinition().adapter(HumanTaskManagement.class, "Open", Collections.emptyMap()));
		register(HALT_PROCESS, new ProcessDefinition().adapter(TimerBasedEventAdapter.class, "Halt", Collections.emptyMap()));
	}

	private Processes() {
	}

	public static void register(String path, ProcessDefinition process) {
		PROCESSES.put(path, process);
	}

	public static void unregister(String path) {
		PROCESSES.remove(path);
	}

	public static Optional<ProcessDefinition> get(String path) {
		return Optional.ofNullable(path == null ? null : PROCESSES.get(path));
	}
}
