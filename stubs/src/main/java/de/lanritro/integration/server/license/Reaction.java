// Stand-in for the host server: what the engine does with a module or adapter that needs a licence the server lacks.
package de.lanritro.integration.server.license;

public enum Reaction {
	/** Run it. */
	Execute,
	/** Run it and write a log line. */
	Log
}
