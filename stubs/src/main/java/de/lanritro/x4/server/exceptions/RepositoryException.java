// Stand-in for the host server: a failed repository operation (unchecked).
package de.lanritro.x4.server.exceptions;

public class RepositoryException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RepositoryException(String message) {
		super(message);
	}

	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
