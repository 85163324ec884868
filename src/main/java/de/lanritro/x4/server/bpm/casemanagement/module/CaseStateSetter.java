/*
 * Creates and persists a case record carrying the state whose UUID is configured on the calling
 * module, and stores that state and the case id in CaseManagementContext for later modules. The
 * case id comes from the context when one is already there, so consecutive state modules in one
 * run update the same case. The case is linked to the process UUID that ProcessRegistry holds for
 * the start process.
 */
package de.lanritro.x4.server.bpm.casemanagement.module;

import com.google.common.base.Strings;

import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.x4.server.bpm.casemanagement.CaseManagementController;
import de.lanritro.x4.server.bpm.casemanagement.beans.Case;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseStateRegistry;
import de.lanritro.x4.server.bpm.casemanagement.utils.CaseManagementContext;
import de.lanritro.x4.server.repository.registry.ProcessRegistry;
import de.lanritro.x4.server.repository.registry.ProcessRegistryEntry;
import de.lanritro.x4.server.shared.casemanagement.casestates.CaseState;
import de.lanritro.x4.server.shared.project.RepositoryPaths;

import java.util.Optional;
import java.util.UUID;

public class CaseStateSetter {

  private String caseStateUUID;
  private EngineContext engineCTX;
  private CaseStateRegistry caseStatesRegistry = CaseStateRegistry.INSTANCE;
  private ProcessRegistry processRegistry = ProcessRegistry.INSTANCE;
  private RepositoryPaths repositoryPaths = new RepositoryPaths();

  public CaseStateSetter(String caseStateUUID, EngineContext engineCTX) {
    this.caseStateUUID = caseStateUUID;
    this.engineCTX = engineCTX;
  }

  /**
   * Does nothing when caseStateUUID is null or empty; otherwise each step below must succeed
   * before persist is reached, and any failure is thrown as iXconException.
   */
  public void setCaseState() throws iXconException {
    if (!Strings.isNullOrEmpty(caseStateUUID)) {

      Case caseInstance = new Case();
      // Example: user id "42" and workflow "Order.wrf" give "x4db:/42/Order.wrf".
      caseInstance.setBpmX4dbUrl("x4db:/".concat(engineCTX.getRoot().getUserId()).concat("/")
          .concat(engineCTX.getRoot().getWorkflowName()));
      // Reuses the case id already in the context; only the first case state in a run creates a
      // fresh random id.
      caseInstance.setId(CaseManagementContext.INSTANCE.getCaseId().orElse(UUID.randomUUID()));

      try {
        // UUID.fromString throws IllegalArgumentException on a malformed value, which the catch
        // below turns into an iXconException.
        Optional<CaseState> caseState =
            caseStatesRegistry.getCaseManagementObject(UUID.fromString(caseStateUUID));
        if (!caseState.isPresent()) {
          throw new iXconException("No case state found for uuid: " + caseStateUUID);
        } else {
          // The context state is set before persist, so it already holds the new state even if a
          // later step fails.
          CaseManagementContext.INSTANCE.setCaseState(caseState.get());
          caseInstance.setState(caseState.get().getName());
        }
      } catch (IllegalArgumentException e) {
        throw new iXconException(e.getMessage(), e);
      }

      // Resolved from the start process, not from the current workflow, so sub-workflows link to
      // the outer process.
      caseInstance.setDefUUID(getCaseProcessUuid());

      CaseManagementController.INSTANCE.persist(caseInstance, engineCTX);

      // Stores the case id in the context after persisting, so later modules in the run, such as
      // HumanTaskModule, find the case.
      CaseManagementContext.INSTANCE.setCaseId(caseInstance);
    }
  }

  /**
   * Looks up the registry entry under the start process's user and process name and fails when
   * none exists.
   */
  private UUID getCaseProcessUuid() throws iXconException {
    return processRegistry
        .getProcessRegistryEntry(repositoryPaths.toRepositoryPath(engineCTX.getStartProcess().getUserId(),
            engineCTX.getStartProcess().getProcessName()))
        .map(ProcessRegistryEntry::getProcessUuid)
        .orElseThrow(() -> new iXconException("No case definition found for this instance."));
  }
}
