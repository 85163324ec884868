/*
 * Builds the web-app screen descriptions for human tasks. It produces list columns bound to
 * "#dataObject.…" paths, the property tree those paths resolve against, and per-task tab groups
 * holding detail forms, a comment list, a document list and task actions. getFeatureTypes flattens
 * case categories into a map from feature UUID string to PropertyType. That map is passed to
 * getRootProperty and getHumanTaskDetail, so feature fields get matching property types and input
 * controls. Both builders follow the same refId path (category, then nested groups, then feature),
 * so form bindings line up with the merged property tree. Building in-progress actions also
 * registers backend executions as a side effect.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ObjectArrays;

import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.CustomCaseStateActionBackendExecution;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseBusinessData;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseCategory;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeature;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseGroup;
import de.lanritro.x4.server.shared.casemanagement.humantask.Action;
import de.lanritro.x4.server.shared.casemanagement.humantask.BusinessData;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskBusinessData;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskCategory;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskFeature;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskGroup;
import de.lanritro.x4.server.shared.webapp.beans.Component;
import de.lanritro.x4.server.shared.webapp.beans.ComponentAction;
import de.lanritro.x4.server.shared.webapp.beans.CustomAction;
import de.lanritro.x4.server.shared.webapp.beans.DeleteAction;
import de.lanritro.x4.server.shared.webapp.beans.DetailComponent;
import de.lanritro.x4.server.shared.webapp.beans.DownloadAction;
import de.lanritro.x4.server.shared.webapp.beans.ListComponent;
import de.lanritro.x4.server.shared.webapp.beans.ListValueColumn;
import de.lanritro.x4.server.shared.webapp.beans.MobileListPosition;
import de.lanritro.x4.server.shared.webapp.beans.Property;
import de.lanritro.x4.server.shared.webapp.beans.PropertyType;
import de.lanritro.x4.server.shared.webapp.beans.SaveAction;
import de.lanritro.x4.server.shared.webapp.beans.TabGroup;
import de.lanritro.x4.server.shared.webapp.beans.UploadAction;
import de.lanritro.x4.server.shared.webapp.beans.forms.Align;
import de.lanritro.x4.server.shared.webapp.beans.forms.Checkbox;
import de.lanritro.x4.server.shared.webapp.beans.forms.Header;
import de.lanritro.x4.server.shared.webapp.beans.forms.Label;
import de.lanritro.x4.server.shared.webapp.beans.forms.ListControl;
import de.lanritro.x4.server.shared.webapp.beans.forms.TextBox;
import de.lanritro.x4.server.shared.webapp.beans.forms.TextOverflow;
import de.lanritro.x4.server.shared.webapp.beans.forms.TitleLevel;
import de.lanritro.x4.server.shared.webapp.beans.forms.UiElement;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.box.BoxLayout;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.flow.FlowLayout;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.grid.ColumnDefinition;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.grid.GridLayout;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.responsive.Cell;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.responsive.ResponsiveLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Has no fields. Every method builds new beans or appends to the components passed in, so callers
 * decide how results are combined.
 */
public class TaskManagementUtil {

	/**
	 * Appends six columns rather than replacing existing ones, so calling it twice on the same
	 * list duplicates them. Column order is key, task, deadlineDisplay, assignmentTypeName,
	 * sender, date. Each binding names a property that getRootProperty defines under "dataObject".
	 * Only four columns get a mobile corner position; assignmentTypeName and date have none.
	 */
	public void setListValueColumns(ListComponent taskList) {
		ListValueColumn key = new ListValueColumn();
		key.setValue("#dataObject.key");
		key.setMobilePosition(MobileListPosition.topLeft);
		ListValueColumn task = new ListValueColumn();
		task.setValue("#dataObject.task");
		task.setMobilePosition(MobileListPosition.topRight);
		ListValueColumn deadlineDisplay = new ListValueColumn();
		deadlineDisplay.setValue("#dataObject.deadlineDisplay");
		deadlineDisplay.setMobilePosition(MobileListPosition.bottomRight);
		ListValueColumn assignmentTypeName = new ListValueColumn();
		assignmentTypeName.setValue("#dataObject.assignmentTypeName");
		ListValueColumn sender = new ListValueColumn();
		sender.setValue("#dataObject.sender");
		sender.setMobilePosition(MobileListPosition.bottomLeft);
		ListValueColumn date = new ListValueColumn();
		date.setValue("#dataObject.date");
		taskList.getColumns().add(key);
		taskList.getColumns().add(task);
		taskList.getColumns().add(deadlineDisplay);
		taskList.getColumns().add(assignmentTypeName);
		taskList.getColumns().add(sender);
		taskList.getColumns().add(date);
	}

