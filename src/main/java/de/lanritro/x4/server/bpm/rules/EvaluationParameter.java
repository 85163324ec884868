/*
 * Describes one input column of a decision table by its id, expression, column type and data type,
 * and Type maps the display labels held in the model onto constants.
 */
package de.lanritro.x4.server.bpm.rules;

public class EvaluationParameter extends BaseEvaluationItem<EvaluationParameter.Type> {

  public static enum Type {
    INPUT, VARIABLE, PLACEHOLDER, CASE_STATE, CASE_FEATURE;

    /**
     * Matching is exact and case sensitive. Any other text throws IllegalArgumentException, and a
     * null value throws NullPointerException from the switch.
     */
    public static Type fromString(String value) {
      switch (value) {
      case "Input":
        return INPUT;
      case "Variable":
        return VARIABLE;
      case "Placeholder":
        return PLACEHOLDER;
      case "Case State":
        return CASE_STATE;
      case "Case Feature":
        return CASE_FEATURE;
      default:
        throw new IllegalArgumentException("Type value not found: " + value);
      }
    }
  }

  public EvaluationParameter(String id, String expression, Type type, DataType dataType) {
    super(id, expression, type, dataType);
  }
}
