/*
 * Builds the detailed view of a single task for XML output under the root element `Task`. It adds
 * business data, available actions, a description, the declining and forwarding permissions, and
 * comments to what `TaskInformation` already carries.
 */
package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import de.lanritro.x4.server.bpm.casemanagement.beans.Comment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Feature;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Task")
@XmlAccessorType(XmlAccessType.FIELD)
public class TaskDetail extends TaskInformation {

    @XmlElement(name = "BusinessData")
    public TaskBusinessData businessData;

    @XmlElementWrapper(name = "Actions")
    @XmlElement(name = "Action")
    public List<NamedTaskElement> actions = new ArrayList<>();

    @XmlElement(name = "Description")
    public String description;

    @XmlElement(name = "DecliningAllowed")
    public boolean decliningAllowed;

    @XmlElement(name = "ForwardingAllowed")
    public boolean forwardingAllowed;

    @XmlElementWrapper(name = "Comments")
    @XmlElement(name = "Comment")
    public List<Comment> comments = new ArrayList<>();

    public TaskDetail() {
    }

    /**
     * `taskDefinition` must be non-null, because the description and both permission flags are
     * read from it rather than from `task`.
     */
    public TaskDetail(Task task, Feature keyFeature, List<NamedTaskElement> actions, TaskBusinessData businessData, HumanTask taskDefinition, List<Comment> comments) {
        super(task, taskDefinition, keyFeature);
        this.description = taskDefinition.getDescription();
        this.forwardingAllowed = taskDefinition.isForwardingAllowed();
        this.decliningAllowed = taskDefinition.isDecliningAllowed();
        this.businessData = businessData;
        // The lists passed in replace the empty default lists as given, so a null argument leaves
        // the field null.
        this.actions = actions;
        this.comments = comments;
    }
}