	/**
	 * Completed-task list: the six base columns followed by a seventh bound to the "completed"
	 * DateTime property.
	 */
	public void setListValueColumnsCompleted(ListComponent taskList) {
		setListValueColumns(taskList);
		ListValueColumn completed = new ListValueColumn();
		completed.setValue("#dataObject.completed");
		taskList.getColumns().add(completed);

	}

	/**
	 * Resubmission list: the six base columns followed by a seventh bound to the "resubmission"
	 * DateTime property.
	 */
	public void setListValueColumnsResubmission(ListComponent taskList) {
		setListValueColumns(taskList);
		ListValueColumn resubmission = new ListValueColumn();
		resubmission.setValue("#dataObject.resubmission");
		taskList.getColumns().add(resubmission);

	}

	/**
	 * Builds one tab per business-data category, plus an optional documents tab. Tab names are
	 * "<task uuid><postfix>_<n>", e.g. "…_open_2" for the second category. With n categories the
	 * documents tab gets number n+1; without categories it gets number 2, after the one tab that
	 * carries the task actions.
	 */
	public TabGroup getHumanTaskDetail(HumanTask humanTask, Map<String, PropertyType> featureTypes, String postfix, boolean readonly) {
		TabGroup tabGroup = new TabGroup();
		// A null or empty task description leaves the TabGroup's own default untouched.
		if (!Strings.isNullOrEmpty(humanTask.getDescription())) {
			tabGroup.setDescription(humanTask.getDescription());
		}
		// Shared 1-based counter, so category tabs and the documents tab get consecutive numbers
		// in createComponentName.
		int tabIndex = 0;
		// Category tabs pass showSaveAction true, so each one carries a save action when the view
		// is not read-only.
		for (int i = 0; i < humanTask.getBusinessData().getCategories().size(); i++) {
			tabIndex++;
			Component c = getBusinessDataCategoryComponent(humanTask.getBusinessData().getCategories().get(i), humanTask, postfix, tabIndex,
					readonly, featureTypes, true);
			tabGroup.getComponents().add(c);
		}
		// without categories, add one tab that still carries the task actions
		if (humanTask.getBusinessData().getCategories().isEmpty()) {
			// Passes showSaveAction false, so this placeholder tab gets the task's custom actions
			// but no save action.
			Component dummyComponent = getBusinessDataCategoryComponent(new TaskCategory(), humanTask, postfix, ++tabIndex, readonly, featureTypes, false);
			tabGroup.getComponents().add(dummyComponent);
		}
		if (humanTask.isShowDocuments()) {
			// The documents tab shows a save action only when category tabs exist.
			tabGroup.getComponents().add(getDocumentsComponent(humanTask, postfix, ++tabIndex, readonly, !humanTask.getBusinessData().getCategories().isEmpty()));
		}

		if (tabGroup.getComponents().isEmpty()) {
			DetailComponent detailComponent = new DetailComponent();
			detailComponent.setName(createComponentName(humanTask, postfix, 1));
			detailComponent.setRootLayout(new FlowLayout());
			tabGroup.getComponents().add(detailComponent);
		}
		return tabGroup;
	}

