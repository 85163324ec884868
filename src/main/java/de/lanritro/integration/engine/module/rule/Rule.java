/*
 * Evaluates a DMN decision file, named by the "file_name" module parameter, against a context
 * built from case features, placeholders, the case state and process variables, then applies the
 * results. executeAction first gathers the engine's PARAM_ placeholders, seeds feature values with
 * the process's case feature defaults and overlays the case's stored feature values. It then
 * builds the evaluation context, runs the decision, and sends each result item to an XML output
 * row, a context variable, the case state or a persisted case feature. The three instance maps are
 * filled before evaluation and read while the context is built. status ends as 1 on success, 0
 * when no result comes back and -1 on the caught errors.
 */
package de.lanritro.integration.engine.module.rule;

import com.google.common.base.Strings;

import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.placeholder.PlaceholderStorage;
import de.lanritro.integration.engine.placeholder.PlaceholderStorageFactory;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.dom4j.DOM4jUtils;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.casemanagement.CaseManagementController;
import de.lanritro.x4.server.bpm.casemanagement.beans.Case;
import de.lanritro.x4.server.bpm.casemanagement.beans.Feature;
import de.lanritro.x4.server.bpm.casemanagement.dao.CaseDao;
import de.lanritro.x4.server.bpm.casemanagement.dao.FeatureDao;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseNotFoundException;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseDomainModelRegistry;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseStateRegistry;
import de.lanritro.x4.server.bpm.casemanagement.utils.CaseManagementContext;
import de.lanritro.x4.server.bpm.rules.BaseEvaluationItem;
import de.lanritro.x4.server.bpm.rules.DmnEvaluation;
import de.lanritro.x4.server.bpm.rules.EvaluationParameter;
import de.lanritro.x4.server.bpm.rules.EvaluationResult;
import de.lanritro.x4.server.bpm.rules.EvaluationResultItem;
import de.lanritro.x4.server.bpm.rules.exception.DmnModelNotFoundException;
import de.lanritro.x4.server.bpm.rules.exception.RuleEvaluationException;
import de.lanritro.x4.server.repository.registry.ProcessRegistry;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeature;
import de.lanritro.x4.server.shared.casemanagement.casestates.CaseState;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.InvalidXPathException;
import org.dom4j.XPath;

@RequiresLicense(violationReaction = Reaction.Execute)
public class Rule extends X4ModuleImpl {

    private static final long serialVersionUID = 1431606035737208379L;
    /**
     * The output document is a <Results> root holding one <Result> row per evaluation result.
     */
    private static final String ROOT_ELEMENT_NAME = "Results";
    private static final String ROW_ELEMENT_NAME = "Result";
    private static final String NO_CASE_FOUND = "No case ID found in context.";
    private static final String NO_CASE_FOUND_IN_DATABASE = "Case does not exist in database: ";
    private static final String NO_FEATURE_DEFINITION = "Feature definition not found: ";
    private static final CaseDomainModelRegistry caseDomainRegistry = CaseDomainModelRegistry.INSTANCE;
    /**
     * Holds engine placeholders whose keys start with "PARAM_", keyed with that prefix kept, and
     * serves PLACEHOLDER parameters by exact key.
     */
    private final Map<String, String> customPlaceholders = new HashMap<>();
    /**
     * Feature values keyed by feature name, exposed to the decision as "f:<name>" entries;
     * defaults go in first and stored case values overwrite them.
     */
    private final Map<String, String> caseFeatureValuesByName = new HashMap<>();
    /**
     * The same values keyed by the feature definition UUID string, read by CASE_FEATURE parameters
     * whose expression is that UUID.
     */
    private final Map<String, String> caseFeatureValuesById = new HashMap<>();

