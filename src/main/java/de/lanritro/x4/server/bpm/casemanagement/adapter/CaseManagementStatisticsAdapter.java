/*
 * Offers two operations that return statistics for cases or for tasks matching a caller-supplied
 * filter. Each rewrites the filter's process name into a repository URL for the current engine
 * user before querying the shared CaseDao or TaskDao.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter;

import com.google.common.base.Strings;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterIcon;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.CaseManagementStatistics;
import de.lanritro.x4.server.bpm.casemanagement.beans.CaseMetadataFilter;
import de.lanritro.x4.server.bpm.casemanagement.beans.TaskMetadataFilter;
import de.lanritro.x4.server.bpm.casemanagement.dao.CaseDao;
import de.lanritro.x4.server.bpm.casemanagement.dao.TaskDao;

@AdapterDescription(displayName = "Case Management Statistics", description = "Provides statistics for case processes and human tasks.", category = "X4 Tools", version = "1.0.0")
@AdapterIcon(
        icon16 = "/caseManagementStatisticsIcons/statistic_16.png",
        icon24 = "/caseManagementStatisticsIcons/statistic_24.png",
        icon32 = "/caseManagementStatisticsIcons/statistic_32.png",
        icon48 = "/caseManagementStatisticsIcons/statistic_48.png"
)
@RequiresLicense(violationReaction = Reaction.Log)
public class CaseManagementStatisticsAdapter extends BaseAdapter {

    private CaseDao caseDao = CaseDao.INSTANCE;
    private TaskDao taskDao = TaskDao.INSTANCE;

    @AdapterOperation(name = "GetAllCaseMetadata")
    public CaseManagementStatistics getAllCases(CaseMetadataFilter filter) {
        // The filter object is modified in place, so the caller sees the rewritten process name
        // afterwards.
        filter.setProcessName(refineProcessName(filter.getProcessName()));
        return CaseManagementStatistics.fromCases(caseDao.getCaseMetadata(filter));
    }

    @AdapterOperation(name = "GetAllTaskMetadata")
    public CaseManagementStatistics getAllTasks(TaskMetadataFilter filter) {
        filter.setProcessName(refineProcessName(filter.getProcessName()));
        return CaseManagementStatistics.fromTasks(taskDao.getTaskMetadata(filter));
    }

    /**
     * Builds the same x4db:/user/process shape as the case URL in CaseManagementAdapter. For user
     * u1 and process P/a.bpm it returns x4db:/u1/P/a.bpm, and a null or empty name becomes
     * x4db:/u1/%. The user always comes from the engine context, never from the filter.
     */
    private String refineProcessName(final String processName) {
        return "x4db:/" + ProcessContext.getEngineContext().getUserId() + "/" + (Strings.isNullOrEmpty(processName) ? "%" : processName);
    }

}
