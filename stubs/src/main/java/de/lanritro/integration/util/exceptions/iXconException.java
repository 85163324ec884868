// Stand-in for the host server: checked failure of a workflow module; the engine ends the step with status -1.
package de.lanritro.integration.util.exceptions;

public class iXconException extends Exception {

	private static final long serialVersionUID = 1L;

	public iXconException(String message) {
		super(message);
	}

	public iXconException(String message, Throwable cause) {
		super(message, cause);
	}
}
