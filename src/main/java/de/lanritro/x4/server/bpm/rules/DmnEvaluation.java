/*
 * Loads a DMN model from the KIE module whose release id is derived from a URL, evaluates one
 * decision of that model by id, and turns the outcome into EvaluationResult objects. The
 * constructor resolves the container, runtime and model once, and every later call reuses them
 * together with the stored decision id. evaluateDecision picks how to convert the raw result: a
 * collection gives one result per element, a map gives one result, and any other value is wrapped
 * under the name of the table's first output. Result items and required parameters are both built
 * from the clauses of the decision table whose id matches.
 */
package de.lanritro.x4.server.bpm.rules;

import com.google.common.collect.Iterables;

import de.lanritro.x4.server.bpm.rules.exception.DmnModelNotFoundException;
import de.lanritro.x4.server.bpm.rules.exception.RuleEvaluationException;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.apache.commons.io.FilenameUtils;
import org.kie.api.KieServices;
import org.kie.api.builder.ReleaseId;
import org.kie.api.runtime.KieContainer;
import org.kie.dmn.api.core.DMNContext;
import org.kie.dmn.api.core.DMNDecisionResult;
import org.kie.dmn.api.core.DMNModel;
import org.kie.dmn.api.core.DMNResult;
import org.kie.dmn.api.core.DMNRuntime;
import org.kie.dmn.model.v1_1.DMNElement;
import org.kie.dmn.model.v1_1.Decision;
import org.kie.dmn.model.v1_1.DecisionTable;
import org.kie.dmn.model.v1_1.InputClause;
import org.kie.dmn.model.v1_1.LiteralExpression;
import org.kie.dmn.model.v1_1.OutputClause;

public class DmnEvaluation {
  /**
   * Keys into a DMN element's additional attributes, both in the namespace URI "default": "type"
   * selects the column type and "expression" supplies the expression text.
   */
  private static final QName TYPE_ATTRIBUTE = new QName("default", "type");
  private static final QName EXPRESSION_ATTRIBUTE = new QName("default", "expression");

  private final KieServices kieServices = KieServices.Factory.get();
  /**
   * Turns the model URL into the group, artifact and version used to find the deployed KIE module.
   */
  private final ReleaseIds releaseIds = new ReleaseIds();
  private final DMNModel dmnModel;
  private final DMNRuntime dmnRuntime;
  private final String decisionId;

  /**
   * Throws DmnModelNotFoundException when no module is deployed for the URL or the runtime has no
   * model with the URL's external form as namespace and its file name as model name.
   */
  public DmnEvaluation(URL bpmX4dbUrl, String id) {

    ReleaseId releaseID = releaseIds.createReleaseIdForBpmProcess(bpmX4dbUrl);
    KieContainer kieContainer;
    try {
      // Any RuntimeException from the lookup is rethrown as DmnModelNotFoundException, keeping
      // only its message.
      kieContainer = kieServices.newKieContainer(releaseID);
    } catch (RuntimeException e) {
      throw new DmnModelNotFoundException(e.getMessage());
    }
    // A new KIE session is opened per instance, and its DMN runtime serves every evaluation and
    // model query below.
    dmnRuntime = kieContainer.newKieSession().getKieRuntime(DMNRuntime.class);

    String x4dbUrlAsString = bpmX4dbUrl.toExternalForm();
    // The model name is the text after the last path separator, so for "file:/models/order.dmn"
    // the namespace is the whole string and the name is "order.dmn".
    String processName = FilenameUtils.getName(x4dbUrlAsString);
    dmnModel = dmnRuntime.getModel(x4dbUrlAsString, processName);
    if (dmnModel == null) {
      throw new DmnModelNotFoundException();
    }
    this.decisionId = id;
  }

  /**
   * Copies every map entry into a fresh DMN context and evaluates only the stored decision.
   * Evaluation errors are thrown as RuleEvaluationException carrying the runtime messages. A
   * missing decision result or a null result gives an empty list.
   */
  public List<EvaluationResult> evaluateDecision(Map<String, Object> dmnContext) {
    DMNContext dmnRuntimeContext = dmnRuntime.newContext();
    dmnContext.forEach(dmnRuntimeContext::set);
    DMNResult dmnResult = dmnRuntime.evaluateById(dmnModel, dmnRuntimeContext, new String[] { decisionId });
    if (dmnResult.hasErrors()) {
      throw new RuleEvaluationException(dmnResult.getMessages());
    }
    Optional<Object> result =
        Optional.ofNullable(dmnResult.getDecisionResultById(decisionId)).map(DMNDecisionResult::getResult);

    if (result.isPresent()) {
      Object resultObject = result.get();
      if (resultObject instanceof Collection) {
        return handleCollectionResult((Collection<?>) resultObject);
      } else if (resultObject instanceof Map) {
        // The map is cast unchecked, and its keys are used as output names in createResult.
        return Collections.singletonList(createResult((Map<String, Object>) resultObject));
      } else {
        return Collections.singletonList(handleBaseTypeResult(resultObject));
      }
    }
    return Collections.emptyList();
  }

