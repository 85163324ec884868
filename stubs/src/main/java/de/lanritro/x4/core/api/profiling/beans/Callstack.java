// Stand-in for the host server: a process instance and the instance that called it (empty for a root process).
package de.lanritro.x4.core.api.profiling.beans;

import java.util.Optional;
import java.util.UUID;

public class Callstack {

	private final UUID processInstanceId;
	private final String processName;
	private final Callstack parent;

	public Callstack(UUID processInstanceId, String processName, Callstack parent) {
		this.processInstanceId = processInstanceId;
		this.processName = processName;
		this.parent = parent;
	}

	public String getProcessName() {
		return processName;
	}

	public Optional<Callstack> getParent() {
		return Optional.ofNullable(parent);
	}
}
