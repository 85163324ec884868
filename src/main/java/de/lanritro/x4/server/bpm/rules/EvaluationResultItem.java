/*
 * Pairs a decision table output column, typed by the Type enum, with the value a decision assigned
 * to it.
 */
package de.lanritro.x4.server.bpm.rules;

/**
 * One output column of a decision table and the value a decision gave it.
 */
public class EvaluationResultItem extends BaseEvaluationItem<EvaluationResultItem.Type> {

  public static enum Type {
    OUTPUT, VARIABLE, CASE_STATE, CASE_FEATURE;

    /**
     * Matches the exact label, case included, so "output" throws IllegalArgumentException, and a
     * null label throws NullPointerException from the switch.
     */
    public static Type fromString(String value) {
      switch (value) {
      case "Output":
        return OUTPUT;
      case "Variable":
        return VARIABLE;
      case "Case State":
        return CASE_STATE;
      case "Case Feature":
        return CASE_FEATURE;
      default:
        throw new IllegalArgumentException("Type value not found: " + value);
      }
    }
  }

  /**
   * Stays null until setValue is called.
   */
  private Object value;

  public EvaluationResultItem(String name, String expression, Type type, DataType dataType) {
    super(name, expression, type, dataType);
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }
}
