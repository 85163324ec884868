package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Inherits the Features from EditTaskRequest and adds the chosen Action under the CloseTask root.
 * The action is the id of one of the task's actions, i.e. the UUID of the case state to continue
 * with.
 */
@XmlRootElement(name = "CloseTask")
@XmlAccessorType(XmlAccessType.FIELD)
public class CloseTaskRequest extends EditTaskRequest {

   @XmlElement(name = "Action")
   private String action;

   public String getAction() {
      return action;
   }

}
