/*
 * Request body for resubmitting a task, bound to the ResubmitTask element, adding a single
 * Resubmission date to what CommentTaskRequest holds.
 */
package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This beanclass include the information, that are necessary, to resubmit a task.
 *
 */
@XmlRootElement(name = "ResubmitTask")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResubmitTaskRequest extends CommentTaskRequest {

	
	/**
	 * JAXB binds this field directly through field access; it stays null when the Resubmission
	 * element is missing.
	 */
	@XmlElement(name="Resubmission")
   private Date resubmission;
	
	

   public Date getResubmission() {
		return resubmission;
	}



	public void setResubmission(Date resubmission) {
		this.resubmission = resubmission;
	}

}
