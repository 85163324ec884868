/*
 * Wraps a list of case documents so JAXB can marshal it as a root "Documents" element holding one
 * "Document" element per entry. JAXB reads the field directly, so the getters and setters play no
 * part in the XML mapping.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter.beans;

import de.lanritro.x4.server.bpm.casemanagement.beans.CaseDocument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * POJO for wrapping a list of documents.
 */
@XmlRootElement(name = "Documents")
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseDocumentListWrapper {
    @XmlElement(name = "Document")
    private List<CaseDocument> caseDocuements = new ArrayList<>();

    public CaseDocumentListWrapper() { }
    /**
     * Keeps a reference to the caller's list, so later changes the caller makes to that list show
     * in the wrapper.
     */
    public CaseDocumentListWrapper(final List<CaseDocument> caseDocuements) {
        this.caseDocuements = caseDocuements;
    }

    public List<CaseDocument> getCaseDocuements() {
        return caseDocuements;
    }

    public void setCaseDocuements(final List<CaseDocument> caseDocuements) {
        this.caseDocuements = caseDocuements;
    }
}
