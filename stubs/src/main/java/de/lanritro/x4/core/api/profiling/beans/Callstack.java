// Stand-in for the host server: the calling process instance of a process (empty for a root process).
package de.lanritro.x4.core.api.profiling.beans;

import java.util.Optional;

public class Callstack {

	private final Callstack parent;

	public Callstack(Callstack parent) {
		this.parent = parent;
	}

	public Optional<Callstack> getParent() {
		return Optional.ofNullable(parent);
	}
}