	/**
	 * Builds the "dataObject" complex property. It holds one nested complex per distinct category
	 * refId across all given tasks, then a fixed set of task-level fields. An empty task list
	 * still yields those fixed fields.
	 */
	public Property getRootProperty(List<HumanTask> humanTasks, Map<String, PropertyType> featureTypes) {
		// Keyed by category refId, so tasks that share a category contribute to a single merged
		// property. Because it is a HashMap, the category properties come out in no guaranteed
		// order.
		Map<String, Property> cpMap = new HashMap<>();
		Property root = new Property();
		root.setName("dataObject");
		root.setType(PropertyType.Complex);

		for (HumanTask humanTask : humanTasks) {
			BusinessData businessData = humanTask.getBusinessData();

			for (TaskCategory category : businessData.getCategories()) {
				Property categoryProperty;
				if (!cpMap.containsKey(category.getRefId())) {
					categoryProperty = new Property();
					categoryProperty.setType(PropertyType.Complex);
					categoryProperty.setName(category.getRefId());
					categoryProperty.setNested(new ArrayList<>());
					cpMap.put(category.getRefId(), categoryProperty);
				} else {
					categoryProperty = cpMap.get(category.getRefId());
				}

				// Merges by name into the shared category property: a feature seen in several
				// tasks is added once, and groups are reused and their children merged.
				for (TaskBusinessData tbd : category.getChildren()) {
					businessDataToProperty(tbd, categoryProperty, featureTypes);
				}

			}
		}
		// Category properties come first in the nested list; the fixed task fields are appended
		// after them.
		List<Property> nested = new ArrayList<>();
		nested.addAll(cpMap.values());

		Property keyProperty = new Property();
		keyProperty.setName("key");
		keyProperty.setType(PropertyType.String);
		keyProperty.setDisplayName("Schlüssel");

		// Technical fields such as taskUUID carry no display name. The document download and
		// upload actions bind their file id to "#dataObject.taskUUID".
		Property taskID = new Property();
		taskID.setName("taskUUID");
		taskID.setType(PropertyType.String);

		Property taskProperty = new Property();
		taskProperty.setName("task");
		taskProperty.setType(PropertyType.String);
		taskProperty.setDisplayName("Aufgabe");

		Property taskDescriptionProperty = new Property();
		taskDescriptionProperty.setName("description");
		taskDescriptionProperty.setType(PropertyType.String);
		taskDescriptionProperty.setDisplayName("Kommentar");

		Property deadlineProperty = new Property();
		deadlineProperty.setName("deadlineDisplay");
		deadlineProperty.setType(PropertyType.DateTime);
		deadlineProperty.setDisplayName("Fälligkeitsdatum");

		Property assignmentProperty = new Property();
		assignmentProperty.setName("assignmentTypeName");
		assignmentProperty.setType(PropertyType.String);
		assignmentProperty.setDisplayName("Zuweisung");

		Property senderProperty = new Property();
		senderProperty.setName("sender");
		senderProperty.setType(PropertyType.String);
		senderProperty.setDisplayName("Sender");

		Property dateProperty = new Property();
		dateProperty.setName("date");
		dateProperty.setType(PropertyType.DateTime);
		dateProperty.setDisplayName("Datum");

		Property completedProperty = new Property();
		completedProperty.setName("completed");
		completedProperty.setType(PropertyType.DateTime);
		completedProperty.setDisplayName("Erledigt");

		Property humanTaskNavigation = new Property();
		humanTaskNavigation.setName("humanTaskUUID");
		humanTaskNavigation.setType(PropertyType.String);

		// Bound by the comment header and comment group visibility in the detail tabs.
		Property showComment = new Property();
		showComment.setName("showComments");
		showComment.setType(PropertyType.Boolean);

		// Each entry of this list holds "comment" and "commentDateTime", which the comment list's
		// item template reads.
		Property commentList = new Property();
		commentList.setName("commentsList");
		commentList.setType(PropertyType.List);

		Property comment = new Property();
		comment.setName("comment");
		comment.setType(PropertyType.String);

		Property commentDateTime = new Property();
		commentDateTime.setName("commentDateTime");
		commentDateTime.setType(PropertyType.DateTime);

		// Arrays.asList gives a fixed-size list, so adding further nested properties to
		// commentsList later would throw UnsupportedOperationException.
		commentList.setNested(Arrays.asList(comment, commentDateTime));

		Property rowColorProperty = new Property();
		rowColorProperty.setName("rowColor");
		rowColorProperty.setType(PropertyType.Color);


		Property resubmissionProperty = new Property();
		resubmissionProperty.setName("resubmission");
		resubmissionProperty.setType(PropertyType.DateTime);
		resubmissionProperty.setDisplayName("Wiedervorlage");

		nested.add(taskID);
		nested.add(keyProperty);
		nested.add(taskProperty);
		nested.add(taskDescriptionProperty);
		nested.add(deadlineProperty);
		nested.add(assignmentProperty);
		nested.add(senderProperty);
		nested.add(dateProperty);
		nested.add(completedProperty);
		nested.add(humanTaskNavigation);
		nested.add(showComment);
		nested.add(commentList);
		nested.add(rowColorProperty);
		nested.add(resubmissionProperty);

		root.setNested(nested);
		return root;
	}

