/*
 * Flattens a stored Task and the HumanTask that defines it into one XML view under the Task
 * element. The constructor copies state, owner, assignment and case id from the task, title and
 * UUID from the definition, and the plain value from the Feature. Each date passes through
 * Dates.fromDateInUTC into a ZonedDateTime and is written by ZonedDateTimeAdapter. JAXB uses the
 * no-argument constructor when unmarshalling and then fills the public fields directly.
 */
package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import de.lanritro.x4.core.api.jaxb.ZonedDateTimeAdapter;
import de.lanritro.x4.server.bpm.casemanagement.beans.Assignment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Feature;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.dataaccess.Dates;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;

import java.time.ZonedDateTime;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This beanclass contains all details, that are necessary in order to display a single task information to the user.
 *
 */
@XmlRootElement(name = "Task")
@XmlAccessorType(XmlAccessType.FIELD)
public class TaskInformation {

   @XmlElement(name = "Title")
   public String title;

   @XmlElement(name = "Reminder")
   @XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
   public ZonedDateTime reminder;

   @XmlElement(name = "Deadline")
   @XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
   public ZonedDateTime deadline;

   @XmlElement(name = "Owner")
   public String owner;

   @XmlElement(name = "Assignment")
   public Assignment assignment;

   @XmlElement(name = "State")
   public Task.TaskState state;

   @XmlElement(name = "Completed")
   @XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
   public ZonedDateTime completed;

   @XmlElement(name = "KeyIdentifier")
   public String keyIdentifier;

   @XmlElement(name = "CaseId")
   public UUID caseId;

   /**
    * The fields id, created and creator are written as attributes of the Task element, while the
    * other fields become child elements.
    */
   @XmlAttribute
   public UUID id;

   @XmlAttribute
   @XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
   public ZonedDateTime created;

   @XmlAttribute
   public String creator;

   /**
    * Excluded from XML, so this value is lost on a marshal and unmarshal round trip and is null in
    * any instance JAXB creates.
    */
   @XmlTransient
   public UUID humanTaskId;

   @XmlElement(name = "Resubmission")
   @XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
   public ZonedDateTime resubmission;
   
   public TaskInformation() {
   }

   /**
    * @param task           The task to copy the data from.
    * @param taskDefinition The HumanTask, that defines this task.
    * @param identifier     The keyIdentifier of this task.
    * 
    */
   public TaskInformation(Task task, HumanTask taskDefinition, Feature identifier) {

      // All three arguments are dereferenced, so none of them may be null; the five date fields
      // are converted the same way.
      this.deadline = Dates.fromDateInUTC(task.getDeadline());
      this.reminder = Dates.fromDateInUTC(task.getReminder());
      this.owner = task.getOwner();
      this.assignment = task.getAssignment();
      this.state = task.getState();
      this.completed = Dates.fromDateInUTC(task.getCompleted());
      this.id = task.getId();
      this.created = Dates.fromDateInUTC(task.getCreated());
      this.creator = task.getCreator();
      // Only the string value of the Feature is kept, not the Feature itself.
      this.keyIdentifier = identifier.getValue();
      // The definition's UUID is held here but never appears in the XML.
      this.humanTaskId = taskDefinition.getUuid();
      // The title comes from the HumanTask definition, not from the task instance.
      this.title = taskDefinition.getTitle();
      this.caseId = task.getCaseUUID();
      this.resubmission = Dates.fromDateInUTC(task.getResubmission());
   }

}
