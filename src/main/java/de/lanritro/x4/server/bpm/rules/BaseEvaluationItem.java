package de.lanritro.x4.server.bpm.rules;

/**
 * One column of a decision table: its name, the expression it is read from or written to, its
 * kind and the data type of its values.
 */
public abstract class BaseEvaluationItem<T> {

  /**
   * The FEEL type a column is declared with (its typeRef), upper-cased.
   */
  public static enum DataType {
    STRING, NUMBER, BOOLEAN, DATE, TIME
  }

  private final String name;
  private final String expression;
  private final T type;
  private final DataType dataType;

  public BaseEvaluationItem(String name, String expression, T type, DataType dataType) {
    this.name = name;
    this.expression = expression;
    this.type = type;
    this.dataType = dataType;
  }

  public String getName() {
    return name;
  }

  public String getExpression() {
    return expression;
  }

  public T getType() {
    return type;
  }

  public DataType getDataType() {
    return dataType;
  }
}
