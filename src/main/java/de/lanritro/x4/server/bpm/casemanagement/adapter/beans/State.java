/*
 * Binds one case state name to a State element for JAXB; StateListWrapper repeats it once per
 * state.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * The name of a case state, written as the element's text.
 */
@XmlRootElement(name = "State")
@XmlAccessorType(XmlAccessType.FIELD)
public class State {

    @XmlValue
    private String value;

    public State() { }

    public State(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
