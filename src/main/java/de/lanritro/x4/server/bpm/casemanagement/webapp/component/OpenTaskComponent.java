/*
 * Builds the master-detail view for open tasks, shown as "Offen". It first declares the properties
 * that the forward and resubmission overlays fill in, and registers them on the component with the
 * root property first and the documents list in between. The master side is one list, fed by
 * listOpenTasks, that runs selectTask on selection and offers a "Bearbeiten" action. The detail
 * side has one tab group per human task. A single overlay holds the two forward pages and the
 * resubmission page, each created with this list's name and the _open suffix, so their property
 * names must match the ones declared here.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.component;

import de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementUtil;
import de.lanritro.x4.server.bpm.casemanagement.webapp.component.overlay.ForwardComponentPage1;
import de.lanritro.x4.server.bpm.casemanagement.webapp.component.overlay.ForwardComponentPage2;
import de.lanritro.x4.server.bpm.casemanagement.webapp.component.overlay.ResubmissionComponent;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.webapp.beans.Component;
import de.lanritro.x4.server.shared.webapp.beans.ComponentAction;
import de.lanritro.x4.server.shared.webapp.beans.ComponentComposition;
import de.lanritro.x4.server.shared.webapp.beans.CustomAction;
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

public class OpenTaskComponent {

  private TaskManagementUtil util = new TaskManagementUtil();
  
  public MasterDetailComponent createComponent(final boolean isDefault, final List<HumanTask> humanTasks, final Property root,
      final Map<String, PropertyType> featureTypes) {
    final MasterDetailComponent openTasksComponent = new MasterDetailComponent();
    openTasksComponent.setDefaultComponent(isDefault);
    openTasksComponent.setPath("open");
    openTasksComponent.setName("open");
    openTasksComponent.setDisplayName("Offen");
    openTasksComponent.setIconUrl("icon:inbox");
    
    
    
    
    // default properties for the forward component
    final Property forwardingType = new Property();
    // forwardingAssignmentType, forwardingAssignmentList, forwardingAssignment,
    // forwardingDeadlineEnabled, forwardingDeadline and forwardingComment form the state of the
    // forward dialog. The resubmission view declares the same set under the same names.
    forwardingType.setType(PropertyType.String);
    forwardingType.setName("forwardingAssignmentType");
    // The assignment list is a List property, and each entry carries one nested String named
    // forwardingAssignmentListName.
    final Property assignments = new Property();
    assignments.setType(PropertyType.List);
    assignments.setName("forwardingAssignmentList");
    final Property assignmentName = new Property();
    assignmentName.setName("forwardingAssignmentListName");
    assignmentName.setType(PropertyType.String);
    assignments.getNested()
      .add(assignmentName);
    final Property assignment = new Property();
    assignment.setName("forwardingAssignment");
    assignment.setType(PropertyType.String);
    final Property deadlineEnabled = new Property();
    // This is the only forwarding property given a display name ("Fälligkeitsdatum"); it is the
    // Boolean that enables the deadline, while the DateTime value below has none.
    deadlineEnabled.setType(PropertyType.Boolean);
    deadlineEnabled.setName("forwardingDeadlineEnabled");
    deadlineEnabled.setDisplayName("Fälligkeitsdatum");
    final Property deadline = new Property();
    deadline.setType(PropertyType.DateTime);
    deadline.setName("forwardingDeadline");
    final Property forwardComment = new Property();
    forwardComment.setType(PropertyType.String);
    forwardComment.setName("forwardingComment");
    
    // properties for resubmission
    final Property resubmissionDate = new Property();
    // resubmissionDate and resubmissionComment hold the input for the resubmission overlay page.
    resubmissionDate.setType(PropertyType.DateTime);
    resubmissionDate.setName("resubmissionDate");
    final Property resubmissionComment = new Property();
    resubmissionComment.setType(PropertyType.String);
    resubmissionComment.setName("resubmissionComment");
    
    // add the root property
    openTasksComponent.getProperties()
      .add(root);
    
    // default properties for the forward component
    openTasksComponent.getProperties()
      .add(forwardingType);
    // The properties are added in a fixed order: root, the six forwarding properties, the
    // documents list, then the two resubmission properties.
    openTasksComponent.getProperties()
      .add(assignments);
    openTasksComponent.getProperties()
      .add(assignment);
    openTasksComponent.getProperties()
      .add(deadlineEnabled);
    openTasksComponent.getProperties()
      .add(deadline);
    openTasksComponent.getProperties()
      .add(forwardComment);
    
    // properties for the documents list
    openTasksComponent.getProperties()
      .add(util.getDocumentsListProperty());
    
    // properties for resubmission
    openTasksComponent.getProperties()
      .add(resubmissionDate);
    openTasksComponent.getProperties()
      .add(resubmissionComment);
    
    final ListComponent taskList = new ListComponent();
    final List<ComponentAction> actions = new ArrayList<>();
    taskList.setActions(actions);
    taskList.setName("openMaster");
    taskList.setProcess("java:listOpenTasks");
    taskList.setPath("openMaster");
    taskList.setTitle("Offen");
    // Row colours come from each data object's rowColor field.
    taskList.setRowBackground(util.createBinding("dataObject", "rowColor"));
    final SelectAction selectAction = new SelectAction();
    selectAction.setProcess("java:selectTask");
    actions.add(selectAction);
    // A second list action beside select. It is enabled only when a row is selected and runs the
    // processTask process.
    final CustomAction moveToInProgress = new CustomAction();
    moveToInProgress.setDisplayName("Bearbeiten");
    moveToInProgress.setSelectionNeeded(true);
    moveToInProgress.setIconUrl("icon:edit");
    moveToInProgress.setProcess("java:processTask");
    actions.add(moveToInProgress);
    // Uses the default column set, the same one the in-progress list uses.
    util.setListValueColumns(taskList);
    final List<Component> master = new ArrayList<>();
    master.add(taskList);
    openTasksComponent.setMaster(new ComponentComposition());
    openTasksComponent.getMaster()
      .setComponents(master);
    
    // create all of the detail components
    final List<TabGroup> detail = new ArrayList<>();
    for (final HumanTask humanTask : humanTasks) {
      // One tab group per task, with the _open suffix and the flag true.
      detail.add(util.getHumanTaskDetail(humanTask, featureTypes, "_open", true));
    }
    openTasksComponent.setDetail(new ComponentComposition());
    openTasksComponent.getDetail()
      .setTabs(detail);
    
    // create all of the overlay components
    final List<Component> overlays = new ArrayList<>();
    // Each overlay page gets the list's name (openMaster) and the _open suffix. Renaming the list
    // therefore changes what the pages are built against, with no other edit needed here.
    overlays.add(new ForwardComponentPage1().createComponent(taskList.getName(), "_open"));
    overlays.add(new ForwardComponentPage2().createComponent(taskList.getName(), "_open"));
    overlays.add(new ResubmissionComponent().createComponent(taskList.getName(), "_open"));
    // Creates a fresh overlay list holding exactly one Overlay, which then receives all three
    // pages. The Overlay must be added before get(0) is called, or the call would fail on an empty
    // list.
    openTasksComponent.setOverlay(new ArrayList<>());
    openTasksComponent.getOverlay()
      .add(new Overlay());
    openTasksComponent.getOverlay()
      .get(0)
      .setComponents(overlays);

    return openTasksComponent;
  }

}
