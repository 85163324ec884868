/*
 * Holds optional criteria for selecting task metadata, read from a "TaskMetadataFilter" XML
 * element. The criteria are process name, task state, deadline, case state, assignment, owner and
 * a from/to date range. Any field may be absent, and isAnyFieldPresent reports whether at least
 * one criterion was supplied.
 */
package de.lanritro.x4.server.bpm.casemanagement.beans;

import com.google.common.base.Strings;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "TaskMetadataFilter")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlAccessorOrder(XmlAccessOrder.UNDEFINED)
public class TaskMetadataFilter {

    @XmlElement(name = "ProcessName")
    private String processName;

    @XmlElement(name = "TaskState")
    private Task.TaskState taskState;

    @XmlElement(name = "Deadline")
    private Date deadline;

    @XmlElement(name = "CaseState")
    private String caseState;

    /**
     * The field is named assignee, but it is read and written through getAssignment and
     * setAssignment and marshalled as "Assignment".
     */
    @XmlElement(name = "Assignment")
    private Assignment assignee;

    @XmlElement(name = "Owner")
    private String owner;

    @XmlElement(name = "From")
    private Date from;

    @XmlElement(name = "To")
    private Date to;

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public Task.TaskState getTaskState() {
        return taskState;
    }

    public void setTaskState(Task.TaskState taskState) {
        this.taskState = taskState;
    }

    public Date getDeadline() {
        return deadline;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    public String getCaseState() {
        return caseState;
    }

    public void setCaseState(String caseState) {
        this.caseState = caseState;
    }

    public Assignment getAssignment() {
        return assignee;
    }

    public void setAssignment(Assignment assignee) {
        this.assignee = assignee;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    /**
     * Reads through the getters, so a subclass overriding a getter changes the result. Strings
     * count only when non-empty, and every other field counts when non-null. Example: owner "" and
     * processName "" with nothing else set give false, and adding taskState OPEN gives true.
     */
    public boolean isAnyFieldPresent() {
        return getFrom() != null ||
                getTo() != null ||
                !Strings.isNullOrEmpty(getProcessName()) ||
                getTaskState() != null ||
                getDeadline() != null ||
                !Strings.isNullOrEmpty(getCaseState()) ||
                getAssignment() != null ||
                !Strings.isNullOrEmpty(getOwner());
    }
}
