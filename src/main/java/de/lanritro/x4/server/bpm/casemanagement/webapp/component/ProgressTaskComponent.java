/*
 * Builds the master-detail view for tasks in progress, shown as "In Bearbeitung". It registers the
 * root property, two properties for creating a new document, and the documents list. The master
 * side is one list, fed by listInProgressTasks, that supports selection and an "Abbrechen" action.
 * The detail side has one tab group per human task, and a single overlay holds the new-document
 * dialog. Unlike the open and resubmission views, it declares no forwarding or resubmission
 * properties.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.component;

import de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementUtil;
import de.lanritro.x4.server.bpm.casemanagement.webapp.component.overlay.DocumentComponent;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.webapp.beans.Component;
import de.lanritro.x4.server.shared.webapp.beans.ComponentAction;
import de.lanritro.x4.server.shared.webapp.beans.ComponentComposition;
import de.lanritro.x4.server.shared.webapp.beans.CustomAction;
import de.lanritro.x4.server.shared.webapp.beans.DetailComponent;
import de.lanritro.x4.server.shared.webapp.beans.ListComponent;
import de.lanritro.x4.server.shared.webapp.beans.MasterDetailComponent;
import de.lanritro.x4.server.shared.webapp.beans.Overlay;
import de.lanritro.x4.server.shared.webapp.beans.Property;
import de.lanritro.x4.server.shared.webapp.beans.PropertyType;
import de.lanritro.x4.server.shared.webapp.beans.SelectAction;
import de.lanritro.x4.server.shared.webapp.beans.TabGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProgressTaskComponent {

  private TaskManagementUtil util = new TaskManagementUtil();
  
  public MasterDetailComponent createComponent(final boolean isDefault, final List<HumanTask> humanTasks,
      final Property root, final Map<String, PropertyType> featureTypes) {
    final MasterDetailComponent inProgressTasksComponent = new MasterDetailComponent();
    inProgressTasksComponent.setDefaultComponent(isDefault);
    inProgressTasksComponent.setPath("inProgress");
    inProgressTasksComponent.setName("inProgress");
    inProgressTasksComponent.setDisplayName("In Bearbeitung");
    inProgressTasksComponent.setIconUrl("icon:edit");
    
    // properties for the new document
    final Property newDocumentTitle = new Property();
    // The title entered for a new document, labelled "Titel".
    newDocumentTitle.setType(PropertyType.String);
    newDocumentTitle.setName("newDocumentTitle");
    newDocumentTitle.setDisplayName("Titel");
    final Property redirect = new Property();
    // newDocumentComponentRedirect is a String with no display name.
    redirect.setType(PropertyType.String);
    redirect.setName("newDocumentComponentRedirect");
    
    // root properties
    inProgressTasksComponent.getProperties()
      .add(root);
    
    // props for the new document user task
    inProgressTasksComponent.getProperties()
      .add(newDocumentTitle);
    inProgressTasksComponent.getProperties()
      .add(redirect);
    
    // properties for the documents list
    inProgressTasksComponent.getProperties()
      .add(util.getDocumentsListProperty());
    
    final ListComponent taskList = new ListComponent();
    final List<ComponentAction> actions = new ArrayList<>();
    taskList.setActions(actions);
    taskList.setName("listMaster");
    taskList.setProcess("java:listInProgressTasks");
    taskList.setPath("listMaster");
    taskList.setTitle("In Bearbeitung");
    taskList.setRowBackground(util.createBinding("dataObject", "rowColor"));
    final SelectAction selectAction = new SelectAction();
    selectAction.setProcess("java:selectTask");
    actions.add(selectAction);
    // The cancel action is enabled only for a selected row and runs the openTask process.
    final CustomAction cancel = new CustomAction();
    cancel.setDisplayName("Abbrechen");
    cancel.setSelectionNeeded(true);
    cancel.setIconUrl("icon:backspace");
    cancel.setProcess("java:openTask");
    // Inserted at index 0, so cancel comes before the select action in the action list, whereas
    // other lists append their extra action after select.
    taskList.getActions()
      .add(0, cancel);
    // Default column set, shared with the open list.
    util.setListValueColumns(taskList);
    final List<Component> master = new ArrayList<>();
    master.add(taskList);
    inProgressTasksComponent.setMaster(new ComponentComposition());
    inProgressTasksComponent.getMaster()
      .setComponents(master);
    
    // create all of the detail components
    final List<TabGroup> detail = new ArrayList<>();
    // Built with the _inprocess suffix and the flag false, the only view that passes false here.
    for (final HumanTask humanTask : humanTasks) {
      detail.add(util.getHumanTaskDetail(humanTask, featureTypes, "_inprocess", false));
    }
    inProgressTasksComponent.setDetail(new ComponentComposition());
    inProgressTasksComponent.getDetail()
      .setTabs(detail);
    
    // The new-document overlay is created without a list name or suffix, unlike the forward and
    // resubmission pages.
    final DetailComponent newDocumentOverlay = new DocumentComponent().createComponent();
    inProgressTasksComponent.setOverlay(new ArrayList<>());
    // The overlay list holds a single Overlay. Its dialog is appended to that Overlay's own
    // component list rather than assigned as a new list, as the open and resubmission views do.
    inProgressTasksComponent.getOverlay()
      .add(new Overlay());
    inProgressTasksComponent.getOverlay()
      .get(0)
      .getComponents()
      .add(newDocumentOverlay);
    
    return inProgressTasksComponent;
  }

}
