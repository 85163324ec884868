/*
 * Wraps a legacy case bean and its possible case states in an "Information" XML element. It uses
 * the same root and element names as the current-format bean, but marshals the full legacy Case
 * unchanged instead of a simplified copy.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter.beans.v1;

import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.StateListWrapper;
import de.lanritro.x4.server.bpm.casemanagement.beans.Case;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB bean representing the contents of a legacy case related endpoint response.
 */
@XmlRootElement(name = "Information")
@XmlAccessorType(XmlAccessType.FIELD)
public class InformationV1 {
    /**
     * Stored as given, with no conversion of its features.
     */
    @XmlElement(name = "Case")
    private Case caseObject;

    @XmlElement(name = "PossibleCaseStates")
    private StateListWrapper states;

    public Case getCaseObject() {
        return caseObject;
    }

    public void setCaseObject(Case caseObject) {
        this.caseObject = caseObject;
    }

    public StateListWrapper getStates() {
        return states;
    }

    public void setStates(StateListWrapper states) {
        this.states = states;
    }
}
