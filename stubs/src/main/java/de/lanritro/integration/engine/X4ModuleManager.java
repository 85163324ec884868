// Stand-in for the host server: an outgoing port of a workflow module; getStatus() is the status that routes a module's
// result through this port. The engine stand-in runs steps in a line: port 1 leads to the next step.
package de.lanritro.integration.engine;

import java.io.Serializable;

public class X4ModuleManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int status;

	public X4ModuleManager(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
