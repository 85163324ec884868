// Stand-in for the host server: a stored savepoint without its data.
package de.lanritro.integration.logging.integrated.savepoints;

import java.util.Map;

public class SavepointInfo {

	private final SavepointId id;
	private final long timestamp;
	private final Map<String, String> metadata;

	public SavepointInfo(SavepointId id, long timestamp, Map<String, String> metadata) {
		this.id = id;
		this.timestamp = timestamp;
		this.metadata = metadata;
	}

	public SavepointId getId() {
		return id;
	}

	/** When it was stored, epoch milliseconds. */
	public long getTimestamp() {
		return timestamp;
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}
}