	/**
	 * Keys are case feature UUID strings. getFeature and businessDataToProperty look types up by a
	 * task item's refId, so only refIds equal to such a UUID string get a type other than String.
	 * A UUID that occurs twice keeps the type of its last occurrence.
	 */
	public Map<String, PropertyType> getFeatureTypes(List<CaseCategory> caseCategories) {
		Map<String, PropertyType> result = new HashMap<>();
		List<CaseFeature> caseFeatures = new ArrayList<>();
		// Flattens every category depth-first through its groups, keeping only features.
		caseCategories.stream().forEach(cc -> caseFeatures.addAll(getFlatCaseFeaureList(cc)));
		for (CaseFeature feature : caseFeatures) {
			String id = feature.getUuid().toString();
			// Any data type outside the four handled cases falls through to String. A null data
			// type makes the enum switch throw NullPointerException.
			PropertyType propertyType = PropertyType.String;
			switch (feature.getDataType()) {
			case DateTime:
				propertyType = PropertyType.DateTime;
				break;
			case Boolean:
				propertyType = PropertyType.Boolean;
				break;
			case Integer:
				propertyType = PropertyType.Integer;
				break;
			case Decimal:
				propertyType = PropertyType.Decimal;
				break;
			default:
				break;
			}
			result.put(id, propertyType);
		}
		return result;
	}

	/**
	 * Prefixes "#" and joins all parts with dots. For example, createBinding("documents", "title")
	 * gives "#documents.title", and createBinding("dataObject", "taskUUID") gives
	 * "#dataObject.taskUUID". Guava's Joiner throws NullPointerException if any part is null.
	 */
	public String createBinding(String property, String... properties) {
		StringBuilder sb = new StringBuilder("#");
		Joiner.on('.').appendTo(sb, ObjectArrays.concat(property, properties));
		return sb.toString();
	}

	/**
	 * Describes one row of the document list. The six nested properties match, in name and order,
	 * the columns getDocumentsComponent binds through "#documents.<name>".
	 */
	public Property getDocumentsListProperty() {
		Property documents = new Property();
		documents.setType(PropertyType.Complex);
		documents.setName("documents");

		Property title = new Property();
		title.setType(PropertyType.String);
		title.setName("title");
		title.setDisplayName("Titel");
		documents.getNested().add(title);

		Property documentname = new Property();
		documentname.setType(PropertyType.String);
		documentname.setName("documentname");
		documentname.setDisplayName("Dateiname");
		documents.getNested().add(documentname);

		Property createdBy = new Property();
		createdBy.setType(PropertyType.String);
		createdBy.setName("createdBy");
		createdBy.setDisplayName("Ersteller");
		documents.getNested().add(createdBy);

		Property created = new Property();
		created.setType(PropertyType.DateTime);
		created.setName("created");
		created.setDisplayName("Erstellt am");
		documents.getNested().add(created);

		Property updatedBy = new Property();
		updatedBy.setType(PropertyType.String);
		updatedBy.setName("updatedBy");
		updatedBy.setDisplayName("Bearbeiter");
		documents.getNested().add(updatedBy);

		Property updated = new Property();
		updated.setType(PropertyType.DateTime);
		updated.setName("updated");
		updated.setDisplayName("Bearbeitet am");
		documents.getNested().add(updated);
		return documents;
	}

