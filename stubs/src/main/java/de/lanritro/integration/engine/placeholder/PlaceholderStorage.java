// Stand-in for the host server: the server's global placeholders, by group.
package de.lanritro.integration.engine.placeholder;

import java.util.Collection;
import java.util.Map;

public interface PlaceholderStorage {

	Map<String, Collection<Placeholder>> getAll() throws PlaceholderStorageException;

	final class Placeholder {

		private final String key;
		private final String type;
		private final String value;

		public Placeholder(String key, String type, String value) {
			this.key = key;
			this.type = type;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		/** String, Integer, Decimal or Boolean. */
		public String getType() {
			return type;
		}

		public String getValue() {
			return value;
		}
	}

	class PlaceholderStorageException extends Exception {

		private static final long serialVersionUID = 1L;
	}
}
