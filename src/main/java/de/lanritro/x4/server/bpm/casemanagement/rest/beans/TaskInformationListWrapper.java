/*
 * Wraps a list of TaskInformation so it can be marshalled under a Tasks root element, with each
 * entry written as a Task child.
 */
package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Wrapperclass for a list of task informationen.
 * This is necessary to output it as xml.
 *
 */
@XmlRootElement(name = "Tasks")
@XmlAccessorType(XmlAccessType.FIELD)
public class TaskInformationListWrapper {

   /**
    * The list starts empty, so the default constructor produces an empty Tasks element.
    */
   @XmlElement(name = "Task")
   private List<TaskInformation> tasks = new ArrayList<TaskInformation>();

   public TaskInformationListWrapper() {

   }

   /**
    * Keeps the caller's list reference rather than copying it; passing null here or to setTasks
    * replaces the empty default with null.
    */
   public TaskInformationListWrapper(List<TaskInformation> tasks) {
      this.tasks = tasks;
   }

   public List<TaskInformation> getTasks() {
      return tasks;
   }


   public void setTasks(List<TaskInformation> tasks) {
      this.tasks = tasks;
   }

}