	/**
	 * Builds one detail tab. It names the tab, adds actions, places the comment block, then adds
	 * one UI element per category child bound under "#dataObject.<category refId>".
	 */
	private Component getBusinessDataCategoryComponent(TaskCategory businessDataCategory, HumanTask humanTask, String postfix, int tabIndex, boolean readonly, Map<String, PropertyType> featureTypes,
			boolean showSaveAction) {
		DetailComponent detailComponent = new DetailComponent();
		detailComponent.setDisplayName(businessDataCategory.getDisplayName());
		detailComponent.setName(createComponentName(humanTask, postfix, tabIndex));
		FlowLayout layout = new FlowLayout();
		detailComponent.setRootLayout(layout);

		// Exact string match: only the "_open" and "_resubmission" postfixes get decline, forward
		// and resubmission actions; any other postfix gets none of them.
		if (postfix.equals("_open") || postfix.equals("_resubmission")) {
			detailComponent.getActions().addAll(getOpenTaskActions(humanTask, postfix));
		}

		// Read-only views get neither the save action nor the task's custom actions; only the
		// open-task actions above can remain.
		if (!readonly) {
			detailComponent.getActions().addAll(getInProgressTaskActions(humanTask, showSaveAction));
		}


		// Header and comment group share the showComments binding, so both appear or hide together
		// per data object.
		Header commentHeader = new Header();
		commentHeader.setVisible("#dataObject.showComments");
		commentHeader.setTitleLevel(TitleLevel.subtitle);
		commentHeader.setHorizontalAlign(Align.left);
		commentHeader.setValue("Kommentar");


		BoxLayout commentGroupWrapper = new BoxLayout();
		commentGroupWrapper.setBorder(true);
		FlowLayout commentGroup = new FlowLayout();
		commentGroup.setVisible("#dataObject.showComments");

		BoxLayout commentsWrapper = new BoxLayout();
		commentsWrapper.setBorder(false);
		// Iterates "#dataObject.commentsList". The template's "#comment" and "#commentDateTime"
		// bindings resolve against each list entry.
		ListControl comments = new ListControl();
		comments.setObjectList("#dataObject.commentsList");
		comments.setElementWidth(100);

		// A single left-aligned column stacks the comment date above its text for each entry.
		GridLayout inner = new GridLayout();
		ColumnDefinition left = new ColumnDefinition();
		left.setHorizontalAlign(Align.left);
		inner.setColumnDefinitions(Arrays.asList(left));
		inner.setColumns(1);

		Label commentDateTime = new Label();
		commentDateTime.setValue("#commentDateTime");
		commentDateTime.setHorizontalAlign(Align.left);
		commentDateTime.setTextOverflow(TextOverflow.wordBreak);

		Label comment = new Label();
		comment.setValue("#comment");
		comment.setHorizontalAlign(Align.left);
		comment.setTextOverflow(TextOverflow.wordBreak);
		inner.setContent(Arrays.asList(commentDateTime,comment));

		comments.setListItemTemplate(inner);
		commentsWrapper.getContent().add(comments);
		commentGroup.getContent().add(commentsWrapper);
		commentGroupWrapper.getContent().add(commentGroup);

		// The comment block is added before the business-data fields, so it sits at the top of the
		// tab.
		layout.getContent().add(commentHeader);
		layout.getContent().add(commentGroupWrapper);


		// Example: category refId "c1" with feature "f1" binds to "#dataObject.c1.f1"; the same
		// feature inside group "g1" binds to "#dataObject.c1.g1.f1". This matches the tree
		// getRootProperty builds.
		String categoryPath = "#dataObject." + businessDataCategory.getRefId();
		for (TaskBusinessData child : businessDataCategory.getChildren()) {
			layout.getContent().add(getChildLayout(child, categoryPath, featureTypes, readonly));

		}
		return detailComponent;
	}

	private String createComponentName(HumanTask humanTask, String postfix, int tabIndex) {
		return humanTask.getUuid() + postfix + "_" + tabIndex;
	}

