// Stand-in for the host server: a savepoint: the serialized engine (X4engine) of a waiting process instance, with
// metadata. getData() gives a new stream on each call.
package de.lanritro.integration.logging.integrated.savepoints;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Savepoint extends SavepointInfo {

	private final byte[] data;

	/** A new savepoint, not stored yet. */
	public Savepoint(byte[] data) {
		this(null, System.currentTimeMillis(), new HashMap<>(), data);
	}

	public Savepoint(SavepointId id, long timestamp, Map<String, String> metadata, byte[] data) {
		super(id, timestamp, metadata);
		this.data = data;
	}

	public InputStream getData() {
		return new ByteArrayInputStream(data);
	}
}
