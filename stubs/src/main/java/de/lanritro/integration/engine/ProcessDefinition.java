// Stand-in for the host server: a process: an ordered list of steps. The result document of a step is the input of
// the next. Values of module parameters and adapter configuration may hold placeholders (%NAME%), resolved per run
// from the instance's placeholders and USER_ID / START_PROCESS (the root's user and process); unknown ones stay.
package de.lanritro.integration.engine;

import de.lanritro.integration.adapter.core.Adapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProcessDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Step> steps = new ArrayList<>();

	/** A workflow module step, labelled with the module's simple class name. */
	public ProcessDefinition module(Class<? extends X4ModuleImpl> moduleClass, Map<String, String> parameters) {
		return module(moduleClass.getSimpleName(), moduleClass, parameters);
	}

	public ProcessDefinition module(String label, Class<? extends X4ModuleImpl> moduleClass, Map<String, String> parameters) {
		steps.add(new Step.ModuleStep(label, moduleClass, new LinkedHashMap<>(parameters)));
		return this;
	}

	/**
	 * An adapter step: the operation is the method annotated @AdapterOperation(name = operation), else the public
	 * method "do" + operation. Configuration values are set through the setters of getConfigurationBean() (name
	 * "CaseId" -> setCaseId, case-insensitive); @AdapterParameter defaults apply to parameters not given.
	 */
	public ProcessDefinition adapter(Class<? extends Adapter> adapterClass, String operation, Map<String, String> configuration) {
		steps.add(new Step.AdapterStep(adapterClass, operation, new LinkedHashMap<>(configuration)));
		return this;
	}

	public List<Step> getSteps() {
		return Collections.unmodifiableList(steps);
	}
}