	/**
	 * Each action is added only when its permission flag is set, in the order decline, forward,
	 * resubmission. Decline runs a process directly. Forward and resubmission only name an overlay
	 * component built from the postfix, for example "forwardOverlay1_open" or
	 * "resubmissionOverlay_resubmission".
	 */
	private List<ComponentAction> getOpenTaskActions(HumanTask humanTask, String postfix) {
		List<ComponentAction> actions = new ArrayList<>();
		if (humanTask.isDecliningAllowed()) {
			CustomAction decline = new CustomAction();
			decline.setDisplayName("Ablehnen");
			decline.setIconUrl("icon:reply");
			decline.setProcess("java:declineTask");
			actions.add(decline);
		}
		if (humanTask.isForwardingAllowed()) {
			CustomAction forward = new CustomAction();
			forward.setDisplayName("Weiterleiten");
			forward.setComponentName("forwardOverlay1" + postfix);
			forward.setIconUrl("icon:forward");
			actions.add(forward);
		}
		if(humanTask.isResubmissionAllowed()) {
			CustomAction resubmit = new CustomAction();
			resubmit.setDisplayName("Wiedervorlage");
			resubmit.setIconUrl("icon:notifications");
			resubmit.setComponentName("resubmissionOverlay" + postfix);
			actions.add(resubmit);
		}
		return actions;
	}

	/**
	 * Puts the optional save action first, then one CustomAction per task action whose process is
	 * "java:<refId>". It runs once per tab that is not read-only. With three categories plus
	 * documents, it runs four times for the same task actions.
	 */
	private List<ComponentAction> getInProgressTaskActions(HumanTask humanTask, boolean showSaveAction) {
		List<ComponentAction> actions = new ArrayList<>();
		if (showSaveAction) {
			SaveAction save = new SaveAction();
			save.setProcess("java:saveTask");
			actions.add(save);
		}

		for (Action hta : humanTask.getActions()) {
			CustomAction custom = new CustomAction();
			custom.setDisplayName(hta.getDisplayName());
			custom.setIconUrl("icon:assignment_turned_in");
			actions.add(custom);
			// Registers a CustomCaseStateActionBackendExecution under the action's refId unless
			// isActionRegistered already reports one. The "java:<refId>" process set below names
			// that registration.
			TaskManagementBackendExecution backendExecution = new TaskManagementBackendExecution();
			if (!backendExecution.isActionRegistered(hta.getRefId())) {
				CustomCaseStateActionBackendExecution customCaseAction = new CustomCaseStateActionBackendExecution();
				// UUID.fromString throws IllegalArgumentException when the refId is not in UUID
				// form. This is only reached when the refId is not yet registered.
				customCaseAction.setCaseStateUUID(UUID.fromString(hta.getRefId()));
				backendExecution.registerExecution(hta.getRefId(), customCaseAction);
			}
			custom.setProcess("java:" + hta.getRefId());
		}

		return actions;
	}

