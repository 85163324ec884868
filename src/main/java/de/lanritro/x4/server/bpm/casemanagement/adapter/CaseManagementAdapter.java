/*
 * Exposes case operations to processes: reading and writing case features, setting and listing
 * case states, and reading comments and a combined information document. Each operation resolves
 * the case through the Configuration bean's CaseId and looks it up or persists it through the
 * shared CaseManagementController. Refresh, SetState and feature writes then record the resulting
 * case and state in the shared CaseManagementContext. Valid state names come from the first state
 * file found under the configured CaseProcess path in the repository. The configured data format
 * version picks the serialisation: for features, V2 is a flat DOM-built XML form, while V1
 * features and the information document go through CaseManagementJaxbModel.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter;

import com.google.common.base.Strings;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AdapterParameterIdOverride;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.util.StringUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.casemanagement.CaseManagementController;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.CommentListWrapper;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.DataformatVersion;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.FeatureListWrapper;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.Information;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.State;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.StateListWrapper;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.v1.InformationV1;
import de.lanritro.x4.server.bpm.casemanagement.beans.Case;
import de.lanritro.x4.server.bpm.casemanagement.beans.Comment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Feature;
import de.lanritro.x4.server.bpm.casemanagement.beans.TransientUuidObject;
import de.lanritro.x4.server.bpm.casemanagement.dao.CommentDao;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseNotFoundException;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseStateRegistry;
import de.lanritro.x4.server.bpm.casemanagement.utils.CaseManagementContext;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.repository.registry.ProcessRegistry;
import de.lanritro.x4.server.repository.registry.ProcessRegistryEntry;
import de.lanritro.x4.server.shared.casemanagement.CaseData;
import de.lanritro.x4.server.shared.casemanagement.casestates.CaseState;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.PathSegments;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;
import de.lanritro.x4.server.shared.xml.XmlTools;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configuration is named here as the configuration bean; its setters take strings, so CaseId and
 * DataformatVersion are parsed inside those setters rather than by callers.
 */
@AdapterDescription(displayName = "Case Management", description = "API to access and work with X4 Cases.", category = "X4 Tools", version = "2.0.0", configurationBeanClass = CaseManagementAdapter.Configuration.class)
public class CaseManagementAdapter implements Adapter {

	private static final Logger LOGGER = LoggerFactory.getLogger(CaseManagementAdapter.class);

	/**
	 * Each adapter instance owns one Configuration, and every operation reads the case ID, process
	 * path, user and data format from it.
	 */
	private final Configuration configuration = new Configuration();
	/**
	 * These are process-wide singletons, so the case and state written into the context are
	 * visible beyond this adapter instance.
	 */
	private final CaseManagementContext context = CaseManagementContext.INSTANCE;
	private final CaseManagementController caseManagementService = CaseManagementController.INSTANCE;
	private final ProcessRegistry processRegistry = ProcessRegistry.INSTANCE;
	private final CaseStateRegistry caseStateRegistry = CaseStateRegistry.INSTANCE;
	private final XmlTools xmlTools = new XmlTools();

	@Override
	public Configuration getConfigurationBean() {
		return configuration;
	}

	public void cleanup() throws AdapterException {
		// Empty
	}

	/**
	 * Not an adapter operation. It reloads the configured case and stores it and its state in the
	 * context, failing if the ID is unset or unknown.
	 */
	public State doRefresh() {
		final Case currentCase = configuration.getCaseId().flatMap(caseManagementService::selectCase).orElseThrow(() -> new CaseNotFoundException("Case not found: Either case ID is missing or case does not exist in database."));
		context.setCaseId(currentCase);
		// The lookup throws AdapterExecutionException when the stored state name is not in the
		// current state definition, so the context is then left with the new case but the old
		// state.
		context.setCaseState(findCaseStateByName(currentCase.getState()));
		return new State(currentCase.getState());
	}

