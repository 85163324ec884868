/*
 * Builds the master-detail view definition for closed tasks, shown as "Erledigt". The master side
 * holds a single list filled by the listClosedTasks process, with each row's background bound to
 * the rowColor field of its data object. The detail side gets one tab group per human task. The
 * root property and the shared documents-list property are registered on the component so that the
 * list and the tabs can bind to them. Selecting a row runs selectTask; this view offers no other
 * list action and defines no overlays.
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

public class ClosedTaskComponent {

  private TaskManagementUtil util = new TaskManagementUtil();
  
  public MasterDetailComponent createComponent(final boolean isDefault, final List<HumanTask> humanTasks, final Property root,
      final Map<String, PropertyType> featureTypes) {
    final MasterDetailComponent closedTasksComponent = new MasterDetailComponent();
    closedTasksComponent.setDefaultComponent(isDefault);
    closedTasksComponent.setPath("closed");
    closedTasksComponent.setName("closed");
    closedTasksComponent.setDisplayName("Erledigt");
    closedTasksComponent.getProperties()
      .add(root);
    closedTasksComponent.getProperties()
      .add(util.getDocumentsListProperty());
    closedTasksComponent.setIconUrl("icon:assignment_turned_in");
    
    final ListComponent taskList = new ListComponent();
    final List<ComponentAction> actions = new ArrayList<>();
    taskList.setActions(actions);
    taskList.setName("listClosed");
    taskList.setProcess("java:listClosedTasks");
    taskList.setPath("listClosed");
    taskList.setTitle("Erledigt");
    // Binds each row's background to dataObject.rowColor rather than using a fixed colour; every
    // task list in these views uses the same binding.
    taskList.setRowBackground(util.createBinding("dataObject", "rowColor"));
    final SelectAction selectAction = new SelectAction();
    selectAction.setProcess("java:selectTask");
    actions.add(selectAction);
    // Uses the completed-task column set, which the deadline-reached view shares, instead of the
    // default columns of the open and in-progress lists.
    util.setListValueColumnsCompleted(taskList);
    final List<Component> master = new ArrayList<>();
    master.add(taskList);
    closedTasksComponent.setMaster(new ComponentComposition());
    closedTasksComponent.getMaster()
      .setComponents(master);
    
    final List<TabGroup> detail = new ArrayList<>();
    // Each task contributes exactly one tab group, in list order, so an empty humanTasks list
    // leaves the detail side without tabs. The _closed suffix is specific to this view, and the
    // final flag is true, as in every view except in-progress.
    for (final HumanTask humanTask : humanTasks) {
      detail.add(util.getHumanTaskDetail(humanTask, featureTypes, "_closed", true));
    }
    closedTasksComponent.setDetail(new ComponentComposition());
    closedTasksComponent.getDetail()
      .setTabs(detail);
    
    return closedTasksComponent;
  }

}
