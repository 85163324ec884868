// Stand-in for the host server: a hook the engine calls before and after a root process instance runs (each start
// and each resume from a savepoint). Implementations are found with java.util.ServiceLoader.
package de.lanritro.x4.core.api.profiling;

import de.lanritro.x4.core.api.profiling.beans.AfterExecution;
import de.lanritro.x4.core.api.profiling.beans.BeforeExecution;

public interface ProcessProfiling {

	void beforeProcessExecution(BeforeExecution event);

	void afterProcessExecution(AfterExecution event);
}
