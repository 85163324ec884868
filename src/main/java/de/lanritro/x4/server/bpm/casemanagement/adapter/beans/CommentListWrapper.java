/*
 * Gives JAXB a Comments root element holding one Comment element per entry; with field access, the
 * private list is what gets written.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter.beans;

import de.lanritro.x4.server.bpm.casemanagement.beans.Comment;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * POJO for wrapping a list of comments.
 */
@XmlRootElement(name = "Comments")
@XmlAccessorType(XmlAccessType.FIELD)
public class CommentListWrapper {

    @XmlElement(name = "Comment")
    private List<Comment> comments = new ArrayList<>();

    public CommentListWrapper() { }

    /**
     * Stores the caller's list itself, not a copy, in place of the empty default list.
     */
    public CommentListWrapper(final List<Comment> comments) {
        this.comments = comments;
    }
}
