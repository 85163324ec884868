// Stand-in for the host server: the event before a process instance runs.
package de.lanritro.x4.core.api.profiling.beans;

import java.time.ZonedDateTime;
import java.util.UUID;

public class BeforeExecution {

	private final Callstack callstack;
	private final UUID rootProcessInstanceId;
	private final ZonedDateTime timestamp;

	public BeforeExecution(Callstack callstack, UUID rootProcessInstanceId, ZonedDateTime timestamp) {
		this.callstack = callstack;
		this.rootProcessInstanceId = rootProcessInstanceId;
		this.timestamp = timestamp;
	}

	public Callstack getCallstack() {
		return callstack;
	}

	public UUID getRootProcessInstanceId() {
		return rootProcessInstanceId;
	}

	public ZonedDateTime getTimestamp() {
		return timestamp;
	}
}