	/**
	 * Only an exact V2 setting selects the flat form; a null or V1 version falls to the JAXB V1
	 * branch. With no CaseId, an empty V1 wrapper is returned whatever the version.
	 */
	@AdapterOperation(name = "GetFeatures")
	public X4Document doGetFeatures() {
		final Optional<UUID> currentCaseId = configuration.getCaseId();
		if (currentCaseId.isPresent()) {
			final List<Feature> loadFeatures = caseManagementService.loadFeatures(currentCaseId.get());
			if (DataformatVersion.V2 == getConfigurationBean().getDataformatVersion()){
				return transformFeaturesListToSimpleFormatX4Document(loadFeatures);
			}
			return CaseManagementJaxbModel.INSTANCE.marshal(new FeatureListWrapper(loadFeatures), DataformatVersion.V1);
		}
		return CaseManagementJaxbModel.INSTANCE.marshal(new FeatureListWrapper(Collections.emptyList()), DataformatVersion.V1);
	}

	/**
	 * In V2 the root element itself is one feature, for example <Amount>42</Amount>. The input
	 * document is returned unchanged after the write.
	 */
	@AdapterOperation(name = "SetFeature")
	public X4Document doSetFeature(X4Document input) {
		try {
			Feature feature;
			if (DataformatVersion.V2 == getConfigurationBean().getDataformatVersion()) {
				feature = createFeatureFromX4Document(input);
			} else {
				feature = CaseManagementJaxbModel.INSTANCE.unmarshal(input, Feature.class, DataformatVersion.V1);
			}
			writeFeatures(Arrays.asList(feature));
			return input;
		} catch (IllegalStateException | DateTimeParseException e) {
			throw new AdapterExecutionException(e);
		}
	}

	/**
	 * V2 input is a Features root whose direct children each become one feature. All of them are
	 * written to the case in a single persist call.
	 */
	@AdapterOperation(name = "SetFeatures")
	public X4Document doSetFeatures(X4Document input) {
		try {
			final List<Feature> features = new ArrayList<>();
			if (DataformatVersion.V2 == getConfigurationBean().getDataformatVersion()) {
				features.addAll(createFeaturesFromX4Document(input));
			} else {
				features.addAll(CaseManagementJaxbModel.INSTANCE.unmarshal(input, FeatureListWrapper.class, DataformatVersion.V1).getFeatures());
			}
			writeFeatures(features);
			return input;
		} catch (IllegalStateException | DateTimeParseException e) {
			throw new AdapterExecutionException(e);
		}
	}

	@AdapterOperation(name = "GetStates")
	public StateListWrapper doGetStates(X4Document input) {
		final List<State> states = getStates();
		if (!states.isEmpty()) {
			return new StateListWrapper(states);
		}
		return new StateListWrapper(Collections.emptyList());
	}

	/**
	 * Builds a fresh Case holding only ID, definition UUID, state and URL rather than loading the
	 * stored one. Without a CaseId the ID stays unset.
	 */
	@AdapterOperation(name = "SetState")
	public State doSetState(State input) {
		final Optional<UUID> currentCaseId = configuration.getCaseId();
		Case currentCase = new Case();
		if (currentCaseId.isPresent()) {
			currentCase.setId(currentCaseId.get());
		}
		// The definition lookup runs before the state check, so a missing case definition is
		// reported before an invalid state name.
		refineCaseWithCaseDefinitionUuid(currentCase);
		final CaseState caseState = findCaseStateByName(input.getValue());
		currentCase.setState(caseState.getName());
		currentCase.setBpmX4dbUrl(buildBpmX4dbUrl());
		caseManagementService.persist(currentCase, ProcessContext.getEngineContext());
		// The context is updated only after persist returns, so a failing persist leaves it
		// unchanged.
		context.setCaseId(currentCase);
		context.setCaseState(caseState);
		return input;
	}

