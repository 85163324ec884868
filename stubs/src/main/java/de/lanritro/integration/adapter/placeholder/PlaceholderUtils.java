// Stand-in for the host server: the placeholders of the current process instance (ProcessContext). A sub-process
// shares the placeholders of its root process, so a value set anywhere in the call tree is seen everywhere in it.
package de.lanritro.integration.adapter.placeholder;

import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.util.StringUtils;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class PlaceholderUtils {

	private PlaceholderUtils() {
	}

	/** Empty when unset or when the thread runs no process. */
	public static Optional<String> getPlaceholder(String name) {
		EngineContext context = ProcessContext.getEngineContext();
		return context == null ? Optional.empty() : Optional.ofNullable(context.getPlaceholders().get(name));
	}

	/** Empty when unset or blank; a value that is not a UUID throws IllegalArgumentException. */
	public static Optional<UUID> getPlaceholderAsUuid(String name) {
		return getPlaceholder(name).filter(StringUtils::isNotEmptyTrim).map(v -> UUID.fromString(v.trim()));
	}

	public static void setPlaceholder(String name, String value) {
		EngineContext context = ProcessContext.getEngineContext();
		if (context == null) {
			throw new IllegalStateException("No process is running on this thread; cannot set placeholder " + name);
		}
		context.getPlaceholders().put(name, value);
	}

	public static Map<String, String> getProcessContextPlaceholders(EngineContext context) {
		return context.getPlaceholders();
	}
}
