/*
 * One row of task statistics: the ids of the task, its human task and its case, plus title,
 * process name, task state, deadline, case state, assignment, owner and timing. These are written
 * as elements inside an enclosing element, since the class has no root element. Only the start and
 * end dates have getters, so they are the only values a caller can read back.
 */
package de.lanritro.x4.server.bpm.casemanagement.beans;

import java.util.Date;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Statistics row of one task. EndDate and Duration (milliseconds) are set only for completed
 * tasks.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TaskMetadata {

    @XmlElement(name = "TaskId")
    private UUID taskId;

    @XmlElement(name = "HumanTaskReference")
    private UUID humanTaskReference;

    @XmlElement(name = "CaseReference")
    private UUID caseReference;

    @XmlElement(name = "Title")
    private String title;

    @XmlElement(name = "ProcessName")
    private String processName;

    /**
     * Written as the name of the Task.TaskState enum constant.
     */
    @XmlElement(name = "TaskState")
    private Task.TaskState taskState;

    /**
     * Deadline, StartDate and EndDate are java.util.Date, written by JAXB's default date mapping,
     * unlike CaseMetadata, which uses ZonedDateTimeAdapter.
     */
    @XmlElement(name = "Deadline")
    private Date deadline;

    @XmlElement(name = "CaseState")
    private String caseState;

    /**
     * Written as a nested Assignment element with a type attribute and the user or group name as
     * its text, following Assignment's own mapping.
     */
    @XmlElement(name = "Assignment")
    private Assignment assignment;

    @XmlElement(name = "Owner")
    private String owner;

    @XmlElement(name = "StartDate")
    private Date startDate;

    @XmlElement(name = "EndDate")
    private Date endDate;

    /**
     * A Long, so it stays null and is left out until setDuration is called; setDuration boxes its
     * primitive argument, so the duration cannot be reset to null.
     */
    @XmlElement(name = "Duration")
    private Long duration;

    public void setTaskId(UUID taskId) {
        this.taskId = taskId;
    }

    public void setHumanTaskReference(UUID humanTaskReference) {
        this.humanTaskReference = humanTaskReference;
    }

    public void setCaseReference(UUID caseReference) {
        this.caseReference = caseReference;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setTaskState(Task.TaskState taskState) {
        this.taskState = taskState;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    public void setCaseState(String caseState) {
        this.caseState = caseState;
    }

    public void setAssignment(Assignment assignment) {
        this.assignment = assignment;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