	/**
	 * Returns the case's own comments first, then the comments stored under the ID of each task
	 * loaded for the case, in task order.
	 */
	@AdapterOperation(name = "GetComments")
	public CommentListWrapper doGetComments(X4Document input) {
		final Optional<UUID> currentCaseId = configuration.getCaseId();
		if (currentCaseId.isPresent()) {
			final List<Comment> comments = new ArrayList<>();
			comments.addAll(caseManagementService.loadComments(currentCaseId.get()));
			comments.addAll(caseManagementService.loadTasks(currentCaseId.get()).stream().map(TransientUuidObject::getId).map(CommentDao.INSTANCE::selectAll).flatMap(Collection::stream).collect(Collectors.toList()));
			return new CommentListWrapper(comments);
		}
		return new CommentListWrapper(Collections.emptyList());
	}

	@AdapterOperation(name = "GetInformation")
	public X4Document doGetInformation() {
		// An unset CaseId and an unknown case both lead to the empty fallback below.
		final Optional<Case> searchCaseById = configuration.getCaseId().flatMap(caseManagementService::selectCase);
		if (searchCaseById.isPresent()) {
			if (DataformatVersion.V2 == getConfigurationBean().getDataformatVersion()) {
				return CaseManagementJaxbModel.INSTANCE.marshal(getInformation(searchCaseById.get()), DataformatVersion.V2);
			}
			return CaseManagementJaxbModel.INSTANCE.marshal(legacyV1GetInformation(searchCaseById.get()), DataformatVersion.V1);
		}
		// The empty fallback is always marshalled as V2, even when V1 is configured.
		return CaseManagementJaxbModel.INSTANCE.marshal(new Information(), DataformatVersion.V2);
	}

	/**
	 * Fills comments and features onto the passed Case before copying it into the V2 information
	 * bean.
	 */
	private Information getInformation(final Case currentCase) {
		loadCommentsAndFeatures(currentCase);
		final Information information = new Information();
		information.setCaseObjectFromLegacyFormat(currentCase);
		information.setStates(new StateListWrapper(getStates()));
		return information;
	}

	/**
	 * Same as getInformation but hands the Case to the V1 bean as it is, for the legacy layout.
	 */
	private InformationV1 legacyV1GetInformation(final Case currentCase) {
		loadCommentsAndFeatures(currentCase);
		final InformationV1 information = new InformationV1();
		information.setCaseObject(currentCase);
		information.setStates(new StateListWrapper(getStates()));
		return information;
	}

	private void loadCommentsAndFeatures(final Case currentCase) {
		currentCase.setComments(caseManagementService.loadComments(currentCase.getId()));
		currentCase.setFeatures(caseManagementService.loadFeatures(currentCase.getId()));
	}

	/**
	 * With a CaseId, the stored case is loaded and its features replaced. Without one, a new case
	 * is built with the first defined state as its initial state.
	 */
	private void writeFeatures(List<Feature> features) {
		final Optional<UUID> currentCaseId = configuration.getCaseId();
		Case currentCase = new Case();
		currentCase.setBpmX4dbUrl(buildBpmX4dbUrl());
		if (currentCaseId.isPresent()) {
			// The loaded case replaces the new instance, so the URL set above is kept only for a
			// newly created case.
			currentCase = caseManagementService.selectCase(currentCaseId.get()).orElseThrow(() -> new IllegalStateException("No state found"));
		} else {
			// The default state is the first entry the registry returns for the state file. An
			// empty definition aborts with IllegalStateException, which the operations convert.
			final CaseState defaultCaseState = findCaseStateDefinition().stream().findFirst().orElseThrow(() -> new IllegalStateException("No default case state found to create a new case instance."));
			refineCaseWithCaseDefinitionUuid(currentCase);
			currentCase.setState(defaultCaseState.getName());
			context.setCaseState(defaultCaseState);
		}
		currentCase.setFeatures(features);
		caseManagementService.persist(currentCase, ProcessContext.getEngineContext());
		context.setCaseId(currentCase);
	}

