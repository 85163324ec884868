// Stand-in for the host server: runs one process instance: its context, the steps still to run and the current
// document. Start a root process with start(...); Xworkflow runs sub-processes through startSubProcess. A step that
// throws ends the process (AdapterExecutionException: its status, iXconException: -1, anything else: -999); so does a
// negative step status. A forced savepoint (EngineContext.setForceSavepointAtNextTransition) stops the instance after
// the running step: a root instance serializes itself into a Savepoint and stores it (status 998, waiting); a
// sub-process hands the request to its caller, whose rest is saved with it. resume(...) runs the rest.
package de.lanritro.integration.engine;

import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.engine.placeholder.PlaceholderStorage;
import de.lanritro.integration.engine.placeholder.PlaceholderStorageFactory;
import de.lanritro.integration.logging.integrated.savepoints.Savepoint;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.core.api.profiling.ProcessProfiling;
import de.lanritro.x4.core.api.profiling.beans.AfterExecution;
import de.lanritro.x4.core.api.profiling.beans.BeforeExecution;
import de.lanritro.x4.core.api.profiling.beans.Callstack;
import de.lanritro.x4.server.savepoint.BaseSavepoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class X4engine implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(X4engine.class);

	public static final int STATUS_WAITING = 998;
	public static final int STATUS_CRASHED = -999;

	private static List<ProcessProfiling> profilings;

	private final EngineContext engineContext;
	private final LinkedList<Step> remainingSteps;
	private X4Document document;
	private int status;
	private boolean waiting;
	private transient BaseSavepoint pendingSavepoint;
	private transient Exception error;

	private X4engine(EngineContext engineContext, List<Step> steps, X4Document input) {
		this.engineContext = engineContext;
		this.remainingSteps = new LinkedList<>(steps);
		this.document = input;
	}

	/** Runs the process registered under processPath as a root process of userId. */
	public static X4engine start(String userId, String processPath, X4Document input) {
		return start(userId, processPath, Processes.get(processPath)
			.orElseThrow(() -> new IllegalArgumentException("No process registered under " + processPath)), input);
	}

	/** Runs process as a root process of userId named workflowName ("<project>/<segments>"). */
	public static X4engine start(String userId, String workflowName, ProcessDefinition process, X4Document input) {
		EngineContext context = new EngineContext(userId, workflowName);
		addGlobalPlaceholders(context);
		X4engine engine = new X4engine(context, process.getSteps(), input);
		engine.runAsRoot();
		return engine;
	}

	/** Runs the process registered under processPath as a sub-process of the instance of caller. */
	public static X4engine startSubProcess(EngineContext caller, String userId, String processPath, X4Document input)
		throws iXconException {
		ProcessDefinition process = Processes.get(processPath)
			.orElseThrow(() -> new iXconException("No process registered under " + processPath));
		X4engine subProcess = new X4engine(new EngineContext(caller, userId, processPath), process.getSteps(), input);
		runSubProcess(caller, subProcess);
		return subProcess;
	}

	/** The root process instance stored in the savepoint. */
	public static X4engine restore(Savepoint savepoint) {
		try (ObjectInputStream in = new ObjectInputStream(savepoint.getData())) {
			return (X4engine) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot restore the process instance of savepoint " + savepoint.getId(), e);
		}
	}

	/** Runs the rest of a restored root process instance. */
	public void resume() {
		runAsRoot();
	}

	public EngineContext getEngineContext() {
		return engineContext;
	}

	/** The result document of the last step (the input while no step ran; an error document after an exception). */
	public X4Document getResult() {
		return document;
	}

	/** 998 while waiting at a savepoint, else the status of the last step (see the class comment). */
	public int getStatus() {
		return waiting ? STATUS_WAITING : status;
	}

	public boolean isWaiting() {
		return waiting;
	}

	/** The exception that ended the process, null if none (not kept in a savepoint). */
	public Exception getError() {
		return error;
	}

	private static void runSubProcess(EngineContext caller, X4engine subProcess) {
		subProcess.run();
		if (subProcess.waiting) {
			caller.getSuspendedSubProcesses().add(subProcess);
			caller.setForceSavepointAtNextTransition(subProcess.pendingSavepoint);
		}
	}

	private void runAsRoot() {
		Callstack callstack = new Callstack(null);
		fire(p -> p.beforeProcessExecution(new BeforeExecution(callstack, engineContext.getId(), ZonedDateTime.now(ZoneOffset.UTC))));
		run();
		fire(p -> p.afterProcessExecution(new AfterExecution(callstack, engineContext.getId(), ZonedDateTime.now(ZoneOffset.UTC), getStatus())));
	}

	private void run() {
		EngineContext callersContext = ProcessContext.setEngineContext(engineContext);
		waiting = false;
		try {
			while (true) {
				List<X4engine> suspended = engineContext.getSuspendedSubProcesses();
				if (!suspended.isEmpty()) {
					// the rest of a sub-process that stopped at a savepoint ends the step that called it
					X4engine subProcess = suspended.remove(0);
					runSubProcess(engineContext, subProcess);
					if (subProcess.getError() != null) {
						throw new iXconException("Process " + subProcess.engineContext.getWorkflowName() + " failed: "
							+ subProcess.getError().getMessage(), subProcess.getError());
					}
					status = subProcess.getStatus();
				} else if (!remainingSteps.isEmpty()) {
					Step.Outcome outcome = remainingSteps.removeFirst().execute(engineContext, document);
					status = outcome.status;
					document = outcome.result;
				} else {
					break;
				}
				if (status < 0) {
					break;
				}
				BaseSavepoint savepoint = engineContext.takeForcedSavepoint();
				if (savepoint != null) {
					waiting = true;
					if (engineContext.getParent() == null) {
						savepoint.store(new Savepoint(serialize()));
					} else {
						pendingSavepoint = savepoint;
					}
					return;
				}
			}
		} catch (AdapterExecutionException e) {
			fail(e.getStatus(), e);
		} catch (iXconException e) {
			fail(-1, e);
		} catch (Exception e) {
			fail(STATUS_CRASHED, e);
		} finally {
			ProcessContext.setEngineContext(callersContext);
		}
	}

	private void fail(int failureStatus, Exception e) {
		if (failureStatus == STATUS_CRASHED) {
			LOGGER.error("Process {} (instance {}) crashed: {}", engineContext.getWorkflowName(), engineContext.getId(), e.toString(), e);
		} else {
			LOGGER.warn("Process {} (instance {}) ended with status {}: {}", engineContext.getWorkflowName(), engineContext.getId(),
				failureStatus, e.toString());
		}
		waiting = false;
		status = failureStatus;
		error = e;
		document = X4DocumentFactory.createX4Document(e);
	}

	private byte[] serialize() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(this);
		}
		return bytes.toByteArray();
	}

	private static void addGlobalPlaceholders(EngineContext context) {
		try {
			PlaceholderStorageFactory.get().getAll().forEach((group, placeholders) -> placeholders
				.forEach(p -> context.getPlaceholders().put("PARAM_" + group + "_" + p.getKey(), p.getValue())));
		} catch (PlaceholderStorage.PlaceholderStorageException e) {
			LOGGER.warn("Global placeholders not available: {}", e.getMessage());
		}
	}

	private static synchronized List<ProcessProfiling> profilings() {
		if (profilings == null) {
			List<ProcessProfiling> loaded = new ArrayList<>();
			ServiceLoader.load(ProcessProfiling.class).forEach(loaded::add);
			profilings = loaded;
		}
		return profilings;
	}

	private static void fire(Consumer<ProcessProfiling> event) {
		for (ProcessProfiling profiling : profilings()) {
			try {
				event.accept(profiling);
			} catch (RuntimeException e) {
				LOGGER.error("Process profiling {} failed: {}", profiling.getClass().getName(), e.getMessage(), e);
			}
		}
	}
}
