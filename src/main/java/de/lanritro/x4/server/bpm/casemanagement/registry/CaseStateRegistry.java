/*
 * Registers state files, where each CaseStates model is read and validated by the base class and
 * every CaseState in its list is indexed by its own UUID. Identifier reassignment in the base
 * class calls setUuid on these same objects.
 */
package de.lanritro.x4.server.bpm.casemanagement.registry;

import de.lanritro.x4.server.shared.casemanagement.casestates.CaseState;
import de.lanritro.x4.server.shared.casemanagement.casestates.CaseStates;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.util.List;
import java.util.UUID;

public class CaseStateRegistry extends CaseManagementRegistry<CaseState, CaseStates> {

  public static final CaseStateRegistry INSTANCE = new CaseStateRegistry();

  private CaseStateRegistry() {
    super(CaseStates.class);
  }

  @Override
  protected boolean isCaseManagementFile(RepositoryPath path) {
    return FileType.state == path.getFileType();
  }

  @Override
  protected List<CaseState> getCaseManagementObjectsFromModel(CaseStates model) {
    // The model's own list is returned, so the registry holds the very CaseState objects the model
    // holds.
    return model.getCaseStates();
  }

  @Override
  protected UUID getCaseManagementObjectIdentifier(CaseState caseMananegmentObject) {
    return caseMananegmentObject.getUuid();
  }

  @Override
  protected void reassignCaseManagementObjectIdentifier(CaseState caseMananegmentObject, UUID uuid) {
    caseMananegmentObject.setUuid(uuid);
  }
}
