package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This beanclass represents a request to decline a task.
 * 
 */
@XmlRootElement(name = "DeclineTask")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeclineTaskRequest extends CommentTaskRequest {

}
