package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Base of the task requests that carry an optional comment.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CommentTaskRequest {

   /**
    * Stays null when the request has no Message element; no comment is written then.
    */
   @XmlElement(name = "Message")
   private String message;

   public String getMessage() {
      return message;
   }

}
