// Stand-in for the host server: the event after a process instance ran. Status: that of the last step (>= 0 finished,
// negative failed), -999 crashed (an unexpected exception), 998 waiting at a savepoint.
package de.lanritro.x4.core.api.profiling.beans;

import java.time.ZonedDateTime;
import java.util.UUID;

public class AfterExecution extends BeforeExecution {

	private final int status;

	public AfterExecution(Callstack callstack, UUID rootProcessInstanceId, ZonedDateTime timestamp, int status) {
		super(callstack, rootProcessInstanceId, timestamp);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
