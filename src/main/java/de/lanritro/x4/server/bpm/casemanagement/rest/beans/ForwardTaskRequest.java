/*
 * Request body for forwarding a task, bound to the ForwardTask XML element. On top of whatever
 * CommentTaskRequest holds, it carries the assignment for the new recipient and a deadline.
 * Because the access type is FIELD, JAXB reads and writes the private fields directly and bypasses
 * the accessors.
 */
package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import de.lanritro.x4.server.bpm.casemanagement.beans.Assignment;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This beanclass contains the information, that are necessary, to forward a task to another recipient.
 *
 */
@XmlRootElement(name = "ForwardTask")
@XmlAccessorType(XmlAccessType.FIELD)
public class ForwardTaskRequest extends CommentTaskRequest {

   /**
    * Stays null when the Deadline element is absent from the request.
    */
   @XmlElement(name = "Deadline")
   private Date deadline;

   /**
    * Stays null when no Assignment element is sent.
    */
   @XmlElement(name = "Assignment")
   private Assignment assignment;

   public Date getDeadline() {
      return deadline;
   }

   public void setDeadline(Date deadline) {
      this.deadline = deadline;
   }

   public Assignment getAssignment() {
      return assignment;
   }

   public void setAssignment(Assignment assignment) {
      this.assignment = assignment;
   }

}
