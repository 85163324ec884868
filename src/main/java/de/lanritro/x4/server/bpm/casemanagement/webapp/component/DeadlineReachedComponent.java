/*
 * Builds the master-detail view for tasks whose deadline has passed, shown as "Verfallen" with an
 * alarm icon. It follows the closed-task builder step for step: root and documents-list
 * properties, a single list with a select action running selectTask, and one detail tab group per
 * human task. The differences are the list's process (listDeadlineReachedTasks), its name and
 * path, and the _deadlineReached suffix passed to each task's detail. No overlays are set.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.component;

import de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementUtil;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.webapp.beans.Component;
import de.lanritro.x4.server.shared.webapp.beans.ComponentAction;
import de.lanritro.x4.server.shared.webapp.beans.ComponentComposition;
import de.lanritro.x4.server.shared.webapp.beans.ListComponent;
import de.lanritro.x4.server.shared.webapp.beans.MasterDetailComponent;
import de.lanritro.x4.server.shared.webapp.beans.Property;
import de.lanritro.x4.server.shared.webapp.beans.PropertyType;
import de.lanritro.x4.server.shared.webapp.beans.SelectAction;
import de.lanritro.x4.server.shared.webapp.beans.TabGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeadlineReachedComponent {
  
  private TaskManagementUtil util = new TaskManagementUtil();
  
  
  public MasterDetailComponent createComponent(final boolean isDefault, final List<HumanTask> humanTasks, 
      final Property root, final Map<String, PropertyType> featureTypes) {
    final MasterDetailComponent deadlineReachedComponent = new MasterDetailComponent();
    deadlineReachedComponent.setDefaultComponent(isDefault);
    deadlineReachedComponent.setPath("deadlineReached");
    deadlineReachedComponent.setName("deadlineReached");
    deadlineReachedComponent.setDisplayName("Verfallen");
    deadlineReachedComponent.getProperties()
      .add(root);
    deadlineReachedComponent.getProperties()
      .add(util.getDocumentsListProperty());
    deadlineReachedComponent.setIconUrl("icon:alarm");
    
    final ListComponent taskList = new ListComponent();
    final List<ComponentAction> actions = new ArrayList<>();
    taskList.setActions(actions);
    // The list name and path are written as listdeadlineReached, with a lower-case d after list.
    // Anything that refers to this list by name must match that exact spelling.
    taskList.setName("listdeadlineReached");
    taskList.setProcess("java:listDeadlineReachedTasks");
    taskList.setPath("listdeadlineReached");
    taskList.setTitle("Verfallen");
    taskList.setRowBackground(util.createBinding("dataObject", "rowColor"));
    final SelectAction selectAction = new SelectAction();
    selectAction.setProcess("java:selectTask");
    actions.add(selectAction);
    // Shares the completed-task column layout with the closed view, even though these tasks have
    // not been completed.
    util.setListValueColumnsCompleted(taskList);
    final List<Component> master = new ArrayList<>();
    master.add(taskList);
    deadlineReachedComponent.setMaster(new ComponentComposition());
    deadlineReachedComponent.getMaster()
      .setComponents(master);
    
    final List<TabGroup> detail = new ArrayList<>();
    // One tab group per task, built with the _deadlineReached suffix and the flag set to true; an
    // empty task list produces no tabs.
    for (final HumanTask humanTask : humanTasks) {
      detail.add(util.getHumanTaskDetail(humanTask, featureTypes, "_deadlineReached", true));
    }
    deadlineReachedComponent.setDetail(new ComponentComposition());
    deadlineReachedComponent.getDetail()
      .setTabs(detail);
    
    return deadlineReachedComponent;
  }
}
