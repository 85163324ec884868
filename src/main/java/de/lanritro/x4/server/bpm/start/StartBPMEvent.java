/*
 * Workflow step run at process start. When parameters exist it sets the case state from
 * "CaseState", and it always passes the input through as its result.
 */
package de.lanritro.x4.server.bpm.start;

import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.x4.server.bpm.casemanagement.module.CaseStateSetter;

@RequiresLicense(violationReaction=Reaction.Execute)
public class StartBPMEvent extends X4ModuleImpl {
	private static final long serialVersionUID = 7240782861015112004L;
	public static final String CASE_STATE_PARAMETER = "CaseState";
	
	public void executeAction() throws iXconException {
		if (params != null) {
			new CaseStateSetter((String)params.get(CASE_STATE_PARAMETER), engineCTX).setCaseState();
		}

		result = input;
		status = 0;

		if (result != null) {
			// Status stays 0 for null input; otherwise it copies the second port's status, so at
			// least two ports are required.
			status = ports.get(1).getStatus();
		}
	}
}
