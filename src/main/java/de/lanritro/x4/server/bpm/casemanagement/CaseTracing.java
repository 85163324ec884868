package de.lanritro.x4.server.bpm.casemanagement;

import de.lanritro.x4.core.api.profiling.ProcessProfiling;
import de.lanritro.x4.core.api.profiling.beans.AfterExecution;
import de.lanritro.x4.core.api.profiling.beans.BeforeExecution;
import de.lanritro.x4.server.bpm.casemanagement.dao.CaseDao;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Closes a case in the database when the top level process instance
 * registered with it has finished.
 */
public class CaseTracing implements ProcessProfiling{
	
	// maps process instance to case
	private static final Map<UUID, UUID> CASE_ID_BY_PROCESS_INSTANCE_ID = new ConcurrentHashMap<>();
	
	private final CaseDao caseDao = CaseDao.INSTANCE;

	public void beforeProcessExecution(BeforeExecution event) {
		// not interested in before events
	}

	public void afterProcessExecution(AfterExecution event) {
		
		// no parent on the callstack means we're on top-level:
		boolean isTopLevel = event.getCallstack().getParent().isEmpty();
		
		if(!isTopLevel) {// we're actually not interested in anything else
			return;
		}
		
		// remove makes sure a case is closed at most once, and drops the entry once its instance
		// has finished.
		UUID caseId = CASE_ID_BY_PROCESS_INSTANCE_ID.remove(event.getRootProcessInstanceId());
		
		// Top-level instances without a registered case are ignored.
		if(caseId != null) {// we have work to do
			
			caseDao.close(
					caseId,
					event.getTimestamp(),
					event.getStatus());
		}
		
	}

	public static void registerCaseWithProcessInstance(UUID caseId, UUID processInstanceId) {
		// The map is static, so a registration is visible to every CaseTracing instance.
		// putIfAbsent keeps the first case registered for an instance and ignores later ones.
		CASE_ID_BY_PROCESS_INSTANCE_ID.putIfAbsent(processInstanceId, caseId);
	}

	
	
}
