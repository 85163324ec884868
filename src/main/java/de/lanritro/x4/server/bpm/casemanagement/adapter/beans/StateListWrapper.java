/*
 * Gives JAXB a States root element holding one State element per entry, each carrying a case state
 * name as its text.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * POJO for wrapping a list of case states.
 */
@XmlRootElement(name = "States")
@XmlAccessorType(XmlAccessType.FIELD)
public class StateListWrapper {

    @XmlElement(name = "State")
    private List<State> states = new ArrayList<>();

    public StateListWrapper() { }

    /**
     * Stores the caller's list itself in place of the empty default.
     */
    public StateListWrapper(final List<State> states) {
        this.states = states;
    }
}
