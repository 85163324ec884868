/*
 * Workflow step run at process end. It sets the case state from "CaseState" when parameters exist,
 * passes the input through, and always takes its status from the second port, even for null input.
 */
package de.lanritro.x4.server.bpm.stop;

import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.x4.server.bpm.casemanagement.module.CaseStateSetter;

@RequiresLicense(violationReaction=Reaction.Execute)
public class StopBPMEvent extends X4ModuleImpl {
	private static final long serialVersionUID = -4954595772202468156L;
	public static final String CASE_STATE_PARAMETER = "CaseState";
	
	public void executeAction() throws iXconException {
		if (params != null) {
			new CaseStateSetter((String)params.get(CASE_STATE_PARAMETER), engineCTX).setCaseState();
		}

		result = input;
		status = ports.get(1).getStatus();
	}
}