    @Override
    public void executeAction() throws iXconException {
        // putAll adds to whatever the map already holds, so entries stay until cleanUp clears
        // them.
        customPlaceholders.putAll(
            engineCTX.getPlaceholders().entrySet().stream()
                .filter(entry -> entry.getKey().startsWith("PARAM_"))
                .collect(Collectors.toMap(Entry::getKey, Entry::getValue))
        );
        // Defaults must be loaded before the stored features below, so a stored value replaces the
        // default for the same name or definition UUID.
        fillDefaultValuesFromProcess();
        Optional<UUID> caseIdOptional = CaseManagementContext.INSTANCE.getCaseId();
        // Without a case id in the context, only the process defaults are available as feature
        // values.
        if (caseIdOptional.isPresent()) {
            List<Feature> features = FeatureDao.INSTANCE.selectAll(caseIdOptional.get());
            features.stream().forEach(feature -> caseFeatureValuesByName.put(feature.getName(), feature.getValue()));
            features.stream().forEach(feature -> caseFeatureValuesById.put(feature.getDefUUID().toString(), feature.getValue()));
        }
        try {
            // A missing or empty file name throws iXconException, which none of the catch blocks
            // below handle, so it leaves the method with status unchanged.
            if (Strings.isNullOrEmpty((String) params.get("file_name"))) {
                throw new iXconException("Parameter \"file_name\" is missing in Rule module.");
            }
            // The decision file is addressed as x4db:/<userId>/<file_name>; a malformed result
            // lands in the catch below with status -1.
            URL url = new URL("x4db:/" + engineCTX.getUserId() + "/" +
                params.get("file_name"));
            DmnEvaluation dmnEvaluation = new DmnEvaluation(url, "id-1");
            Document output = DOM4jUtils.createDocumentWithRootElement(ROOT_ELEMENT_NAME);
            // The parameters the model declares as required are resolved on top of the broad
            // context built from every known source.
            List<EvaluationResult> results = dmnEvaluation.evaluateDecision(
                createEvaluationContext(dmnEvaluation.getRequiredEvaluationParameters())
            );
            // With no results the prepared output document is dropped and the input passes through
            // with status 0.
            if (results.isEmpty()) {
                status = 0;
                result = input;
                return;
            }
            // Results are handled in order, and their side effects on variables, case state and
            // features happen whether or not any OUTPUT item exists.
            results.forEach(result -> handleEvaluationResult(result, output));
            // The XML output replaces the input only if at least one item is an OUTPUT; otherwise
            // the input passes through although status is 1.
            boolean hasResultInOutput = results.stream()
                .flatMap(evaluationResult -> evaluationResult.items.stream())
                .anyMatch(item -> item.getType() == EvaluationResultItem.Type.OUTPUT);
            if(hasResultInOutput) {
                result = X4DocumentFactory.createX4Document(output);
            } else {
                result = input;
            }
            status = 1;
        } catch (MalformedURLException | CaseNotFoundException | DmnModelNotFoundException e) {
            status = -1;
            result = X4DocumentFactory.createX4Document(e);
        } catch (RuleEvaluationException e) {
            status = -1;
            result = X4DocumentFactory.createX4Document(
                e.getMessages().stream()
                    .map(message -> message.getSeverity() + ": " + message.getMessage())
                    .collect(Collectors.joining("\n")),
                StandardCharsets.UTF_8.name(),
                "text/plain"
            );
        }
    }

    @Override
    public void cleanUp() {
        // Only the placeholder map is cleared; the two feature maps are not cleared here, so
        // entries from an earlier run on this instance stay until put overwrites them.
        customPlaceholders.clear();
    }

    /**
     * Required parameters are put after the broad entries, under their own names, so an unresolved
     * parameter is still present with a null value.
     */
    private Map<String, Object> createEvaluationContext(final List<EvaluationParameter> parameters) {
        final Map<String, Object> evaluationContext = addAllPossibleEntries();
        parameters.forEach(parameter -> evaluationContext.put(
            parameter.getName(),
            getEvaluationParameterValueFromContext(parameter)
        ));
        return evaluationContext;
    }

    /**
     * The type string selects the Java type: "Integer" with "42" gives Integer 42, and an
     * unparseable number throws NumberFormatException; unknown types keep the raw string.
     */
    private Object getPlaceholderTypedValue(final PlaceholderStorage.Placeholder placeholder) {
        switch (placeholder.getType()) {
        case "Integer":
            return Integer.parseInt(placeholder.getValue());
        case "Decimal":
            return Double.parseDouble(placeholder.getValue());
        case "Boolean":
            return Boolean.parseBoolean(placeholder.getValue());
        default:
            return placeholder.getValue();
        }
    }

