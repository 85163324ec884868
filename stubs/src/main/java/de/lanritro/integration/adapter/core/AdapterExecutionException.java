// Stand-in for the host server: an adapter operation failed; the step ends with getStatus() (-1 unless given).
package de.lanritro.integration.adapter.core;

public class AdapterExecutionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int status;

	public AdapterExecutionException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.status = -1;
	}

	public AdapterExecutionException(String message) {
		this(message, -1);
	}

	public AdapterExecutionException(String message, int status) {
		super(message);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
