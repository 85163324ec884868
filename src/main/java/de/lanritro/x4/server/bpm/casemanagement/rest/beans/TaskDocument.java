/*
 * Describes one document of a task's case without its content: file name, title, MIME type,
 * encoding, and who created and last updated it, and when. JAXB reads and writes the fields
 * directly under a Document root, and ListDocuments turns each instance into one list row. Unset
 * fields stay null; ListDocuments then sends the dates as properties without a value.
 */
package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import de.lanritro.x4.core.api.jaxb.ZonedDateTimeAdapter;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Metadata of a document of the case a task belongs to.
 *
 */
@XmlRootElement(name = "Document")
@XmlAccessorType(XmlAccessType.FIELD)
public class TaskDocument {

   /**
    * The file name serves as the document's key. ListDocuments sends it as the documentname
    * property, and DeleteDocument and DownloadDocument pass that value back to look the document
    * up.
    */
   @XmlElement(name = "FileName")
   private String fileName;

   @XmlElement(name = "Title")
   private String title;

   @XmlElement(name = "MimeType")
   private String mimeType;

   @XmlElement(name = "Encoding")
   private String encoding;

   @XmlElement(name = "CreatedBy")
   private String createdBy;

   /**
    * ZonedDateTimeAdapter converts the timestamp to and from its XML text, because JAXB cannot
    * bind ZonedDateTime by itself.
    */
   @XmlElement(name = "CreatedOn")
   @XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
   private ZonedDateTime createdOn;

   @XmlElement(name = "UpdatedBy")
   private String updatedBy;

   @XmlElement(name = "UpdatedOn")
   @XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
   private ZonedDateTime updatedOn;

   /**
    * JAXB needs the no-argument constructor to create instances when unmarshalling.
    */
   public TaskDocument() {
   }

   public String getFileName() {
      return fileName;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getMimeType() {
      return mimeType;
   }

   public void setMimeType(String mimeType) {
      this.mimeType = mimeType;
   }

   public void setEncoding(String encoding) {
      this.encoding = encoding;
   }

   public String getCreatedBy() {
      return createdBy;
   }

   public void setCreatedBy(String createdBy) {
      this.createdBy = createdBy;
   }

   public ZonedDateTime getCreatedOn() {
      return createdOn;
   }

   public void setCreatedOn(ZonedDateTime createdOn) {
      this.createdOn = createdOn;
   }

   public String getUpdatedBy() {
      return updatedBy;
   }

   public void setUpdatedBy(String updatedBy) {
      this.updatedBy = updatedBy;
   }

   public ZonedDateTime getUpdatedOn() {
      return updatedOn;
   }

   public void setUpdatedOn(ZonedDateTime updatedOn) {
      this.updatedOn = updatedOn;
   }

}
