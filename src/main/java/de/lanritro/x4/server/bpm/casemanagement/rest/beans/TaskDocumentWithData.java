/*
 * Adds the content bytes to a document's metadata under the same Document root, so this one bean
 * carries both the metadata and the content. DownloadDocument reads getData and re-encodes it for
 * the web app response.
 */
package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A document's metadata plus its content, written Base64-encoded in the Data element.
 *
 */
@XmlRootElement(name = "Document")
@XmlAccessorType(XmlAccessType.FIELD)
public class TaskDocumentWithData extends TaskDocument {

   @XmlElement(name = "Data")
   private byte[] data;

   public TaskDocumentWithData() {
   }

   public byte[] getData() {
      return data;
   }

   public void setData(byte[] data) {
      this.data = data;
   }

}
