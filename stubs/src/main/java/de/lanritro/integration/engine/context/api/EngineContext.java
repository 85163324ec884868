// Stand-in for the host server: the context of one process instance: id, user, workflow name (the process path
// "<project>/<segments>"), placeholders, variables and the call stack. A sub-process has its own context whose root is
// the caller's root; it shares the root's placeholders and has its own variables.
package de.lanritro.integration.engine.context.api;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.x4.server.savepoint.BaseSavepoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EngineContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private final UUID id = UUID.randomUUID();
	private final EngineContext parent;
	private final String userId;
	private final String workflowName;
	private final Map<String, String> placeholders;
	private final Map<String, Object> objects = new LinkedHashMap<>();
	private final List<String> processStack;
	private final StartProcess startProcess;
	private final List<X4engine> suspendedSubProcesses = new ArrayList<>();
	private transient BaseSavepoint forcedSavepoint;

	/** The context of a root process instance. */
	public EngineContext(String userId, String workflowName) {
		this.parent = null;
		this.userId = userId;
		this.workflowName = workflowName;
		this.placeholders = new HashMap<>();
		this.processStack = Collections.singletonList(workflowName);
		this.startProcess = new StartProcess(userId, workflowName);
	}

	/** The context of a sub-process that the process of caller runs. */
	public EngineContext(EngineContext caller, String userId, String workflowName) {
		this.parent = caller;
		this.userId = userId;
		this.workflowName = workflowName;
		this.placeholders = caller.placeholders;
		List<String> stack = new ArrayList<>(caller.processStack);
		stack.add(workflowName);
		this.processStack = Collections.unmodifiableList(stack);
		this.startProcess = caller.startProcess;
	}

	public UUID getId() {
		return id;
	}

	/** The context of the root process instance (this one for a root process). */
	public EngineContext getRoot() {
		return parent == null ? this : parent.getRoot();
	}

	/** The caller's context, null for a root process. */
	public EngineContext getParent() {
		return parent;
	}

	public String getUserId() {
		return userId;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	/** The process the root instance was started with. */
	public StartProcess getStartProcess() {
		return startProcess;
	}

	/** The workflow names from the root process (first) to this one (last). */
	public List<String> getProcessStack() {
		return processStack;
	}

	/** Live and shared with the whole call tree; global placeholders are there as PARAM_<group>_<key>. */
	public Map<String, String> getPlaceholders() {
		return placeholders;
	}

	/** The variables of this instance (live). */
	public Map<String, Object> getProcessCTXParams() {
		return objects;
	}

	public Object getObject(String name) {
		return objects.get(name);
	}

	public void setObject(String name, Object value) {
		objects.put(name, value);
	}

	/**
	 * After the running step the engine stops this instance, serializes it and stores it through the given storage
	 * (in a sub-process: the whole call tree, once the caller's step is over).
	 */
	public void setForceSavepointAtNextTransition(BaseSavepoint storage) {
		this.forcedSavepoint = storage;
	}

	/** Engine use: the requested savepoint storage, cleared. */
	public BaseSavepoint takeForcedSavepoint() {
		BaseSavepoint storage = forcedSavepoint;
		forcedSavepoint = null;
		return storage;
	}

	/** Engine use: sub-processes that stopped at a savepoint; their remaining steps run first on resume. */
	public List<X4engine> getSuspendedSubProcesses() {
		return suspendedSubProcesses;
	}

	public static final class StartProcess implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String userId;
		private final String processName;

		StartProcess(String userId, String processName) {
			this.userId = userId;
			this.processName = processName;
		}

		public String getUserId() {
			return userId;
		}

		public String getProcessName() {
			return processName;
		}
	}
}
