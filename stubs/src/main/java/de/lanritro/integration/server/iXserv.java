// Stand-in for the host server: the server. main starts the stand-in server (StandInServer); resumeSavepoint runs the
// rest of a process instance stored in a savepoint.
package de.lanritro.integration.server;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.logging.integrated.savepoints.Savepoint;

public final class iXserv {

	public static final iXserv INSTANCE = new iXserv();

	private iXserv() {
	}

	public static void main(String[] args) throws Exception {
		StandInServer.main(args);
	}

	/**
	 * Restores the root process instance of the savepoint and runs its remaining steps, on this thread or, when
	 * asynchronous, on a new one. Returns the instance (still running when asynchronous).
	 */
	public X4engine resumeSavepoint(Savepoint savepoint, boolean asynchronous) {
		X4engine engine = X4engine.restore(savepoint);
		if (asynchronous) {
			new Thread(engine::resume, "resume-" + engine.getEngineContext().getId()).start();
		} else {
			engine.resume();
		}
		return engine;
	}
}
