// Stand-in for the host server: the id of a stored savepoint (the storages use UUID strings).
package de.lanritro.integration.logging.integrated.savepoints;

import java.io.Serializable;

public final class SavepointId implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	public SavepointId(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SavepointId && id.equals(((SavepointId) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