	/**
	 * A list tab loaded through "java:listDocuments". Actions appear in this order: open-task
	 * actions, in-progress actions, download, upload, delete, new document.
	 */
	private Component getDocumentsComponent(HumanTask humanTask, String postfix, int tabIndex, boolean readOnly, boolean showSaveAction) {
		ListComponent documentsComponent = new ListComponent();
		documentsComponent.setName(createComponentName(humanTask, postfix, tabIndex));
		documentsComponent.setDisplayName("Dokumente");
		documentsComponent.setProcess("java:listDocuments");

		if (postfix.equals("_open") || postfix.equals("_resubmission")) {
			documentsComponent.getActions().addAll(getOpenTaskActions(humanTask, postfix));
		}

		if (!readOnly) {
			documentsComponent.getActions().addAll(getInProgressTaskActions(humanTask, showSaveAction));
		}

		// Download is added even in read-only views. It needs a selected row, and takes its file
		// id from the task and its file name from the selected document row.
		DownloadAction downloadDocument = new DownloadAction();
		downloadDocument.setSelectionNeeded(true);
		downloadDocument.setProcess("java:downloadDocument");
		downloadDocument.setFileId(createBinding("dataObject", "taskUUID"));
		downloadDocument.setFileName(createBinding("documents", "documentname"));
		documentsComponent.getActions().add(downloadDocument);

		// Upload and "new document" share this condition, and delete has its own flag. In
		// read-only views none of the three is added.
		if (humanTask.isAddOrEditDocumentsAllowed() && !readOnly) {
			UploadAction updateDocument = new UploadAction();
			updateDocument.setSelectionNeeded(true);
			updateDocument.setProcess("java:updateDocument");
			updateDocument.setFileId(createBinding("dataObject", "taskUUID"));
			documentsComponent.getActions().add(updateDocument);

		}
		if (humanTask.isDeleteDocumentsAllowed() && !readOnly) {
			DeleteAction deleteDocument = new DeleteAction();
			deleteDocument.setDisplayName("Dokument löschen");
			deleteDocument.setSelectionNeeded(true);
			deleteDocument.setProcess("java:deleteDocument");
			documentsComponent.getActions().add(deleteDocument);
		}

		if (humanTask.isAddOrEditDocumentsAllowed() && !readOnly) {
			CustomAction addDocument = new CustomAction();
			addDocument.setComponentName("NewDocumentTitleOverlay");
			addDocument.setProcess("java:redirectToAfterDocumentOperation");
			addDocument.setDisplayName("Neues Dokument");
			addDocument.setIconUrl("icon:note_add");
			documentsComponent.getActions().add(addDocument);
		}

		// Column order follows getDocumentsListProperty. Only title and documentname get mobile
		// positions; the others pass null for none.
		List<ListValueColumn> columns = new ArrayList<>();
		columns.add(createDocumentListValueColumn(createBinding("documents", "title"), MobileListPosition.topLeft));
		columns.add(createDocumentListValueColumn(createBinding("documents", "documentname"), MobileListPosition.topRight));
		columns.add(createDocumentListValueColumn(createBinding("documents", "createdBy"), null));
		columns.add(createDocumentListValueColumn(createBinding("documents", "created"), null));
		columns.add(createDocumentListValueColumn(createBinding("documents", "updatedBy"), null));
		columns.add(createDocumentListValueColumn(createBinding("documents", "updated"), null));

		// Appends to whatever columns the new ListComponent already holds.
		columns.forEach(e -> documentsComponent.getColumns().add(e));

		return documentsComponent;
	}

	private ListValueColumn createDocumentListValueColumn(String value, MobileListPosition position) {
		ListValueColumn column = new ListValueColumn(position);
		column.setValue(value);
		return column;
	}

	/**
	 * Anything that is neither a group nor a feature becomes an empty FlowLayout, so every child
	 * still yields exactly one element.
	 */
	private UiElement getChildLayout(TaskBusinessData businessData, String path, Map<String, PropertyType> featureTypes, boolean readOnly) {
		if (businessData instanceof TaskGroup) {
			return getGroup((TaskGroup) businessData, path, featureTypes, readOnly);
		} else if (businessData instanceof TaskFeature) {
			return getFeature((TaskFeature) businessData, path, featureTypes, readOnly);
		} else {
			return new FlowLayout();
		}

	}

	/**
	 * Renders a group as a subtitle header above a bordered box of responsive cells, one cell per
	 * child. The binding path is extended by the group's refId before recursing, so nested groups
	 * keep extending the path one level each.
	 */
	private UiElement getGroup(TaskGroup group, String path, Map<String, PropertyType> featureTypes, boolean readOnly) {
		FlowLayout layout = new FlowLayout();
		Header header = new Header();
		header.setTitleLevel(TitleLevel.subtitle);
		header.setHorizontalAlign(Align.left);
		header.setValue(group.getDisplayName());
		BoxLayout boxLayout = new BoxLayout();
		boxLayout.setBorder(true);
		ResponsiveLayout responsiveLayout = new ResponsiveLayout();
		responsiveLayout.setDefaultCellSizeDesktop(3);
		responsiveLayout.setDefaultCellSizeTablet(6);
		responsiveLayout.setDefaultCellSizeMobile(12);
		for (TaskBusinessData bd : group.getChildren()) {
			Cell cell = new Cell();
			cell.getContent().add(getChildLayout(bd, path + "." + group.getRefId(), featureTypes, readOnly));
			responsiveLayout.add(cell);
		}
		boxLayout.getContent().add(responsiveLayout);
		layout.getContent().add(header);
		layout.getContent().add(boxLayout);

		return layout;
	}

