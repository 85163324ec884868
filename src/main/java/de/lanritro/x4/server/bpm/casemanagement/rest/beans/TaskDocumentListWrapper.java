/*
 * Gives a list of TaskDocument objects an XML root, so the list marshals as a Documents element
 * with one Document child per entry.
 */
package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This wrapper class is used for a list of case related documents.
 *
 */
@XmlRootElement(name = "Documents")
@XmlAccessorType(XmlAccessType.FIELD)
public class TaskDocumentListWrapper {

   /**
    * Entries appear directly under Documents without an extra wrapper element; the list starts
    * empty, so a wrapper built without arguments yields an empty Documents element.
    */
   @XmlElement(name = "Document")
   private List<TaskDocument> documents = new ArrayList<TaskDocument>();

   public TaskDocumentListWrapper() {

   }

   /**
    * Stores the caller's list reference itself, so later changes to that list show up in the
    * output.
    */
   public TaskDocumentListWrapper(List<TaskDocument> documents) {
      setDocuments(documents);
   }

   public List<TaskDocument> getDocuments() {
      return documents;
   }

   public void setDocuments(List<TaskDocument> documents) {
      this.documents = documents;
   }

}
