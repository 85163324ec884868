package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import de.lanritro.x4.server.bpm.casemanagement.beans.Comment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Feature;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * This abstract class is a container for detailed information of a task.
 * It contains the detailed task information and a list of all actions, user are able to perform on the task.
 *
 */
public abstract class DetailedTaskInformation extends TaskInformation {

   /**
    * The list of actions, that the user is able to perform.
    */
   @XmlElementWrapper(name = "Actions")
   @XmlElement(name = "Action")
   public List<NamedTaskElement> actions = new ArrayList<NamedTaskElement>();

   /**
    * A more detailed description of this task.
    */
   @XmlElement(name = "Description")
   public String description;

   /**
    * Flag if this task could be declined.
    */
   @XmlElement(name = "DecliningAllowed")
   public boolean decliningAllowed;

   /**
    * Flag if this task could be forwarded.
    */
   @XmlElement(name = "ForwardingAllowed")
   public boolean forwardingAllowed;
   
   /**
    * List of comments for this task.
    */
   @XmlElementWrapper(name = "Comments")
   @XmlElement(name = "Comment")
   public List<Comment> comments = new ArrayList<Comment>();

   /**
    * JAXB needs this no-arg constructor. The lists then keep their empty defaults.
    */
   public DetailedTaskInformation() {
   }

   /**
    * @param task                   The task to copy the data from.
    * @param identifier             The keyIdentifier of this task.
    * @param actions                The available actions.
    * @param taskDefinition         The HumanTask, that defines this task.
    * @param comments               List of comments.
    */
   public DetailedTaskInformation(Task task, Feature identifier, List<NamedTaskElement> actions, HumanTask taskDefinition,
         List<Comment> comments) {
      // taskDefinition and identifier are dereferenced here and in the superclass, so both must be
      // non-null. The description and the two flags come from the definition, not from the task.
      super(task, taskDefinition, identifier);
      this.description = taskDefinition.getDescription();
      this.forwardingAllowed = taskDefinition.isForwardingAllowed();
      this.decliningAllowed = taskDefinition.isDecliningAllowed();
      // Both lists are stored by reference, not copied, so later changes by the caller show up
      // here. A null argument replaces the empty default list.
      this.actions = actions;
      this.comments = comments;
   }

}
