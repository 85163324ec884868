/*
 * Registers human-task files, where each file is one HumanTask that serves as both the model and
 * its only indexed object, keyed by its UUID. Reading, validation, registration and identifier
 * reassignment all come from the base class.
 */
package de.lanritro.x4.server.bpm.casemanagement.registry;

import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class HumanTaskRegistry extends CaseManagementRegistry<HumanTask, HumanTask> {

  public static final HumanTaskRegistry INSTANCE = new HumanTaskRegistry();

  private HumanTaskRegistry() {
    super(HumanTask.class);
  }

  public List<HumanTask> getAllHumanTasks() {
    // Copies the current values into a new list, so later registrations do not change the returned
    // list.
    return new ArrayList<>(caseManagementObjectRegistry.values());
  }

  @Override
  protected boolean isCaseManagementFile(RepositoryPath path) {
    return FileType.humantask == path.getFileType();
  }

  @Override
  protected List<HumanTask> getCaseManagementObjectsFromModel(HumanTask humanTask) {
    // A one-element list, so each file contributes exactly one indexed object.
    return Collections.singletonList(humanTask);
  }

  @Override
  protected UUID getCaseManagementObjectIdentifier(HumanTask caseMananegmentObject) {
    return caseMananegmentObject.getUuid();
  }

  @Override
  protected void reassignCaseManagementObjectIdentifier(HumanTask caseMananegmentObject, UUID uuid) {
    caseMananegmentObject.setUuid(uuid);
  }
}
