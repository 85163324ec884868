/*
 * Represents a comment on a business object, marshalled as a "Comment" element with the message as
 * a child element and the creation time and creator as attributes. Its own id comes from
 * TransientUuidObject and stays out of the XML. The parent's UUID also stays out of the XML and is
 * set through the HasParent relation methods.
 */
package de.lanritro.x4.server.bpm.casemanagement.beans;

import java.util.Date;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Comment")
public class Comment extends TransientUuidObject implements HasParent<BusinessObject> {

    @XmlElement(name = "Message")
    private String message;

    /**
     * Defaults to the moment the object is constructed, so an unmarshalled comment without this
     * attribute keeps that time.
     */
    @XmlAttribute
    private Date created = new Date();

    @XmlAttribute
    private String creator;

    @XmlTransient
    private UUID parentUUID;

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    @Override
    public UUID getRelationUuid() {
        return parentUUID;
    }

    @Override
    public void setRelationUuid(UUID parentUUID) {
        this.parentUUID = parentUUID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