    /**
     * Keys take the form "p:PARAM_<group>_<key>", so group "mail" with key "host" gives
     * "p:PARAM_mail_host"; storage failures are rethrown unchecked.
     */
    private Map<String, Object> createPlaceholderEvaluationParameters() {
        final Map<String, Object> result = new HashMap<>();
        try {
            PlaceholderStorageFactory.get().getAll().forEach((group, placeholderSet) -> {
                final String identifier = "p:PARAM_" + group + "_";
                placeholderSet.forEach(placeholder -> result.put(
                    identifier + placeholder.getKey(),
                    getPlaceholderTypedValue(placeholder)
                ));
            });
            return result;
        } catch (final PlaceholderStorage.PlaceholderStorageException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each source uses its own prefix (f:, p:, c:state, v:), so the puts cannot overwrite one
     * another's keys.
     */
    private Map<String, Object> addAllPossibleEntries() {
        final Map<String, Object> evaluationContext = new HashMap<>();
        caseFeatureValuesByName.forEach(
            (key, value) -> evaluationContext.put("f:" + key, convertToKnownDataType(value))
        );
        evaluationContext.putAll(createPlaceholderEvaluationParameters());
        addCaseState(evaluationContext);
        addVariables(evaluationContext);
        return evaluationContext;
    }

    /**
     * c:state is added only when the case management context carries a state.
     */
    private void addCaseState(final Map<String, Object> evaluationContext) {
        Optional<String> caseState = CaseManagementContext.INSTANCE.getCaseState();
        if (caseState.isPresent()) {
            evaluationContext.put("c:state", caseState.get());
        }
    }

    /**
     * Only process variables held as X4Document contribute, as "v:<name>" with the document text
     * converted by convertToKnownDataType.
     */
    private void addVariables(final Map<String, Object> evaluationContext) {
        for (final Entry<String, Object> entry : engineCTX.getProcessCTXParams().entrySet()) {
            final String variable = getVariable(entry.getKey());
            if (variable != null) {
                evaluationContext.put("v:" + entry.getKey(), convertToKnownDataType(variable));
            }
        }
    }

    /**
     * "TRUE" or "false" in any case becomes a Boolean, text NumberUtils accepts such as "42"
     * becomes a Number from createNumber, and anything else, like "abc", stays a String.
     */
    private Object convertToKnownDataType(final String value) {
        if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
            if (NumberUtils.isCreatable(value)) {
                return NumberUtils.createNumber(value);
            }
            return value;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * The parameter type chooses the source of the raw string, which is then converted to the
     * parameter's declared data type.
     */
    private Object getEvaluationParameterValueFromContext(final EvaluationParameter evaluationParameter) {
        final String expression = evaluationParameter.getExpression();
        final String value;
        switch (evaluationParameter.getType()) {
        case PLACEHOLDER:
            // The expression must be the full key including "PARAM_", because the map keeps the
            // prefix.
            value = customPlaceholders.get(expression);
            break;
        case VARIABLE:
            value = getVariable(expression);
            break;
        case INPUT:
            value = getFromDocument(expression);
            break;
        case CASE_STATE:
            // A CASE_STATE parameter takes the current state UUID as a string and fails with
            // CaseNotFoundException when the context has none.
            value = CaseManagementContext.INSTANCE.getCaseStateUuid().map(UUID::toString).orElseThrow(
                () -> new CaseNotFoundException(NO_CASE_FOUND)
            );
            break;
        case CASE_FEATURE:
            value = caseFeatureValuesById.get(expression);
            break;
        default:
            value = null;
            break;
        }
        return convertToEvaluationParameterType(
            value,
            evaluationParameter.getDataType()
        );
    }

    /**
     * Null passes through as null; NUMBER always yields a Double, so "7" becomes 7.0, and BOOLEAN
     * yields true only for "true" in any case, anything else false.
     */
    private Object convertToEvaluationParameterType(final String value, final BaseEvaluationItem.DataType dataType) {
        if (value != null) {
            switch (dataType) {
            case BOOLEAN:
                return Boolean.parseBoolean(value);
            case NUMBER:
                return Double.parseDouble(value);
            default:
                return value;
            }
        }
        return null;
    }

    private void handleEvaluationResult(final EvaluationResult result, final Document document) {
        // A row is added for every result, so a result without OUTPUT items still leaves an empty
        // <Result> element.
        final Element row = document.getRootElement().addElement(ROW_ELEMENT_NAME);
        result.items.forEach(item -> handleEvaluationResultItem(item, row));
    }

    private void handleEvaluationResultItem(final EvaluationResultItem item, final Element element) {
        final String value;
        // A null item value becomes "", which is what the output element, variable or feature then
        // receives.
        value = item.getValue() == null ? "" : String.valueOf(item.getValue());
        switch (item.getType()) {
        case OUTPUT:
            // The item expression is used directly as the child element name, with the value as
            // its text.
            element.addElement(item.getExpression()).setText(value);
            break;
        case VARIABLE:
            // The variable is stored as a UTF-8 text/plain document, the form getVariable reads
            // back as a string.
            engineCTX.setObject(
                item.getExpression(),
                X4DocumentFactory.createX4Document(
                    value,
                    StandardCharsets.UTF_8.name(),
                    "text/plain"
                )
            );
            break;
        case CASE_STATE:
            updateCaseState(value);
            break;
        case CASE_FEATURE:
            updateCaseFeature(item.getExpression(), value);
            break;
        default:
            break;
        }
    }

    /**
     * The value must be a case state UUID; UUID.fromString throws IllegalArgumentException on
     * other text, including "".
     */
    private void updateCaseState(final String caseStateUuid) {
        final UUID caseId = CaseManagementContext.INSTANCE.getCaseId().orElseThrow(
            () -> new CaseNotFoundException(NO_CASE_FOUND)
        );
        final Case caseObject = CaseManagementController.INSTANCE.selectCase(caseId).orElseThrow(
            () -> new CaseNotFoundException(NO_CASE_FOUND_IN_DATABASE + caseId)
        );
        final CaseState caseState = CaseStateRegistry.INSTANCE.getCaseManagementObject(
            UUID.fromString(caseStateUuid)
        ).orElseThrow(
            () -> new CaseNotFoundException(NO_CASE_FOUND)
        );
        // The case record gets the state name, the context gets the state object, and only then is
        // the case persisted.
        caseObject.setState(caseState.getName());
        CaseManagementContext.INSTANCE.setCaseState(caseState);
        CaseManagementController.INSTANCE.persist(caseObject, engineCTX);
    }

    /**
     * Returns null for a missing variable or one that is not an X4Document, which callers treat as
     * no value.
     */
    private String getVariable(final String name) {
        final Object variable = engineCTX.getObject(name);
        if (variable instanceof X4Document) {
            return ((X4Document) variable).getAsString();
        }
        return null;
    }

    /**
     * Returns the text of the first node the XPath selects in the input document, or null when
     * there is no input or no match; a bad expression or unreadable input is rethrown unchecked.
     */
    private String getFromDocument(final String xPathString) {
        if (input != null) {
            try {
                final XPath xPath = DocumentHelper.createXPath(xPathString);
                final Element found = (Element)xPath.selectSingleNode(input.getAsDocument());
                if (found == null) {
                    return null;
                }
                return found.getText();
            } catch (final InvalidXPathException | DocumentException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * Saves one feature for the current case, updating the existing record or creating a new one.
     */
    private void updateCaseFeature(final String featureName, final String value) {
        final UUID caseId = CaseManagementContext.INSTANCE.getCaseId().orElseThrow(
            () -> new CaseNotFoundException(NO_CASE_FOUND)
        );
        final Case currentCase = CaseDao.INSTANCE.select(caseId).orElseThrow(
            () -> new CaseNotFoundException(NO_CASE_FOUND_IN_DATABASE + caseId)
        );
        // The feature name is resolved against the case's own definition; an unknown name throws
        // IllegalStateException.
        final CaseFeature featureDefinition = caseDomainRegistry.getCaseFeatureByName(featureName, currentCase.getDefUUID()).orElseThrow(
            () -> new IllegalStateException(NO_FEATURE_DEFINITION + featureName)
        );
        final Optional<Feature> featureOptional = FeatureDao.INSTANCE.getFeatureByParentAndDefIds(
            caseId,
            featureDefinition.getUuid()
        );
        final Feature featureToSave = new Feature();
        // An existing feature for this definition keeps its id so persist overwrites it; otherwise
        // a fresh random id creates a new feature.
        if (featureOptional.isPresent()) {
            featureToSave.setId(featureOptional.get().getId());
        } else {
            featureToSave.setId(UUID.randomUUID());
        }
        featureToSave.setName(featureName);
        featureToSave.applyRelation(currentCase);
        featureToSave.setDefUUID(featureDefinition.getUuid());
        featureToSave.setType(featureDefinition.getDataType());
        featureToSave.setValue(value);
        FeatureDao.INSTANCE.persist(featureToSave);
    }

    private RepositoryPath getProcessPath() {
        // The last entry of the process stack is taken as the current process; for "proj/a/b.x4p"
        // the first part "proj" is passed separately and ["a", "b.x4p"] become the segments.
        final String process = engineCTX.getProcessStack().get(engineCTX.getProcessStack().size() - 1);
        final String[] processPath = process.split("/");
        final List<String> segments = Arrays.asList(processPath).subList(1, processPath.length);
        final RepositoryPath repositoryPath = new RepositoryPath(
            engineCTX.getUserId(),
            processPath[0],
            false,
            segments
        );
        // private files resolve to their parent root process, if there is one
        final Optional<RepositoryPath> parent = repositoryPath.getParentRootProcess();
        if (repositoryPath.isPrivateFile() && parent.isPresent()) {
            return parent.get();
        }
        return repositoryPath;
    }

    private void fillDefaultValuesFromProcess() {
        // Defaults are loaded only when the registry knows a UUID for this process path.
        ProcessRegistry.INSTANCE.getProcessUuid(getProcessPath()).ifPresent(this::fillUsingProcessUUID);
    }

    private void fillUsingProcessUUID(final UUID uuid) {
        // Feature definitions linked to the process, if any, supply the default values.
        caseDomainRegistry.getCaseFeaturesByProcessUUID(uuid).ifPresent(this::fillCaseFeaturesDefaultValues);
    }

    private void fillCaseFeaturesDefaultValues(final Collection<CaseFeature> features) {
        // Each default is written under both keys, so name lookups and definition-UUID lookups
        // agree until stored case values overwrite them.
        features.forEach(
            feature -> {
                caseFeatureValuesById.put(feature.getUuid().toString(), feature.getDefaultValue());
                caseFeatureValuesByName.put(feature.getName(), feature.getDefaultValue());
            }
        );
    }
}
