package de.lanritro.x4.server.bpm.casemanagement.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Base of the stored business objects (case and task): creation data and comments. created and
 * creator are written as attributes, the comments inside a Comments element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class BusinessObject extends TransientUuidObject {

    @XmlAttribute
    private Date created;

    @XmlAttribute
    private String creator;

    @XmlElementWrapper(name = "Comments")
    @XmlElement(name = "Comment")
    private List<Comment> comments = new ArrayList<>();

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

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
