/*
 * Unchecked exception thrown when no DMN module or model is found for a URL, with or without a
 * message.
 */
package de.lanritro.x4.server.bpm.rules.exception;

public class DmnModelNotFoundException extends RuntimeException {

  private static final long serialVersionUID = -3323066039861434153L;

  public DmnModelNotFoundException() {
  }

  public DmnModelNotFoundException(String message) {
    super(message);
  }

}
