/*
 * Carries case metadata, task metadata or both as repeated "CaseMetadata" and "TaskMetadata"
 * elements under a "CaseManagementStatistics" root element. Each static factory fills only one of
 * the two lists and leaves the other empty, so a response built through a factory carries one kind
 * of metadata.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter.beans;

import de.lanritro.x4.server.bpm.casemanagement.beans.CaseMetadata;
import de.lanritro.x4.server.bpm.casemanagement.beans.TaskMetadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB bean for returning statistics data.
 */
@XmlRootElement(name = "CaseManagementStatistics")
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseManagementStatistics {
    /**
     * Both lists start empty, so a getter returns an empty list rather than null unless a setter
     * has stored null.
     */
    @XmlElement(name = "CaseMetadata")
    private List<CaseMetadata> caseMetadata = new ArrayList<>();
    @XmlElement(name = "TaskMetadata")
    private List<TaskMetadata> taskMetadata = new ArrayList<>();

    /**
     * Stores the given list as it is, so passing null leaves the case list null while the task
     * list stays empty.
     */
    public static CaseManagementStatistics fromCases(List<CaseMetadata> caseMetadata) {
        CaseManagementStatistics stats = new CaseManagementStatistics();
        stats.setCaseMetadata(caseMetadata);
        return stats;
    }

    public static CaseManagementStatistics fromTasks(List<TaskMetadata> taskMetadata) {
        CaseManagementStatistics stats = new CaseManagementStatistics();
        stats.setTaskMetadata(taskMetadata);
        return stats;
    }

    public List<CaseMetadata> getCaseMetadata() {
        return caseMetadata;
    }

    public void setCaseMetadata(final List<CaseMetadata> caseMetadata) {
        this.caseMetadata = caseMetadata;
    }

    public List<TaskMetadata> getTaskMetadata() {
        return taskMetadata;
    }

    public void setTaskMetadata(final List<TaskMetadata> taskMetadata) {
        this.taskMetadata = taskMetadata;
    }
}