	/**
	 * Falls back to String when the refId has no entry in featureTypes. The control stays enabled
	 * ("true") only when neither the feature nor the view is read-only. For example, an editable
	 * feature in a read-only view gets "false".
	 */
	private UiElement getFeature(TaskFeature feature, String path, Map<String, PropertyType> featureTypes, boolean readOnly) {
		PropertyType type = featureTypes.containsKey(feature.getRefId()) ? featureTypes.get(feature.getRefId()) : PropertyType.String;
		String uiElementEnabled = !feature.getReadOnly() && !readOnly ? "true" : "false";
		String bindingString = path + "." + feature.getRefId();
		switch (type) {
		// DateTime maps to a datetime text box, Decimal and Integer to a number text box, and
		// Boolean to a left-aligned checkbox labelled with the feature's display name. Every other
		// type, including Complex, gets a plain text box.
		case DateTime:
			TextBox inputField = new TextBox();
			inputField.setType(TextBox.Type.datetime);
			inputField.setValue(bindingString);
			inputField.setEnabled(uiElementEnabled);
			return inputField;
		case Decimal:
		case Integer:
			TextBox inputField2 = new TextBox();
			inputField2.setType(TextBox.Type.number);
			inputField2.setValue(bindingString);
			inputField2.setEnabled(uiElementEnabled);
			return inputField2;
		case Boolean:
			Checkbox checkbox = new Checkbox();
			checkbox.setChecked(bindingString);
			checkbox.setHorizontalAlign(Align.left);
			checkbox.setDisplayName(feature.getDisplayName());
			checkbox.setEnabled(uiElementEnabled);
			return checkbox;
		default:
			TextBox inputField3 = new TextBox();
			inputField3.setValue(bindingString);
			inputField3.setEnabled(uiElementEnabled);
			return inputField3;
		}
	}

	/**
	 * Merges one business-data item into targetParent by name. A feature is added only if no
	 * property of that name exists, so the first occurrence's type and display name win. Any
	 * non-feature is treated as a complex node: it is reused when present and its children are
	 * merged recursively. For example, two tasks with group "g1" holding "f1" and "f2"
	 * respectively yield one "g1" property nesting both.
	 */
	private void businessDataToProperty(TaskBusinessData source, Property targetParent, Map<String, PropertyType> featureTypes) {
		Property nested;
		// Matches on property name, so an item whose refId is already present is merged into that
		// existing property rather than added again.
		List<Property> existing = targetParent.getNested().stream().filter(p -> p.getName().equals(source.getRefId())).collect(Collectors.toList());
		boolean parentContains = !existing.isEmpty();
		if (source instanceof TaskFeature) {
			if (!parentContains) {
				nested = new Property();
				PropertyType type = featureTypes.containsKey(source.getRefId()) ? featureTypes.get(source.getRefId()) : PropertyType.String;
				nested.setType(type);
				nested.setName(source.getRefId());
				nested.setDisplayName(source.getDisplayName());
				targetParent.getNested().add(nested);
			}
		} else {
			if (!parentContains) {
				nested = new Property();
				nested.setType(PropertyType.Complex);
				nested.setName(source.getRefId());
				nested.setDisplayName(source.getDisplayName());
				nested.setNested(new ArrayList<>());
				targetParent.getNested().add(nested);
			} else {
				nested = existing.get(0);
			}

			for (TaskBusinessData tbd : source.getChildren()) {
				businessDataToProperty(tbd, nested, featureTypes);
			}
		}

	}

	private List<CaseFeature> getFlatCaseFeaureList(CaseBusinessData caseBusinessData) {
		List<CaseFeature> features = new ArrayList<>();
		// Depth-first flattening that keeps source order. Categories and groups recurse into their
		// children, features are collected, and any other type contributes nothing.
		if (caseBusinessData instanceof CaseCategory) {
			((CaseCategory) caseBusinessData).getChildren().forEach(cd -> features.addAll(getFlatCaseFeaureList(cd)));
		} else if (caseBusinessData instanceof CaseGroup) {
			((CaseGroup) caseBusinessData).getChildren().forEach(cd -> features.addAll(getFlatCaseFeaureList(cd)));
		} else if (caseBusinessData instanceof CaseFeature) {
			features.add((CaseFeature) caseBusinessData);
		}
		return features;

	}

}
