/*
 * Builds the master-detail view for resubmitted tasks, shown as "Wiedervorlage" with a
 * notifications icon. It declares and registers the same forwarding and resubmission properties,
 * in the same order, as the open view, so both views can drive the same forward and resubmission
 * overlays. The master list is fed by listResubmissionTasks, runs selectTask on selection, and
 * offers a "Bearbeiten" action that runs processTask. It uses its own resubmission column layout.
 * Detail tabs and overlay pages are built with the _resubmission suffix and this list's name
 * (resubmissionMaster), so property names here must stay in line with what those pages bind to.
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

public class ResubmissionTaskComponent {

  private TaskManagementUtil util = new TaskManagementUtil();
  
  public MasterDetailComponent createComponent(final boolean isDefault, final List<HumanTask> humanTasks, final Property root,
      final Map<String, PropertyType> featureTypes) {
    final MasterDetailComponent resubmissionsComponent = new MasterDetailComponent();
    resubmissionsComponent.setDefaultComponent(isDefault);
    resubmissionsComponent.setPath("resubmission");
    resubmissionsComponent.setName("resubmission");
    resubmissionsComponent.setDisplayName("Wiedervorlage");
    resubmissionsComponent.setIconUrl("icon:notifications");
    
    // default properties for the forward component
    final Property forwardingType = new Property();
    // The six forwarding properties carry exactly the same names and types as in the open view; a
    // change to one must be matched in the other and in the forward overlay pages.
    forwardingType.setType(PropertyType.String);
    forwardingType.setName("forwardingAssignmentType");
    final Property assignments = new Property();
    // A List property whose entries each carry one nested String, forwardingAssignmentListName.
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
    // Only this Boolean, which enables the forwarding deadline, carries a display name.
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
    // Input for the resubmission overlay page, a DateTime and a String comment.
    resubmissionDate.setType(PropertyType.DateTime);
    resubmissionDate.setName("resubmissionDate");
    final Property resubmissionComment = new Property();
    resubmissionComment.setType(PropertyType.String);
    resubmissionComment.setName("resubmissionComment");
    
    // add the root property
    resubmissionsComponent.getProperties()
      .add(root);
    
    // default properties for the forward component
    resubmissionsComponent.getProperties()
      .add(forwardingType);
    // Registration order: root first, then the forwarding properties, the documents list, and the
    // resubmission properties last.
    resubmissionsComponent.getProperties()
      .add(assignments);
    resubmissionsComponent.getProperties()
      .add(assignment);
    resubmissionsComponent.getProperties()
      .add(deadlineEnabled);
    resubmissionsComponent.getProperties()
      .add(deadline);
    resubmissionsComponent.getProperties()
      .add(forwardComment);
    
    // properties for the documents list
    resubmissionsComponent.getProperties()
      .add(util.getDocumentsListProperty());
    
    // properties for resubmission
    resubmissionsComponent.getProperties()
      .add(resubmissionDate);
    resubmissionsComponent.getProperties()
      .add(resubmissionComment);
    
    final ListComponent taskList = new ListComponent();
    final List<ComponentAction> actions = new ArrayList<>();
    taskList.setActions(actions);
    taskList.setName("resubmissionMaster");
    taskList.setProcess("java:listResubmissionTasks");
    taskList.setPath("resubmissionMaster");
    // Rows take their background from each data object's rowColor; here the binding is set before
    // the title, with no effect on the result.
    taskList.setRowBackground(util.createBinding("dataObject", "rowColor"));
    taskList.setTitle("Wiedervorlage");
    final SelectAction selectAction = new SelectAction();
    selectAction.setProcess("java:selectTask");
    actions.add(selectAction);
    // Enabled only with a selected row; runs processTask, the same process as the open list's
    // "Bearbeiten" action.
    final CustomAction moveToInProgress = new CustomAction();
    moveToInProgress.setDisplayName("Bearbeiten");
    moveToInProgress.setSelectionNeeded(true);
    moveToInProgress.setIconUrl("icon:edit");
    moveToInProgress.setProcess("java:processTask");
    actions.add(moveToInProgress);
    // The only list that uses the resubmission column set.
    util.setListValueColumnsResubmission(taskList);
    final List<Component> master = new ArrayList<>();
    master.add(taskList);
    resubmissionsComponent.setMaster(new ComponentComposition());
    resubmissionsComponent.getMaster()
      .setComponents(master);
    
    final List<TabGroup> detail = new ArrayList<>();
    for (final HumanTask humanTask : humanTasks) {
      // One tab group per task, using the _resubmission suffix and the flag true.
      detail.add(util.getHumanTaskDetail(humanTask, featureTypes, "_resubmission", true));
    }
    resubmissionsComponent.setDetail(new ComponentComposition());
    resubmissionsComponent.getDetail()
      .setTabs(detail);
    
    // create all of the overlay components
    final List<Component> overlays = new ArrayList<>();
    // The three overlay pages are the same builders the open view uses, called with
    // resubmissionMaster and _resubmission.
    overlays.add(new ForwardComponentPage1().createComponent(taskList.getName(), "_resubmission"));
    overlays.add(new ForwardComponentPage2().createComponent(taskList.getName(), "_resubmission"));
    overlays.add(new ResubmissionComponent().createComponent(taskList.getName(), "_resubmission"));
    // A new overlay list with a single Overlay that takes all three pages; the add must come
    // before get(0).
    resubmissionsComponent.setOverlay(new ArrayList<>());
    resubmissionsComponent.getOverlay()
      .add(new Overlay());
    resubmissionsComponent.getOverlay()
      .get(0)
      .setComponents(overlays);
    
    return resubmissionsComponent;
  }

}
