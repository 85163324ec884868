/*
 * Describes a file attached to a case. The file bytes and the owning case's UUID are
 * @XmlTransient, so a Document element carries only the title, file name, encoding, MIME type, and
 * who created and last updated the document and when. The owning case is reached through the
 * HasParent relation methods, which read and write caseUUID.
 */
package de.lanritro.x4.server.bpm.casemanagement.beans;

import java.util.Date;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A document attached to a case. Only the metadata is written to XML, never the data.
 */
@XmlRootElement(name = "Document")
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseDocument extends TransientUuidObject implements HasParent<Case> {

    /**
     * The content bytes; the getter returns and the setter stores the array reference without
     * copying, so later changes by the caller show here.
     */
    @XmlTransient
    private byte[] data;

    @XmlElement(name = "Title")
    private String title;

    @XmlElement(name = "FileName")
    private String fileName;

    /**
     * Encoding and MimeType are plain strings, stored as given with no check.
     */
    @XmlElement(name = "Encoding")
    private String encoding;

    @XmlElement(name = "MimeType")
    private String mimeType;

    @XmlElement(name = "CreatedBy")
    private String createdBy;

    @XmlElement(name = "CreatedOn")
    private Date createdOn;

    @XmlElement(name = "UpdatedBy")
    private String updatedBy;

    @XmlElement(name = "UpdatedOn")
    private Date updatedOn;

    /**
     * The case this document belongs to; it is kept out of the XML and exposed only as the
     * relation UUID.
     */
    @XmlTransient
    private UUID caseUUID;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * Implements HasParent, where the relation UUID of a document is the UUID of its case.
     */
    @Override
    public UUID getRelationUuid() {
        return caseUUID;
    }

    @Override
    public void setRelationUuid(UUID caseUUID) {
        this.caseUUID = caseUUID;
    }
}