  @SuppressWarnings({"unchecked"})
  private List<EvaluationResult> handleCollectionResult(Collection<?> resultCollection) {
    // Only the first element decides how the whole collection is converted, and an empty
    // collection yields an empty list.
    if (!resultCollection.isEmpty()) {
      Object firstElement = Iterables.get(resultCollection, 0);
      if (firstElement instanceof Map) {
        return handleMapResultCollection((Collection<Map<String, Object>>) resultCollection);
      } else {
        return handleBaseTypeResultCollection((Collection<Object>) resultCollection);
      }
    }
    return Collections.emptyList();
  }

  private List<EvaluationResult> handleMapResultCollection(Collection<Map<String, Object>> result) {
    return result.stream().map(this::createResult).collect(Collectors.toList());
  }

  private List<EvaluationResult> handleBaseTypeResultCollection(Collection<Object> resultCollection) {
    return resultCollection.stream().map(this::handleBaseTypeResult).collect(Collectors.toList());
  }

  /**
   * Requires the decision's expression to be a decision table with at least one output clause,
   * because the scalar is keyed by that first output's name.
   */
  private EvaluationResult handleBaseTypeResult(Object result) {
    // TODO make it more Stream-like
    String outputName = ((DecisionTable) dmnModel.getDecisionById(decisionId).getDecision().getExpression()).getOutput().get(0).getName();
    return createResult(Collections.singletonMap(outputName, result));
  }

  /**
   * Yields one parameter per input clause, built from the clause's input expression, or an empty
   * list when no decision table matches the decision id.
   */
  public List<EvaluationParameter> getRequiredEvaluationParameters() {
    Optional<DecisionTable> decisionTable = getDecisionTable();

    if (decisionTable.isPresent()) {
      return decisionTable.get().getInput().stream().map(InputClause::getInputExpression).map(this::createInput)
          .collect(Collectors.toList());
    }
    return Collections.emptyList();
  }

  /**
   * Builds a fresh item list from the output clauses on each call and fills every item from the
   * map by name, so a missing name leaves null. Example: outputs "discount" and "rate" with the
   * map {discount=5} give discount=5 and rate=null.
   */
  private EvaluationResult createResult(Map<String, Object> resultContext) {
    List<EvaluationResultItem> result = determineOutputContext();
    result.forEach(e -> e.setValue(resultContext.get(e.getName())));
    return new EvaluationResult(result);
  }

  /**
   * Scans the DRG elements for the first Decision whose id equals the stored id and whose
   * expression is a DecisionTable, so all other expression kinds are ignored.
   */
  private Optional<DecisionTable> getDecisionTable() {
    return dmnModel.getDefinitions().getDrgElement().stream().filter(Decision.class::isInstance)
        .map(Decision.class::cast).filter(decision -> decisionId.equals(decision.getId())).map(Decision::getExpression)
        .filter(DecisionTable.class::isInstance).map(DecisionTable.class::cast).findFirst();
  }

  /**
   * The data type is the typeRef's local part in upper case, so "string" maps to STRING. A local
   * part with no matching constant makes valueOf throw IllegalArgumentException.
   */
  private EvaluationParameter createInput(LiteralExpression expression) {
    return new EvaluationParameter(expression.getText(), getExpression(expression), getInputColumnType(expression),
        BaseEvaluationItem.DataType.valueOf(expression.getTypeRef().getLocalPart().toUpperCase()));
  }

  /**
   * This overload handles output clauses, names items by the clause name, and is the one that
   * determineOutputContext selects.
   */
  private EvaluationResultItem createInput(OutputClause expression) {
    return new EvaluationResultItem(expression.getName(), getExpression(expression), getOutputColumnType(expression),
        BaseEvaluationItem.DataType.valueOf(expression.getTypeRef().getLocalPart().toUpperCase()));
  }

  private List<EvaluationResultItem> determineOutputContext() {
    Optional<DecisionTable> decisionTable = getDecisionTable();

    if (decisionTable.isPresent()) {
      return decisionTable.get().getOutput().stream().map(this::createInput).collect(Collectors.toList());
    }
    return Collections.emptyList();
  }

  /**
   * Defaults to INPUT when the type attribute is absent. Otherwise fromString parses it and throws
   * on unknown text.
   */
  private EvaluationParameter.Type getInputColumnType(DMNElement dmnElement) {
    String type = dmnElement.getAdditionalAttributes().get(TYPE_ATTRIBUTE);
    return (type == null) ? EvaluationParameter.Type.INPUT : EvaluationParameter.Type.fromString(type);
  }

  private EvaluationResultItem.Type getOutputColumnType(DMNElement dmnElement) {
    String type = dmnElement.getAdditionalAttributes().get(TYPE_ATTRIBUTE);
    return (type == null) ? EvaluationResultItem.Type.OUTPUT : EvaluationResultItem.Type.fromString(type);
  }

  /**
   * Returns null when the element has no expression attribute.
   */
  private String getExpression(DMNElement dmnElement) {
    return dmnElement.getAdditionalAttributes().get(EXPRESSION_ATTRIBUTE);
  }
}
