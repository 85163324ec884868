/*
 * Holds the output items of one evaluated result as an unmodifiable view of the list passed in.
 */
package de.lanritro.x4.server.bpm.rules;

import java.util.Collections;
import java.util.List;

public class EvaluationResult {

  public final List<EvaluationResultItem> items;

  public EvaluationResult(List<EvaluationResultItem> items) {
    this.items = Collections.unmodifiableList(items);
  }
}
