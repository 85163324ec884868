// Stand-in for the host server: a module that runs a registered process (see Processes) as a sub-process; its
// status and result become this module's. A sub-process that ended with an exception raises iXconException.
package de.lanritro.integration.engine.module.workflow;

import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.util.exceptions.iXconException;

public class Xworkflow extends X4ModuleImpl {

	private static final long serialVersionUID = 1L;

	/** The parameter naming the process executeAction() runs ("<project>/<segments>"). */
	public static final String WORKFLOW_PARAMETER = "workflow";

	public String getWorkflowToBeExecuted() {
		return params == null ? null : (String) params.get(WORKFLOW_PARAMETER);
	}

	/** Runs the process named by the workflow parameter as the current user. */
	@Override
	public void executeAction() throws iXconException {
		executeAction(engineCTX.getUserId(), getWorkflowToBeExecuted());
	}

	/** Runs the process registered under processPath as user, with this module's input. */
	public void executeAction(String user, String processPath) throws iXconException {
		X4engine subProcess = X4engine.startSubProcess(engineCTX, user, processPath, input);
		if (subProcess.getError() != null) {
			throw new iXconException("Process " + processPath + " failed: " + subProcess.getError().getMessage(), subProcess.getError());
		}
		status = subProcess.getStatus();
		result = subProcess.getResult();
	}
}
