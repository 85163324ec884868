/*
 * Unchecked exception carrying the DMN messages of a failed evaluation. It sets no message text of
 * its own, so callers read the details through getMessages.
 */
package de.lanritro.x4.server.bpm.rules.exception;

import java.util.List;

import org.kie.dmn.api.core.DMNMessage;

public class RuleEvaluationException  extends RuntimeException {

  private static final long serialVersionUID = 7196423043489262891L;
  private List<DMNMessage> messages;

  public RuleEvaluationException(List<DMNMessage> messages) {
    this.messages = messages;
  }

  public List<DMNMessage> getMessages() {
    return messages;
  }

}
