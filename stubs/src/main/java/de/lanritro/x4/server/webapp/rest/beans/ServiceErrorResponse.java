// Stand-in for the host server: the failed answers of a backend execution.
package de.lanritro.x4.server.webapp.rest.beans;

public abstract class ServiceErrorResponse extends ServiceResponse {

	/**
	 * A message shown to the user.
	 */
	public static class Error extends ServiceErrorResponse {

		private final String message;

		public Error(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}
