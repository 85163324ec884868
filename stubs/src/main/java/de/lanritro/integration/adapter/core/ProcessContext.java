// Stand-in for the host server: the engine context of the process instance the current thread runs a step of.
package de.lanritro.integration.adapter.core;

import de.lanritro.integration.engine.context.api.EngineContext;

public final class ProcessContext {

	private static final ThreadLocal<EngineContext> CURRENT = new ThreadLocal<>();

	private ProcessContext() {
	}

	/** The context of the running process instance, null outside a process. */
	public static EngineContext getEngineContext() {
		return CURRENT.get();
	}

	/** Engine use: binds a context to this thread (null unbinds) and returns the one bound before. */
	public static EngineContext setEngineContext(EngineContext context) {
		EngineContext previous = CURRENT.get();
		if (context == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(context);
		}
		return previous;
	}
}