	/**
	 * Walks the repository project for the case process path and takes the first file of type
	 * state. An empty collection is returned when there is no such file or the registry has no
	 * object for it.
	 */
	private Collection<CaseState> findCaseStateDefinition() {
		RepositoryPath caseProcessRepositoryPath = getCaseProcessRepositoryPath();
		return RepositoryRegistry
				.getInstance()
				.getRepository(caseProcessRepositoryPath.getRepository())
				.getProjectExplorer(caseProcessRepositoryPath.getProject())
				.getProject()
				.getAllFilesAndEmptyDirectories(caseProcessRepositoryPath)
				.stream()
				.filter(e -> e.getFileType() == FileType.state)
				.findFirst()
				.flatMap(caseStateRegistry::getCaseManagementObject)
				.orElse(Collections.emptyList());
	}

	/**
	 * Matches names exactly and case-sensitively. If no state matches, it throws
	 * AdapterExecutionException naming the requested state.
	 */
	private CaseState findCaseStateByName(final String caseStateName) {
		return findCaseStateDefinition()
				.stream()
				.filter(e -> e.getName().equals(caseStateName))
				.findFirst().orElseThrow(() -> new AdapterExecutionException("Invalid case state: " + caseStateName));
	}

	private List<State> getStates() {
		return findCaseStateDefinition().stream().map(CaseData::getName).map(State::new).collect(Collectors.toList());
	}

	/**
	 * The first segment of CaseProcess goes into the path separately from the remaining segments,
	 * for example X4Experience versus BPM/.../InvoiceReceipt.bpm. The path is lifted to its parent
	 * root process when one exists.
	 */
	private RepositoryPath getCaseProcessRepositoryPath() {
		List<String> pathSegments = PathSegments.toPathSegments(configuration.getCaseProcess());
		final RepositoryPath repositoryPath = new RepositoryPath(configuration.getCaseUserId(), pathSegments.get(0), false, pathSegments.subList(1, pathSegments.size()));
		return repositoryPath.getParentRootProcess().orElse(repositoryPath);
	}

	/**
	 * Sets the case's definition UUID from the process registry entry for the case process path.
	 * It throws when no entry is registered.
	 */
	private void refineCaseWithCaseDefinitionUuid(Case caseInstance) {
		caseInstance.setDefUUID(processRegistry.getProcessRegistryEntry(getCaseProcessRepositoryPath()).map(ProcessRegistryEntry::getProcessUuid).orElseThrow(() -> new AdapterExecutionException("No case definition found for this instance.")));
	}

	/**
	 * Emits <Features> with one child element per feature, named after the feature and holding its
	 * value as text. For example, Amount=42 yields <Features><Amount>42</Amount></Features>.
	 */
	private X4Document transformFeaturesListToSimpleFormatX4Document(final List<Feature> loadFeatures) {
		try {
			final DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
			final Document document = documentBuilder.newDocument();
			final Element root = document.createElement("Features");
			document.appendChild(root);
			for (final Feature feature : loadFeatures) {
				// A DOM createElement call rejects names that are not valid XML names with a
				// DOMException, so feature names must be usable as element names.
				final Element featureElement = document.createElement(feature.getName());
				featureElement.appendChild(document.createTextNode(feature.getValue()));
				root.appendChild(featureElement);
			}
			final ByteArrayInputStream byteInputStream = new ByteArrayInputStream(xmlTools.asBytes(document));
			// The flat form is labelled text/xml, whereas JAXB output from CaseManagementJaxbModel
			// is labelled application/xml.
			return X4DocumentFactory.createX4Document(byteInputStream, StandardCharsets.UTF_8.toString(), "text/xml");
		} catch (ParserConfigurationException e) {
			throw new AdapterExecutionException(e);
		}
	}

	private Feature createFeatureFromX4Document(X4Document input) {
		final Document document = xmlTools.readFrom(input.getAsInputStream());
		final Element element = document.getDocumentElement();
		return createFeatureFromNode(element);
	}

	private List<Feature> createFeaturesFromX4Document(X4Document input) {
		final List<Feature> features = new ArrayList<>();
		Document document = xmlTools.readFrom(input.getAsInputStream());
		// The XPath keeps only direct children of a Features root. Any other root element yields
		// an empty list, and nothing is written beyond an empty feature list.
		final List<Node> featureNodes = xmlTools.convertToListNodes(xmlTools.selectNodes("/Features/*", document));
		for (final Node node : featureNodes) {
			features.add(createFeatureFromNode(node));
		}
		return features;
	}

