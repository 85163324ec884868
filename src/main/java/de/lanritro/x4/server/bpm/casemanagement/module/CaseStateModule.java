/*
 * Workflow module that first records the case state named by the CaseState parameter, through
 * CaseStateSetter, and then either runs its configured workflow or passes its input through
 * unchanged. The state is set before the workflow check, so it is recorded even when no workflow
 * is configured.
 */
package de.lanritro.x4.server.bpm.casemanagement.module;

import de.lanritro.integration.engine.module.workflow.Xworkflow;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.StringUtils;
import de.lanritro.integration.util.exceptions.iXconException;

@RequiresLicense(violationReaction = Reaction.Execute)
public class CaseStateModule extends Xworkflow {

  private static final long serialVersionUID = -7914562672316571949L;
  public static final String CASE_STATE_PARAMETER = "CaseState";

  @Override
  public void executeAction() throws iXconException {
    // An empty or missing CaseState parameter makes the setter do nothing, so execution simply
    // continues.
    new CaseStateSetter((String) params.get(CASE_STATE_PARAMETER), engineCTX).setCaseState();

    // Only execute a workflow if one is set, otherwise pass the input through
    if (StringUtils.isNotEmptyTrim(getWorkflowToBeExecuted())) {
      super.executeAction();
    } else {
      // Pass-through case: status 1 with the input document as result.
      status = 1;
      result = input;
    }
  }
}
