// Stand-in for the host server: a workflow module. Per step the engine creates an instance, sets engineCTX, input,
// ports and label, calls setParameters (false fails the step), executeAction, then cleanUp. status and result are
// the step's outcome: a negative status ends the process.
package de.lanritro.integration.engine;

import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.Serializable;
import java.util.Map;

public abstract class X4ModuleImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	protected EngineContext engineCTX;
	protected Map<String, Object> params;
	protected Map<Integer, X4ModuleManager> ports;
	protected X4Document input;
	protected X4Document result;
	protected int status;
	String label;

	public boolean setParameters(Map<String, Object> parameters) {
		this.params = parameters;
		return true;
	}

	public String getLabel() {
		return label;
	}

	public abstract void executeAction() throws iXconException;

	public void cleanUp() {
	}
}