	/**
	 * The name comes from the node's local name and the value from its full text content, which
	 * joins the text of any nested elements.
	 */
	private Feature createFeatureFromNode(final Node element) {
		final Feature feature = new Feature();
		feature.setName(element.getLocalName());
		feature.setValue(element.getTextContent());
		return feature;
	}

	/**
	 * For user u1 and process P/a.bpm, this yields x4db:/u1/P/a.bpm.
	 */
	private String buildBpmX4dbUrl() {
		return "x4db:/".concat(getConfigurationBean().getCaseUserId()).concat("/").concat(getConfigurationBean().getCaseProcess());
	}

	/**
	 * Holds the adapter parameters. The defaults are placeholders such as %CASE_ID%; setCaseId
	 * ignores that placeholder when it arrives unreplaced.
	 */
	public class Configuration {

		@AdapterParameterIdOverride("CaseId")
		@AdapterParameter(displayName = "CaseId", defaultValue = "%CASE_ID%", description = "The UUID of the case (e.g.: 2e558787-0579-4897-9f51-98c1d1d9f332).", dataType = AdapterParameterDataType.STRING)
		private UUID caseId;

		@AdapterParameterIdOverride("CaseProcess")
		@AdapterParameter(displayName = "CaseProcess", defaultValue = "%START_PROCESS%", description = "The full path to the corresponding case (e.g.: X4Experience/BPM/1-Examples/InvoiceReceipt/BPM/InvoiceReceipt.bpm).", dataType = AdapterParameterDataType.STRING)
		private String caseProcess;

		@AdapterParameterIdOverride("CaseUserId")
		@AdapterParameter(displayName = "CaseUserId", defaultValue = "%USER_ID%", description = "The user ID of the owner of the case.", dataType = AdapterParameterDataType.STRING)
		private String caseUserId;

		@AdapterParameter(description = "Set the data format verion.", defaultValue = "V2", displayName = "Data Format Version", optional = true, dataType = AdapterParameterDataType.ARRAY)
		@AllowedPropertiesValue(
				{
						@AllowedPropertyValue(displayName = "1.0", value = "V1"),
						@AllowedPropertyValue(displayName = "2.0", value = "V2"),
				})
		private DataformatVersion dataformatVersion;

		public Optional<UUID> getCaseId() {
			return Optional.ofNullable(caseId);
		}

		/**
		 * Blank input or the literal placeholder leaves the previous value, null at first, so
		 * getCaseId stays empty. Malformed text makes UUID.fromString throw
		 * IllegalArgumentException.
		 */
		public void setCaseId(String caseId) {
			if (StringUtils.isNotEmptyTrim(caseId) && !"%CASE_ID%".equals(caseId)) {
				this.caseId = UUID.fromString(caseId);
			}
		}

		public String getCaseUserId() {
			return caseUserId;
		}

		public void setCaseUserId(String caseUserId) {
			this.caseUserId = caseUserId;
		}

		public String getCaseProcess() {
			return caseProcess;
		}

		public void setCaseProcess(String caseProcess) {
			this.caseProcess = caseProcess;
		}

		public DataformatVersion getDataformatVersion() {
			return dataformatVersion;
		}

		/**
		 * A null or empty string selects V1. An unknown name such as "V3" is logged and falls back
		 * to V2. Matching is exact, so lower-case "v2" also falls back.
		 */
		public void setDataformatVersion(final String dataformatVersion) {
			if (Strings.isNullOrEmpty(dataformatVersion)) {
				this.dataformatVersion = DataformatVersion.V1;
			} else {
				try {
					this.dataformatVersion = DataformatVersion.valueOf(dataformatVersion);
				} catch (final IllegalArgumentException e) {
					LOGGER.error("Invalid data format version: {}. It will be set to version 2.0.", dataformatVersion);
					this.dataformatVersion = DataformatVersion.V2;
				}
			}
		}

	}

}
