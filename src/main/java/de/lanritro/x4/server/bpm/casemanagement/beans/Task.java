/*
 * Models a case task as a business object marshalled as a "Task" element, with deadline, reminder,
 * owner, assignment, state, completion and resubmission dates. The lock, the human task UUID, the
 * case UUID and the external flag stay out of the XML. The case link lives in caseUUID, which both
 * the HasParent relation methods and getCaseUUID/setCaseUUID read and write.
 */
package de.lanritro.x4.server.bpm.casemanagement.beans;

import java.util.Date;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "Task")
public class Task extends BusinessObject implements HasParent<Case> {

    /**
     * Boxed, so besides true and false it can be null, and nothing here sets a default.
     */
    @XmlTransient
    private Boolean lock;

    @XmlElement(name = "Deadline")
    private Date deadline;

    @XmlElement(name = "Reminder")
    private Date reminder;

    @XmlElement(name = "Owner")
    private String owner;

    @XmlElement(name = "Assignment")
    private Assignment assignment;

    @XmlElement(name = "State")
    private TaskState state;

    @XmlTransient
    private UUID humanTaskUUID;

    @XmlTransient
    private UUID caseUUID;

    @XmlElement(name = "Completed")
    private Date completed;

    @XmlTransient
    private boolean external;

    @XmlElement(name = "Resubmission")
    private Date resubmission;

    /**
     * JAXB marshals these values under their constant names, for example IN_PROGRESS.
     */
    public enum TaskState {OPEN, CLOSED, IN_PROGRESS, RESUBMISSION, DEADLINE_REACHED}

    public Boolean getLock() {
        return lock;
    }

    public void setLock(Boolean lock) {
        this.lock = lock;
    }

    public Date getDeadline() {
        return deadline;
    }

    public void setDeadline(final Date deadline) {
        this.deadline = deadline;
    }

    public Date getReminder() {
        return reminder;
    }

    public void setReminder(final Date reminder) {
        this.reminder = reminder;
    }

    @Override
    public UUID getRelationUuid() {
        return this.caseUUID;
    }

    /**
     * Writes the same field as setCaseUUID, so applyRelation with a null case also clears
     * getCaseUUID.
     */
    @Override
    public void setRelationUuid(UUID parent) {
        this.caseUUID = parent;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Assignment getAssignment() {
        return assignment;
    }

    public void setAssignment(Assignment assignedUserGroup) {
        this.assignment = assignedUserGroup;
    }

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    public UUID getHumanTaskUUID() {
        return humanTaskUUID;
    }

    public void setHumanTaskUUID(UUID humanTaskUUID) {
        this.humanTaskUUID = humanTaskUUID;
    }

    public UUID getCaseUUID() {
        return caseUUID;
    }

    public void setCaseUUID(UUID caseUUID) {
        this.caseUUID = caseUUID;
    }

    public Date getCompleted() {
        return completed;
    }

    public void setCompleted(Date completed) {
        this.completed = completed;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public Date getResubmission() {
        return resubmission;
    }

    public void setResubmission(Date resubmission) {
        this.resubmission = resubmission;
    }
}
