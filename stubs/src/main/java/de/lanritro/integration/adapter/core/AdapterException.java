// Stand-in for the host server: checked failure of an adapter's life cycle (init, cleanup).
package de.lanritro.integration.adapter.core;

public class AdapterException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdapterException(String message) {
		super(message);
	}

	public AdapterException(String message, Throwable cause) {
		super(message, cause);
	}
}
